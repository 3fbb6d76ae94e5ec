/*
 * Runs an in-app flow for one Android runtime permission and reports the outcome to the host
 * activity. The factory methods put the permission, host kind, optional flag, identifier, note and
 * rationale flag into the arguments, and onCreate reads them back. onCreateView then either shows
 * an explanation panel or sends the system request at once. onRequestPermissionsResult chooses
 * among a grant, a panel after a denial, a panel pointing to the Settings page, or a quiet close.
 * The Yes and No buttons pick the next step from promptType, and outcomes go to the host through
 * HidePermissionPrompt or HidePermissionPrompt2.
 */
package com.garrorex.garrorex.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.BaseNonFragmentActivity;
import com.garrorex.garrorex.R;

import java.util.Calendar;

/**
 * State lives in fields between a request and its asynchronous result, so promptStartTime,
 * promptType and permissionType must be set before requestPermissions is called.
 */
public class PermissionsPromptFragment extends Fragment {
    /**
     * Records which panel is showing. ProcessYesButton reads it: Justification and AreYouSure make
     * Yes send the system request again, UseSystemPage makes Yes open the Settings page, and any
     * other value makes Yes only hide the panel.
     */
    enum PromptType{
        FirstTime, Justification, AreYouSure, UseSystemPage, Notice
    }
    /**
     * When true the activity is cast to BaseActivity, otherwise to BaseNonFragmentActivity, so a
     * host of the other type fails at the cast.
     */
    boolean baseActivity;
    /**
     * An optional permission gets no after-denial or Settings panel: a refusal closes the fragment
     * as not granted. Below Android 11 it also shows the never-ask-again checkbox.
     */
    boolean optional;
    /**
     * The caller's tag, passed back unchanged with each outcome so one callback can tell several
     * prompts apart.
     */
    int identifier;
    /**
     * Context from App.AppContext(), used for the checkSelfPermission calls.
     */
    Context context;
    View v;
    private LinearLayout llPermissionsPromptSection;
    private TextView txtTitle;
    private TextView txtMessage1;
    private TextView txtMessage2;
    private  CheckBox chkNeverAskAgain;
    private  Button btnYes;
    private Button btnNo;
    String permissionType;
    String Note;
    /**
     * Set only through SetCallback and not stored in the arguments, so a fragment recreated from
     * its arguments has no callback until it is set again.
     */
    PermissionsPromptInterface callBack;
     /**
      * Stays FirstTime while the system dialog is requested directly, and changes whenever an
      * in-app panel is shown.
      */
     PromptType promptType=PromptType.FirstTime;

    /**
     * Time in milliseconds of the latest requestPermissions call; onRequestPermissionsResult
     * subtracts it from the time the result arrives.
     */
    long promptStartTime =0;
    /**
     * Threshold in milliseconds. A result 300 ms after the request is below 500 and is taken as a
     * refusal without a dialog; a result after 2000 ms is taken as the user's answer.
     */
    private int dontAskAgainTime =500;
    /**
     * Set to true once any requested permission comes back granted.
     */
    boolean permissionGrranted=false;
    /**
     * When true, the explanation panel is shown even if the system does not ask for a rationale.
     */
    boolean forceRationale;

    /**
     * Each permission has three texts: 1 for the explanation panel, 2 for the panel after a
     * denial, and 3 for the panel pointing to the system Settings page.
     */
    String ContactsTitle1 ="Permission to read your contacts";
    String ContactsTitle2 ="Unable to access your contacts";
    String ContactsTitle3 ="Unable to access your contacts";
    String ContactsMsg1="To use this feature, please grant the App permission to read your contacts.";
    String ContactsMsg2="You did not grant permission to read your contacts. We are unable to process your request.";
    String ContactsMsg3="Please change the ‘Contacts’ permission using the Systems Settings Page";

    /**
     * Second-line texts for those three stages. Stages 1 and 3 are empty strings, so txtMessage2
     * is cleared there and only the after-denial panel asks the question.
     */
    String GrantPermission1="";
    String GrantPermission2="Would you like to allow access?";
    String GrantPermission3="";

