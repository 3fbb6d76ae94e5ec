/*
 * Asks the server for the latest published version code on a background thread and stores it in
 * default preferences as "serverappversion". NotifyBaseActivity.onResume compares that stored
 * value with the installed version code. Each call to Check starts a new AsyncTask.
 */
package com;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.garrorex.api.Client;
import com.garrorex.api.WSResponse;
import com.garrorex.lib.Json;

public class CheckForNewVersion {

    Context context = null;

    public CheckForNewVersion(Context context){
        this.context = context;
    }

    public void Check(){
        CheckIt c = new CheckIt();
        c.execute();
    }

    public class CheckIt extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Gson gson = new Gson();
            Json json = new Json();
            Client client = new Client();
            String j = gson.toJson(client);
            // Posts the serialized Client object to the public version endpoint and parses the
            // reply into a WSResponse.
            String jsonResponse = json.LafPost(j, "Public.svc/GetMobileAppVersion");
            WSResponse resp = (WSResponse) json.ToObject(jsonResponse, WSResponse.class);
            String ret = "";
            // An unsuccessful reply yields an empty string, so onPostExecute stores nothing.
            if(resp.Success){
                ret = resp.Value.toString();
            }
            return ret;
        }

        /**
         * Runs on the main thread with the version text. A value that is not an integer throws,
         * the exception is swallowed and nothing is stored. NewVersionCheckInProgress is cleared
         * only after a value has been stored.
         */
        protected void onPostExecute(String decodedByteArray) {
            try {
                if(decodedByteArray.length() != 0) {
                    int newVal = Integer.parseInt(decodedByteArray);
                    //Record version information for later use...
                    SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    prefEditor.putInt("serverappversion",newVal);
                    prefEditor.commit();
                    App.NewVersionCheckInProgress = false;
                }
            } catch (Exception ex){

            }
        } //end onpost
    }//end async class
} //end main class
