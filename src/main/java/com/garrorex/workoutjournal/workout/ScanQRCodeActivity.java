/*
 * Scans a QR code with the camera and shares a workout using a number read from the end of the
 * code. onCreate takes the workout id from the launching intent. It then starts the zxing scanner,
 * or first asks for camera permission, and onRequestPermissionsResult starts the scanner once that
 * is granted. onActivityResult passes the scanned text to ProcessQRCode, which turns its last five
 * characters into a number with base32ToInt and, if positive, sends a ShareWorkoutRequest through
 * the ShareWorkout background task. A denied permission, a cancelled scan, an unusable code and
 * the end of the share task each show a toast and finish the activity.
 */
package com.garrorex.workoutjournal.workout;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.ShareWorkoutRequest;
import com.garrorex.lib.Lib;

public class ScanQRCodeActivity extends AppCompatActivity {

    String WorkoutId;
     ActivityResultLauncher<String> mGetContent;


    /**
     * Request code that onRequestPermissionsResult matches to recognise this camera request.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            WorkoutId = bundle.getString("workoutid");
        }

        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ScanQRCodeActivity.this,new String[] { Manifest.permission.CAMERA }, PERMISSION_REQUEST_CAMERA);
        } else {
            initQRCodeScanner();
        }

    }

    private void initQRCodeScanner() {
        // Limits scanning to QR codes and locks orientation; the scan result comes back through
        // onActivityResult.
        IntentIntegrator integrator = new IntentIntegrator(ScanQRCodeActivity.this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setOrientationLocked(true);
        integrator.setPrompt("Scan a QR code");
        integrator.initiateScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, proceed with QR code scanning
                initQRCodeScanner();
            } else {
                // Camera permission denied
                Toast.makeText(this, "Camera permission is required", Toast.LENGTH_LONG).show();
                finish(); // Exit the activity
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult gives null for results that did not come from the scanner, and those
        // go to the superclass; non-null with no contents means the user backed out.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() == null) {
                Toast.makeText(this, "Scan cancelled", Toast.LENGTH_LONG).show();
                finish();
            } else {
                ProcessQRCode(result.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    private class ShareWorkout extends G2AsyncTask<ShareWorkoutRequest, ApiCallResults> {

        @Override
        protected ApiCallResults doInBackground(ShareWorkoutRequest... params) {
            // Runs the share call off the main thread; onPostExecute then shows the outcome and
            // finishes the activity whether the call succeeded or not.
            com.garrorex.api.Lib ApiLib = new com.garrorex.api.Lib();
            ShareWorkoutRequest request = params[0];
            ApiCallResults results = ApiLib.SaveShareWorkout(App.AppContext(), request);
            return results;
        }

        @Override
        protected void onPostExecute(ApiCallResults result) {
            if(result.Success)
            {
                Toast.makeText(App.AppContext(),"Workout Shared Successfully",Toast.LENGTH_SHORT).show();
            }
            else{
                Toast.makeText(App.AppContext(),"Unable to share workout. " + result.Message,Toast.LENGTH_LONG).show();
            }
            finish();
        }
    }

    /**
     * Only the last five characters of the scanned text carry the number; anything before them is
     * ignored.
     */
    private void ProcessQRCode(String contents){
        try{


            int barcode = 0;
            int index = contents.length();
            // Text shorter than five characters makes substring throw, which the catch reports as
            // an invalid code. A bad character makes base32ToInt return -1, and all zeros give 0,
            // so the check below rejects both.
            barcode = base32ToInt(contents.substring(index-5,index),32);

            if(barcode > 0) {
                ShareWorkoutRequest request = new ShareWorkoutRequest();
                request.CustomerID = App.memberId;
                request.MobileBarcodeID = barcode;
                request.DeviceCreateDate = Lib.currentDateTime();
                request.DeviceModifiedDate = Lib.currentDateTime();
                request.WorkoutID = String.valueOf(WorkoutId);
                new ShareWorkout().execute(request);
            } else {
                Toast.makeText(this, "Invalid QR code", Toast.LENGTH_LONG).show();
                finish();
            }
        }
        catch(Exception e)
        {
            Toast.makeText(this, "Invalid QR code", Toast.LENGTH_LONG).show();
            finish();
            Log.d("lai",e.getMessage());
        }
    }

    /**
     * Reads the string as digits in the given radix, most significant first, with 0-9 worth 0 to 9
     * and uppercase A-Z worth 10 to 35. Lowercase or any other character returns -1. With radix
     * 32, 0001A gives 1 times 32 plus 10, which is 42, and five characters at radix 32 stay well
     * inside int range.
     */
    public static int base32ToInt(String base32, int radix) {
        int result = 0;
        for (int i = 0; i < base32.length(); i++) {
            char c = base32.charAt(i);
            int value;
            if (c >= '0' && c <= '9') {
                value = c - '0';
            } else if (c >= 'A' && c <= 'Z') {
                value = c - 'A' + 10;
            } else {
                System.out.println("Invalid character in base 32 string: " + c);
                return -1;
            }
            result = result * radix + value;
        }
        return result;
    }
}
