/*
 * Runs the about screen: a tappable menu list, the app and data versions, and a hidden dialog
 * opened by a set sequence of taps on the logo. Menu taps go to Navigate, which opens contact,
 * policy and terms screens, starts a share or review intent, or starts the schedule download
 * service. That service's completion broadcast reaches the inner DatabaseDownloaded receiver,
 * which is registered in onResume and unregistered in onPause and refreshes the data version text.
 * The fragment is retained across configuration changes, so the activity reference is fetched
 * again each time the view is built.
 */
package com.garrorex.garrorex.about;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.App;
import com.BaseActivity;
import com.garrorex.app.AppUtil;
import com.garrorex.app.DownloadDBService;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;

public class AboutFragment extends Fragment {
    /***********************************
     * Fields
     ***********************************/
    private ListView listView;
    private AboutAdapter adapter;
    private BaseActivity base;
    /**
     * The order matters: Navigate's switch picks the action by list position, so position 0 is
     * contact, position 5 is download, and reordering this array without changing the switch sends
     * taps to the wrong action.
     */
    private String[] aboutNav = {"Contact Us", "Share this App", "Review this App", "Privacy Policy", "Terms & Conditions", "Download latest class schedules"};

    TextView version;
    TextView dbversion;
    /**
     * Index into code of the next expected click; it counts how many clicks in a row have matched
     * so far.
     */
    private int eeCounter = 0;
    // Sequence of short (true) and long (false) clicks on the logo
    private boolean[] code = {true, true,false,true,true,true,false};
    /**
     * Static, so it is shared by every instance of this fragment, not tracked per instance; it
     * keeps registerReceiver and unregisterReceiver paired so the receiver is never registered
     * twice or unregistered when absent.
     */
    private static boolean registered = false;

    private IntentFilter filter;
    private BroadcastReceiver receiver;
    /***********************************
     * Overridden Methods
     ***********************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        base = (BaseActivity) getActivity();
        setRetainInstance(true);

        // The filter's action is the database-updated broadcast
        filter = new IntentFilter(DatabaseDownloaded.ACTION_RESP);
        // The filter matches only broadcasts with the ACTION_RESP action and the default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        receiver = new DatabaseDownloaded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.about_fragment, container, false);
        base = (BaseActivity) getActivity();
        base.getSupportActionBar().setSubtitle(getString(R.string.pageTitle_About));

        listView = (ListView) v.findViewById(R.id.listView_About);
        adapter = new AboutAdapter(getActivity(), aboutNav);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Navigate(position);
            }
        });

        ImageView logo = (ImageView) v.findViewById(R.id.imageView1);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EasterEggTest(true);
            }
        });

        logo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                EasterEggTest(false);
                return true;
            }
        });

        // getPackageInfo can throw if the package is not found; any exception here is swallowed,
        // and the text views keep their layout text.
        try {
            version = (TextView) v.findViewById(R.id.textView_AboutVersion);
            String versionNumber = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            version.setText("Version: " + versionNumber);

            dbversion = (TextView) v.findViewById(R.id.textView_AboutData);
            AppUtil u = new AppUtil();
            dbversion.setText(u.GetDatabaseTime(getActivity()));
        } catch (Exception e) {

        }

        return v;
    }


    /***********************************
     * Private Methods
     **********************************/
    private void EasterEggTest(boolean shortClick){
        // One step of matching clicks against the code pattern. A match advances the counter and a
        // mismatch resets it to 0, and the mismatching click is not counted as a fresh start. For
        // example, with the code short, short, long, three short clicks give 1, 2, then 0.
        if(code[eeCounter] == shortClick){
            eeCounter++;
        }else{
            eeCounter = 0;
        }
        // Reaching code.length (7) means the whole pattern matched; the counter resets so the next
        // attempt starts over.
        if(eeCounter == code.length){
            eeCounter = 0;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            // Setting Dialog Title
            alertDialog.setTitle("Ta Dah");

            // Setting Dialog Message
            alertDialog
            .setMessage("This app was built by Alex, Sam & Jordan" +
                    "\n\nWe Apologize for how slow it runs some times. The backend services we rely on are not the best.");

            // Setting Positive "Close" Button
            alertDialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            });

            // Showing Alert Message
            alertDialog.show();
        }
    }

    /**
     * Maps a tapped list position to its action. Positions 1 to 5 run their action only when
     * Lib.WarnIfNoConnection returns true, and position 0 opens the contact screen with no
     * connection check and no tracked event.
     */
    private void Navigate(int position){
        switch (position) {
            case 0:
                // contact us
                Intent i = new Intent(getActivity(), ContactUsActivity.class);
                startActivity(i);
                break;
            case 1:
                // share
                App.TrackEvent(getResources().getString(R.string.event_cat_about), "A_Share this App", "");
                if(Lib.WarnIfNoConnection()){

                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.about_emailSubject));
                    email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getString(R.string.about_emailMessage)));

                    // The HTML from the string resource is spanned text sent as a text/html share,
                    // and the chooser lets the user pick the sending app.
                    email.setType("text/html");
                    startActivity(Intent.createChooser(email, "Choose an Email client:"));
                }
                break;
            case 2:
                // review
                App.TrackEvent(getResources().getString(R.string.event_cat_about), "A_Leave a Review", "");
                if(Lib.WarnIfNoConnection()){
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.URL_Review)));
                    startActivity(i);
                }
                break;
            case 3:
                // privacy policy
                if(Lib.WarnIfNoConnection()){
                    App.TrackEvent(getResources().getString(R.string.event_cat_about), "A_Privacy Policy", "");
                    i = new Intent(getActivity(), PrivacyPolicyActivity.class);
                    startActivity(i);
                }
                break;
            case 4:
                // tc
                if(Lib.WarnIfNoConnection()){
                    App.TrackEvent(getResources().getString(R.string.event_cat_about), "A_TC", "");
                    i = new Intent(getActivity(), TermsAndContitionsActivity.class);
                    startActivity(i);
                }
                break;
            case 5:
                // download class schedules
                if(Lib.WarnIfNoConnection()){
                    // Only starts the download; the result comes back through the
                    // DatabaseDownloaded broadcast, which updates dbversion.
                    Intent startIntent = new Intent(getActivity(), DownloadDBService.class);
                    getActivity().startService(startIntent);}
                break;
        }
    }

    @Override
    public void onResume(){
        // The filter and receiver come from onCreate, so registration here relies on onCreate
        // having run first.
        if(!registered){
            getActivity().registerReceiver(receiver, filter);
            registered = true;
        }
        super.onResume();
    }

    @Override
    public void onPause(){
        if(registered){
            getActivity().unregisterReceiver(receiver);
            registered = false;
        }
        super.onPause();
    }

    /**
     * Non-static inner class so onReceive can reach the fragment's activity and its dbversion
     * view.
     */
    public class DatabaseDownloaded extends BroadcastReceiver {
        /***********************************
         * Constants
         ***********************************/
        public static final String ACTION_RESP =
                "com.garrorex.garrorex.intent.Database_Updated";

        /***********************************
         * Overridden Methods
         ***********************************/
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again inside the receiver, since it compares against ACTION_RESP
            // before touching the UI.
            if(intent.getAction().equals(ACTION_RESP)) {
                Toast.makeText(getActivity(), "Database updated", Toast.LENGTH_SHORT).show();
                AppUtil u = new AppUtil();
                // Rereads the stored database time and uses the broadcast's context, not the
                // fragment's, to look it up.
                dbversion.setText(u.GetDatabaseTime(context));
            }
        }

    }



}
