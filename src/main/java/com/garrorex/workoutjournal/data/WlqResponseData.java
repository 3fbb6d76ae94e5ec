/*
 * AppLib.BuildResponse fills every field of a row. ResponseNumber is the parsed text, or 0 when
 * the text is not a number, and Uploaded starts at 0.
 */
package com.garrorex.workoutjournal.data;

/**
 * One stored answer, one row of WLQ_ResponseData.
 */
public class WlqResponseData {
	public String ResponseDataId;
	public String ResponseId;
	public int CategoryId;
	public int QuestionId;
	public int ResponseSetId;
	public String ResponseText;
	public float ResponseNumber;
	public String UnitOfMeasure;
	public String DeviceCreateDate;
	public String DeviceModifiedDate;
	public int Uploaded;
}
