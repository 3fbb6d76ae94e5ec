package com.garrorex.workoutjournal.data;

import java.util.ArrayList;

/**
 * A stored response to a form, one row of WLQ_Response, with its answers.
 */
public class WlqResponse {
	public String ResponseId;
	public int FormId;
	public String Name;
	public int FitnessCustomerId;
	public int PTCustomerId;
	public String DeviceCreateDate;
	public String DeviceModifiedDate;
	public String StartDate;
	public String EndDate;
	public int Uploaded;
	public ArrayList<WlqResponseData> ResponseDatas = new ArrayList<WlqResponseData>();
}
