package com.garrorex.workoutjournal.app;

import com.App;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.app.SyncDataResults;
import com.garrorex.lib.Json;
import com.garrorex.workoutjournal.api.CalendarDateRange;
import com.garrorex.workoutjournal.api.WlqResponseArray;
import com.garrorex.workoutjournal.api.WorkoutLogArray;

/**
 * Workout journal calls to the API. Each one blocks on the network, so callers run it off the
 * main thread. Success and Message come from the server's answer; a call that does not reach the
 * server answers Success false.
 */
public class ApiCalls {

    /**
     * PT calendar changes in the date range. Data holds the SyncDataResults on success.
     */
    public ApiCallResults GetPTCalendarUpdates(CalendarDateRange dateRange) {
        ApiCallResults results = PrivatePost(new Gson().toJson(dateRange), "Private.svc/GetPTCalendarUpdates");
        if (results.Success) {
            results.Data = new Gson().fromJson((String) results.Data, SyncDataResults.class);
        }
        return results;
    }

    /**
     * The member's workout logs changed since FromDate. Data holds the answer's Value as JSON
     * text, an object with the arrays workouts, workoutActivities, workoutSets and
     * workoutResponses.
     */
    public ApiCallResults GetCustomerWorkoutLists(String FromDate) {
        return PrivatePost(new Gson().toJson(FromDate), "Private.svc/GetCustomerWorkoutLists");
    }

    public ApiCallResults SaveCustomerWorkoutLists(WorkoutLogArray workoutLogs) {
        return PrivatePost(new Gson().toJson(workoutLogs), "Private.svc/SaveCustomerWorkoutLists");
    }

    public ApiCallResults SaveWlqResponseLists(WlqResponseArray wlqResponses) {
        return PrivatePost(new Gson().toJson(wlqResponses), "Private.svc/SaveWlqResponseLists");
    }

    /**
     * Asks the database download at url for its version. Data holds the answer's Value as JSON
     * text, {"RetrievedDate": ...}.
     */
    public ApiCallResults getCurrentDBVersion(String url) {
        ApiCallResults results = new ApiCallResults();
        Json j = new Json();
        try {
            String answer = j.Get(url + "?info");
            ReadAnswer(answer, results);
        } catch (Exception e) {
            results.Success = false;
            results.Message = (e.getMessage() != null) ? e.getMessage() : e.toString();
        }
        return results;
    }

    /**
     * Posts valueJson with the signed-in member's credentials.
     */
    private ApiCallResults PrivatePost(String valueJson, String path) {
        ApiCallResults results = new ApiCallResults();
        Json j = new Json();
        try {
            MemberAccount m = new Lib().GetUser(App.AppContext());
            String answer = j.LafPost(valueJson, path, m.Username, m.Password);
            ReadAnswer(answer, results);
        } catch (Exception e) {
            results.Success = false;
            results.Message = (e.getMessage() != null) ? e.getMessage() : e.toString();
        }
        return results;
    }

    /**
     * Copies Success and Message from the envelope and puts its Value, as JSON text, in Data. An
     * empty or unreadable answer leaves Success false.
     */
    private void ReadAnswer(String answer, ApiCallResults results) {
        JsonObject resp = null;
        if (answer != null && answer.trim().length() > 0) {
            JsonElement parsed = JsonParser.parseString(answer);
            if (parsed.isJsonObject()) {
                resp = parsed.getAsJsonObject();
            }
        }
        if (resp == null) {
            results.Success = false;
            results.Message = "No answer from the server.";
            return;
        }
        JsonElement success = resp.get("Success");
        JsonElement message = resp.get("Message");
        JsonElement value = resp.get("Value");
        results.Success = success != null && !success.isJsonNull() && success.getAsBoolean();
        results.Message = (message == null || message.isJsonNull()) ? "" : message.getAsString();
        results.Data = (value == null || value.isJsonNull()) ? null : value.toString();
    }
}
