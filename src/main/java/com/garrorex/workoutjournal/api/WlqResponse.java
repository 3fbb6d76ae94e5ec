package com.garrorex.workoutjournal.api;

import java.util.ArrayList;

/**
 * A filled-in questionnaire or evaluation as sent to the server.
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
    public ArrayList<WlqResponseData> ResponseDatas = new ArrayList<WlqResponseData>();
}