    String LocationTitle1 ="Permission to get your current location";
    String LocationTitle2 ="Unable to get your current location";
    String LocationTitle3 ="Unable to get your current location";
    String LocationMsg1="To find clubs and classes near you, may the App use your current location?";
    String LocationMsg2="You did not grant permission to get your current location. We are unable to process your request.";
    String LocationMsg3="Please change the ‘Location’ permission using the Systems Settings Page to find clubs and classes near you";

    String CalendarTitle1 ="Permission to update your calendar";
    String CalendarTitle2 ="Unable to update your calendar";
    String CalendarTitle3 ="Unable to update your calendar";
    String CalendarMsg1="To use this feature, please grant the App permission to add to your calendar.";
    String CalendarMsg2="You did not grant permission to update to your calendar. We are unable to process your request.";
    String CalendarMsg3="Please change the ‘Calendar’ permission using the Systems Settings Page.";

    String CameraTitle1 ="Permission to use camera";
    String CameraTitle2 ="Unable to scan QR code or take a photo";
    String CameraTitle3 ="Unable to scan QR code or take a photo";
    String CameraMsg1="To scan a QR code to log you in and enable the mobile membership card or manage your guests, if applicable.";
    String CameraMsg2="You did not grant permission to use your camera. We are unable to process your request.";
    String CameraMsg3="Please change the ‘Camera’ permission using the Systems Settings Page.";

    String storageTitle1 ="Permission to access downloaded files";
    String storageTitle2 ="Unable to access downloaded files";
    String storageTitle3 ="Unable to access downloaded files";
    String storageMsg1="Can the App access your download folder?";
    String storageMsg2="You did not grant permission to access your download folder. We are unable to process your request.";
    String storageMsg3="Please change the ‘Storage’ permission using the Systems Settings Page.";

    String NotificationTitle1 ="Permission to show notifications";
    String NotificationTitle2 ="Unable to update your show notifications";
    String NotificationTitle3 ="Unable to update your show notifications";
    String NotificationMsg1="May the App notify you when you have new messages?";
    String NotificationMsg2="You did not grant permission to notify you that you have messages. We are unable to process your request.";
    String NotificationMsg3="Please change the ‘Notifications’ settings using the Systems Settings Page.";

    /**
     * The framework can recreate the fragment only through a no-argument constructor, so all
     * configuration arrives through the arguments Bundle.
     */
    public PermissionsPromptFragment() {
    }

    /**
     * Uses an empty note and no forced rationale; the empty note keeps the info area hidden in
     * onCreateView.
     */
    public static Fragment newInstance(String permissionType, boolean baseActivity, boolean optional,int identifier) {
        String no_note="";
        PermissionsPromptFragment frag = (PermissionsPromptFragment)newInstance(no_note, permissionType, baseActivity, optional, identifier, false);
        return frag;
    }

    /**
     * Same as the full factory with forceRationale false.
     */
    public static Fragment newInstance(String note, String permissionType, boolean baseActivity, boolean optional, int identifier) {
        PermissionsPromptFragment frag = (PermissionsPromptFragment)newInstance(note, permissionType, baseActivity, optional, identifier, false);
        return frag;
    }

