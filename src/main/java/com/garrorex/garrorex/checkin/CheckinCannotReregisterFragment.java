/*
 * Builds the view in code: a padded vertical layout holding the message and an OK button. The
 * button records an analytics event and then opens MainActivity. The fragment keeps no state of
 * its own.
 */
package com.garrorex.garrorex.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.App;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;

/**
 * Shown when device registration for QR check-in answers StatusCode 2: the membership ID is
 * active on another device and cannot be moved to this one now. OK returns to MainActivity.
 */
public class CheckinCannotReregisterFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the screen view once, when the fragment is created.
        App.TrackScreenEvent("MMI_Activate_CannotReregister");
        // The fragment instance is kept across configuration changes such as rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 16dp turned into pixels for this screen, e.g. 32px at density 2.0; the value is used for
        // the padding and for the button's top margin.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView txtMessage = new TextView(getActivity());
        txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        txtMessage.setText("Your Mobile Membership ID is already active on another device and cannot be moved to this device at this time. Please try again later or contact your club for help.");
        layout.addView(txtMessage);

        Button btnOk = new Button(getActivity());
        btnOk.setText(android.R.string.ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.TrackEvent(getResources().getString(R.string.event_cat_QR), "CannotReregister_OK", "");
                Intent i = new Intent(getActivity(), MainActivity.class);
                // With CLEAR_TOP, when MainActivity is already in the task, the activities above
                // it, including this screen, are finished instead of stacking a new copy.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Separates the button from the message by the same 16dp.
        params.topMargin = padding;
        layout.addView(btnOk, params);

        return layout;
    }
}
