package com.garrorex.workoutjournal.api;

import java.util.ArrayList;

/**
 * Body of SaveWlqResponseLists. A call fills one of the two lists; the other stays null and is
 * left out of the JSON.
 */
public class WlqResponseArray {
    public ArrayList<WlqResponse> wlqResponses;
    public ArrayList<WlqResponseData> wlqResponseDatas;
}