    /**
     * Values go into the arguments Bundle so they survive recreation, and each key here must match
     * the key read in onCreate.
     */
    public static Fragment newInstance(String note, String permissionType, boolean baseActivity, boolean optional, int identifier, boolean forceRationale) {
        Bundle args = new Bundle();
        args.putString("PermissionType", permissionType);
        args.putBoolean("BaseActivity", baseActivity);
        args.putBoolean("Optional", optional);
        args.putInt("Identifier", identifier);
        args.putString("note", note);
        args.putBoolean("forceRationale", forceRationale);
        Fragment frag = (Fragment) new PermissionsPromptFragment();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Must be called before a result arrives, because every HidePermissionPrompt call passes this
     * callback to the host.
     */
    public void SetCallback (PermissionsPromptInterface c){
        callBack=c;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context= App.AppContext();
        if (getArguments() != null) {
            permissionType = getArguments().getString("PermissionType");
            baseActivity=getArguments().getBoolean("BaseActivity");
            optional=getArguments().getBoolean("Optional");
            identifier=getArguments().getInt("Identifier");
            // "note" is read with an empty default, so the isEmpty check in onCreateView gets a
            // string when the key is missing.
            Note=getArguments().getString("note", "");
            forceRationale =getArguments().getBoolean("forceRationale");
        }

        PreferenceManager.getDefaultSharedPreferences(App.AppContext());

        // Replaces the default camera title with one that begins with the app name from resources.
        // This needs the fragment attached, because getActivity is dereferenced.
        CameraTitle1= getActivity().getString(R.string.app_name) + " Would Like to Access the Camera";

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.permissions_prompt_fragment, container, false);
        v.bringToFront();

        llPermissionsPromptSection =  (LinearLayout)v.findViewById(R.id.PermissionsPromptSection);
        txtTitle=(TextView)v.findViewById(R.id.txtTitle);
        txtMessage1=(TextView)v.findViewById(R.id.txtMessage1);
        txtMessage2=(TextView)v.findViewById(R.id.txtMessage2);
        chkNeverAskAgain=(CheckBox)v.findViewById(R.id.chkNeverAskAgain);
        // The never-ask-again checkbox is shown only below Android 11 and only for optional
        // permissions; from Android 11 on it is always hidden.
        if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.R) {
            if(optional){
                chkNeverAskAgain.setVisibility(View.VISIBLE);
            }
            else{
                chkNeverAskAgain.setVisibility(View.GONE);
            }
        }
        else{
            chkNeverAskAgain.setVisibility(View.GONE);
        }


