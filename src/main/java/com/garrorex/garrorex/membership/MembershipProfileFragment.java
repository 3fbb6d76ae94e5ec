/*
 * Shows the member's account profile and barcode from stored objects and refreshes them. The first
 * instance starts CustomerInfoIntentService and sets the static updateContent. While that flag is
 * set, onResume registers a receiver that reloads "AccountProfile" from storage when the service
 * broadcasts, and onPause or the receipt itself unregisters it. The Edit item opens
 * MembershipEditActivity for a result, and onActivityResult rebuilds the list when the edit
 * reports an update.
 */
package com.garrorex.garrorex.membership;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.App;
import com.garrorex.api.AccountProfile;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.CustomerInfoIntentService;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class MembershipProfileFragment extends Fragment {

    private Util util;
    private ArrayList<AccountProfile> accountProfile;
    private CustomerBasic customerBasic;
    private MemberProfileAdapter adapter;

    /**
     * Shared by all instances and also set by the edit screen after a save; once it is true, later
     * onCreate calls skip starting the service.
     */
    public static boolean updateContent = false;

    private ExpandableListView list;
    private TextView barcodeTextView;

    /**
     * Static, so the registration state outlives one instance; it keeps register and unregister
     * calls paired across onResume, onPause and onReceive.
     */
    private static boolean registered = false;
    private IntentFilter filter;
    private BroadcastReceiver receiver;

    private Intent i;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        util = new Util();
        // If this comes back null, onCreateView leaves the list without an adapter.
        accountProfile = (ArrayList<AccountProfile>) util.LoadObject(getActivity(), "AccountProfile");

        filter = new IntentFilter(MembershipProfileReceiver.ACTION_RESP);
        // A broadcast must carry ACTION_RESP and the default category to reach the receiver.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new MembershipProfileReceiver();

        customerBasic = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");

        // start the profile service only once
        if (!updateContent) {
            updateContent = true;

            i = new Intent(getActivity(), CustomerInfoIntentService.class);
            i.putExtra("StartIntent", "MembershipProfile");
            getActivity().startService(i);
        }

        setHasOptionsMenu(true);
        setRetainInstance(true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the startActivityForResult call in onOptionsItemSelected; the
        // result code itself is not checked.
        if (requestCode == 0) {

            if (data != null) {
                boolean updated = data.getBooleanExtra("updated", false);

                if (updated) {
                    accountProfile = (ArrayList<AccountProfile>) util.LoadObject(getActivity(), "AccountProfile");
                    adapter = new MemberProfileAdapter(getActivity(), accountProfile);
                    list.setAdapter(adapter);

                    // expand each group
                    for (int i = 0; i < adapter.getGroupCount(); i++)
                        list.expandGroup(i);

                    Toast.makeText(getActivity(), "Account Profile Updated", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Registers only when a refresh has been started and no receiver is already registered.
        if (updateContent && !registered) {
            getActivity().registerReceiver(receiver, filter);
            registered = true;
        }

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.membership_fragment_profile, container, false);

        list = (ExpandableListView) v.findViewById(R.id.expandableList_MembershipProfile);
        barcodeTextView = (TextView) v.findViewById(R.id.textView_barcode);

        if (accountProfile != null) {
            adapter = new MemberProfileAdapter(getActivity(), accountProfile);
            list.setAdapter(adapter);

            // expand each group
            for (int i = 0; i < adapter.getGroupCount(); i++)
                list.expandGroup(i);
        }

        if (customerBasic != null) {
            barcodeTextView.setText("Barcode ID: " + customerBasic.BarcodeID);
        } else {
            barcodeTextView.setText("Barcode ID not available");
        }

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.membership_menu, menu);
    }

    @Override
    public void onPause() {
        if (registered) {
            getActivity().unregisterReceiver(receiver);
            registered = false;
        }

        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int itemId = item.getItemId();

        if (itemId == R.id.menu_MembershipEdit) {
            App.TrackEvent(getResources().getString(R.string.event_cat_membership), "M_Profile", "Profile_Edit");

            // The edit screen opens only when Lib.WarnIfNoConnection() returns true; otherwise
            // handled stays false.
            if (Lib.WarnIfNoConnection()) {
                Intent i = new Intent(getActivity(), MembershipEditActivity.class);
                i.putExtra("startforresult", "x");
                startActivityForResult(i, 0);

                handled = true;
            }
        } else
            handled = super.onOptionsItemSelected(item);

        return handled;
    }

    /**
     * An inner class, so it reads and writes the fragment's fields and uses the fragment's
     * activity.
     */
    public class MembershipProfileReceiver extends BroadcastReceiver {
        public static final String ACTION_RESP = "com.garrorex.garrorex.intent.ACCOUNT_PROFILE";

        @Override
        public void onReceive(Context context, Intent intent) {
            accountProfile = (ArrayList<AccountProfile>) util.LoadObject(getActivity(), "AccountProfile");
            adapter = new MemberProfileAdapter(getActivity(), accountProfile);
            list.setAdapter(adapter);

            // expand each group
            for (int i = 0; i < adapter.getGroupCount(); i++)
                list.expandGroup(i);

            //unregister receiver after completion
            getActivity().unregisterReceiver(receiver);
            // Clearing the flag stops onPause from unregistering the same receiver a second time.
            registered = false;
            Toast.makeText(getActivity(), "Account Profile Updated", Toast.LENGTH_SHORT).show();
        }

    }
}
