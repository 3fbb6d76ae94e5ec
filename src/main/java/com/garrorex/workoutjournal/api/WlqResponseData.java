package com.garrorex.workoutjournal.api;

/**
 * One answer of a WlqResponse as sent to the server.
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
}