        btnYes =(Button)v.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProcessYesButton();
            }
        });

        btnNo =(Button)v.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProcessNoButton();
            }
        });

        // The system asks for a rationale after an earlier plain denial, and forceRationale has
        // the same effect. In that case no request is sent now, and the explanation panel waits
        // for Yes.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                permissionType) || forceRationale) {
            promptType = PromptType.Justification;

            llPermissionsPromptSection.setVisibility(View.VISIBLE);
            // These are separate if statements, so a permission type that matches none of them
            // leaves the text views unchanged.
            if(permissionType.equals(Manifest.permission.WRITE_CALENDAR)){
                txtTitle.setText(CalendarTitle1);
                txtMessage1.setText(CalendarMsg1);
                txtMessage2.setText(GrantPermission1);
            }
            if(permissionType.equals(Manifest.permission.READ_CONTACTS)){
                txtTitle.setText(ContactsTitle1);
                txtMessage1.setText(ContactsMsg1);
                txtMessage2.setText(GrantPermission1);
            }
            // Either location permission gets the same location texts.
            if(permissionType.equals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                    permissionType.equals(Manifest.permission.ACCESS_COARSE_LOCATION)){
                txtTitle.setText(LocationTitle1);
                txtMessage1.setText(LocationMsg1);
                txtMessage2.setText(GrantPermission1);
            }

            if(permissionType.equals(Manifest.permission.CAMERA)){
                txtTitle.setText(CameraTitle1);
                txtMessage1.setText(CameraMsg1);
                txtMessage2.setText(GrantPermission1);
            }

            if(permissionType.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                txtTitle.setText(storageTitle1);
                txtMessage1.setText(storageMsg1);
                txtMessage2.setText(GrantPermission1);
            }

            if(permissionType.equals(Manifest.permission.POST_NOTIFICATIONS)){
                txtTitle.setText(NotificationTitle1);
                txtMessage1.setText(NotificationMsg1);
                txtMessage2.setText(GrantPermission1);
            }

        } else {
            // When no rationale is needed, the panel stays hidden and the system dialog is
            // requested directly, with the start time recorded for the timing check.
            llPermissionsPromptSection.setVisibility(View.GONE);
            // Only fine location is grouped here. With neither granted, both are requested; with
            // only coarse granted, only fine is requested; with fine already granted, no request
            // is sent and no result arrives.
            if (permissionType.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                boolean access_coarse=ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
                boolean access_fine=ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;

                promptStartTime = Calendar.getInstance().getTimeInMillis();
                if (!access_coarse && !access_fine){
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                }
                else if (!access_fine){
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},2);
                }
            }
            else if(permissionType.equals(Manifest.permission.WRITE_CALENDAR)) {
                promptStartTime = Calendar.getInstance().getTimeInMillis();
                requestPermissions(new String[]{Manifest.permission.READ_CALENDAR,
                        Manifest.permission.WRITE_CALENDAR}, 2);
            }
            else if(permissionType.contentEquals(Manifest.permission.CAMERA) && android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.R){
                    promptStartTime = Calendar.getInstance().getTimeInMillis();
                    requestPermissions(new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
            else {
                // Any other permission, including coarse location given as permissionType, is
                // requested alone with code 1 and judged by case 1.
                promptStartTime = Calendar.getInstance().getTimeInMillis();
                requestPermissions(new String[]{permissionType}, 1);
            }
        }
        // Runs after both branches, so the note shows with either the panel or the system dialog.
        if(!Note.isEmpty()){
            setInstructionArea(Note);
        }
        return v;
    }


    @Override
    public void onPause() {
        super.onPause();

        // Brings the fragment's view back above its siblings each time the activity pauses.
        getView().bringToFront();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions,  int[] grantResults) {
        // Stays false unless the result arrived within dontAskAgainTime of the request.
        boolean dont_ask_again=false;
        long millis = Calendar.getInstance().getTimeInMillis();
        // Code 2 is for grouped requests (location, calendar, or camera with storage), code 1 for
        // a single permission, and code 3 for camera requested from the Yes button.
        switch (requestCode) {
            case 2:{
                // A quick answer stores "DontAskAgain_" plus the permission name in
                // "private_preferences", for example
                // DontAskAgain_android.permission.WRITE_CALENDAR. It uses commit, so the value is
                // written before the code continues.
                if(millis - promptStartTime < dontAskAgainTime){
                    SharedPreferences myPreferences =    App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = myPreferences.edit();
                    editor.putBoolean("DontAskAgain_" + permissionType, true);
                    editor.commit();
                    dont_ask_again=true;
                }
                // A single grant is enough: if coarse is granted and fine denied, the loop stops
                // at the coarse entry and the request counts as granted.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i += 1) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            permissionGrranted = true;
                            break;
                        }
                    }
                }

                if (permissionGrranted) {
                    // Exceptions from the host call are swallowed, so the result callback itself
                    // does not throw.
                    try {
                        HidePermissionPrompt(false, true, identifier);
                    }
                    catch (Exception ex){

                    }
                    return;
                }
                else {
                    // Only a quick refusal of a required permission leads to the Settings panel.
                    // Any other refusal closes the fragment as not granted, with no after-denial
                    // step for grouped requests.
                    if(dont_ask_again && !optional){
                        promptType= PermissionsPromptFragment.PromptType.UseSystemPage;
                        llPermissionsPromptSection.setVisibility(View.VISIBLE);
                        // Only calendar and camera have their own texts here; any other permission
                        // type gets the location texts.
                        if(permissionType.equals(Manifest.permission.WRITE_CALENDAR)){
                            txtTitle.setText(CalendarTitle3);
                            txtMessage1.setText(CalendarMsg3);
                        }
                        else if(permissionType.equals(Manifest.permission.CAMERA)){
                            txtTitle.setText(CameraTitle3);
                            txtMessage1.setText(CameraMsg3);
                        }
                        else{
                            txtTitle.setText(LocationTitle3);
                            txtMessage1.setText(LocationMsg3);
                        }
                        // The stage-3 second line is empty, so any earlier question is cleared.
                        txtMessage2.setText(GrantPermission3);
                    }
                    else{
                        try {
                            HidePermissionPrompt(false, false, identifier);
                        }
                        catch (Exception ex){

                        }
                    }
                }
                break;
            }
            case 1:
            case 3:{

                // a near-instant result means the system answered without showing its dialog
                if (millis - promptStartTime < dontAskAgainTime) {
                    SharedPreferences myPreferences =    App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = myPreferences.edit();
                    editor.putBoolean("DontAskAgain_" + permissionType, true);
                    editor.commit();
                    dont_ask_again=true;
                }

                // Only the first result is checked. For the camera request from the Yes button,
                // CAMERA is the first entry, so a storage denial alone does not block success.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGrranted = true;
                    try {
                        HidePermissionPrompt(false, true, identifier);
                    }
                    catch (Exception ex){

                    }
                    return;
                } else {
                    // A quick refusal of a required permission switches to the Settings panel. The
                    // panel is made visible only for the five types listed, so for any other type
                    // promptType changes while the panel stays hidden.
                    if(dont_ask_again && !optional){
                        promptType= PromptType.UseSystemPage;
                        if(permissionType.equals(Manifest.permission.WRITE_CALENDAR)){
                            llPermissionsPromptSection.setVisibility(View.VISIBLE);
                            txtTitle.setText(CalendarTitle3);
                            txtMessage1.setText(CalendarMsg3);
                            txtMessage2.setText(GrantPermission3);
                        }
                        if(permissionType.equals(Manifest.permission.READ_CONTACTS)){
                            llPermissionsPromptSection.setVisibility(View.VISIBLE);
                            txtTitle.setText(ContactsTitle3);
                            txtMessage1.setText(ContactsMsg3);
                            txtMessage2.setText(GrantPermission3);
                        }
                        if(permissionType.equals(Manifest.permission.CAMERA)){
                            llPermissionsPromptSection.setVisibility(View.VISIBLE);
                            txtTitle.setText(CameraTitle3);
                            txtMessage1.setText(CameraMsg3);
                            txtMessage2.setText(GrantPermission3);
                        }
                        if(permissionType.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                            llPermissionsPromptSection.setVisibility(View.VISIBLE);
                            txtTitle.setText(storageTitle3);
                            txtMessage1.setText(storageMsg3);
                            txtMessage2.setText(GrantPermission3);
                        }
                        if(permissionType.equals(Manifest.permission.POST_NOTIFICATIONS)){
                            llPermissionsPromptSection.setVisibility(View.VISIBLE);
                            txtTitle.setText(NotificationTitle3);
                            txtMessage1.setText(NotificationMsg3);
                            txtMessage2.setText(GrantPermission3);
                        }

                    }
                    else if(!optional) {
                            // A slower refusal of a required permission shows the after-denial
                            // texts, and Yes then sends the request again.
                            promptType = PermissionsPromptFragment.PromptType.AreYouSure;
                            llPermissionsPromptSection.setVisibility(View.VISIBLE);
                            if (permissionType.equals(Manifest.permission.WRITE_CALENDAR)) {
                                txtTitle.setText(CalendarTitle2);
                                txtMessage1.setText(CalendarMsg2);
                                txtMessage2.setText(GrantPermission2);
                            }
                            if (permissionType.equals(Manifest.permission.READ_CONTACTS)) {
                                txtTitle.setText(ContactsTitle2);
                                txtMessage1.setText(ContactsMsg2);
                                txtMessage2.setText(GrantPermission2);
                            }
                            if (permissionType.equals(Manifest.permission.CAMERA)) {
                                txtTitle.setText(CameraTitle2);
                                txtMessage1.setText(CameraMsg2);
                                txtMessage2.setText(GrantPermission2);
                            }
                            if (permissionType.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                txtTitle.setText(storageTitle2);
                                txtMessage1.setText(storageMsg2);
                                txtMessage2.setText(GrantPermission2);
                            }

                            if (permissionType.equals(Manifest.permission.POST_NOTIFICATIONS)) {
                                txtTitle.setText(NotificationTitle2);
                                txtMessage1.setText(NotificationMsg2);
                                txtMessage2.setText(GrantPermission2);
                            }
                    }
                    else{
                        // An optional permission closes as not granted whatever the timing.
                        try {
                            HidePermissionPrompt(false, false, identifier);
                        }
                        catch (Exception ex){

                        }
                    }
                }
            }
        }
    }

    /**
     * Hides the panel, stores the never-ask-again choice if the box is ticked, and reports a
     * decline to the host. The choice goes under the same preference key the timing check writes.
     */
    private void ProcessNoButton() {
        llPermissionsPromptSection.setVisibility(View.GONE);
        try {
            // The checkbox can only be ticked while it is visible, which is below Android 11 and
            // for optional permissions only.
            if(chkNeverAskAgain.isChecked()){
                SharedPreferences myPreferences =    App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = myPreferences.edit();
                editor.putBoolean("DontAskAgain_" + permissionType, true);
                editor.commit();
            }
            HidePermissionPrompt(true, false, identifier);
        }
        catch (Exception ex){
            // Failures while saving or reporting are logged instead of thrown.
            Log.d("krg", "PermissionsPromptFragment: ProcessNoButton: " + ex.getMessage());
        }
    }

    /**
     * Hides the panel, then acts on promptType: Justification and AreYouSure send a new system
     * request, UseSystemPage opens the Settings page, and any other value does nothing more.
     */
    private void ProcessYesButton() {
        llPermissionsPromptSection.setVisibility(View.GONE);
        if (promptType == PermissionsPromptFragment.PromptType.Justification ||
            promptType == PermissionsPromptFragment.PromptType.AreYouSure) {
            // Resets the start time so the timing check in onRequestPermissionsResult measures
            // this new request.
            promptStartTime = Calendar.getInstance().getTimeInMillis();
            // Unlike onCreateView, this requests both location permissions whatever is already
            // granted.
            if(permissionType.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
            }
            else if(permissionType.equals(Manifest.permission.WRITE_CALENDAR)){
                requestPermissions(new String[]{Manifest.permission.READ_CALENDAR,
                        Manifest.permission.WRITE_CALENDAR}, 2);
            }
            else if(permissionType.contentEquals(Manifest.permission.CAMERA)){
                // Code 3 sends the result to the single-permission branch, which reads only the
                // first entry. Storage is added only when it is not yet granted.
                if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA},3);
                }
                else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                }
            }
            else{
                requestPermissions(new String[]{permissionType},1);
            }
        }

        // This is a separate if, not an else, but the two sets of promptType values do not
        // overlap, so at most one branch runs per click.
        if (promptType == PromptType.UseSystemPage) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The "package" URI with this app's package name opens the app's own details page in
            // the system Settings.
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            getActivity().startActivity(intent);
            try {
                // Reports a decline with a null callback and identifier 0, unlike
                // HidePermissionPrompt, which passes callBack and the caller's identifier.
                HidePermissionPrompt2();
            }
            catch (Exception ex){

            }



        }

    }

    /**
     * Chooses the host cast by baseActivity and passes declined, the stored callback, granted and
     * identifier. The flags tell apart a No click (declined true), a grant (granted true) and a
     * refusal from the system dialog (both false).
     */
    private void HidePermissionPrompt(boolean declined, boolean granted,int identifier){
        if(baseActivity) {
            ((BaseActivity) getActivity()).HidePermissionPrompt(declined, callBack, granted, identifier);
        }
        else{
            ((BaseNonFragmentActivity) getActivity()).HidePermissionPrompt(declined, callBack, granted,identifier);
        }
    }

    /**
     * Same host choice as HidePermissionPrompt, but with fixed values: declined true, no callback,
     * not granted, identifier 0.
     */
    private void HidePermissionPrompt2(){
        if(baseActivity) {
            ((BaseActivity) getActivity()).HidePermissionPrompt(true, null, false,0);
        }
        else{
            ((BaseNonFragmentActivity) getActivity()).HidePermissionPrompt(true, null, false,0);
        }
    }
    /**
     * Uses v, so it works only after onCreateView has inflated the layout; it makes txtInfo
     * visible and sets its text.
     */
    public void setInstructionArea(String text) {
        TextView txt = (TextView)v.findViewById(R.id.txtInfo);
        txt.setVisibility(View.VISIBLE);
        txt.setText(text);
    }
}
