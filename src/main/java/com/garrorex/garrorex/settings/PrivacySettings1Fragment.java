/*
 * Shows a privacy notice and one analytics opt-out switch, and applies the choice only when
 * Confirm is pressed. The notice HTML comes from ClubDBOpenHelper's dynamic text under
 * PrivacyChoice1. The switch starts as the inverse of AnalyticsLib's current flag. Confirm writes
 * the inverse back and finishes the host activity, so leaving any other way keeps the previous
 * setting.
 */
package com.garrorex.garrorex.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

public class PrivacySettings1Fragment extends Fragment {
    private Context context;
    TextView swQRPromptReq;
    private Util util;
    BaseActivity base;

    Switch swGoogleAnalytics;
    TextView tvNotice;

    public PrivacySettings1Fragment() {


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // Casts the host to BaseActivity, so hosting this fragment in any other activity throws
        // ClassCastException.
        base = (BaseActivity) getActivity();
        // Keeps this fragment instance across configuration changes such as rotation.
        setRetainInstance(true);
        setHasOptionsMenu(false);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.privacy_settings1_fragment, parent, false);

        tvNotice = rootView.findViewById(R.id.tvNotice);
        String html = ClubDBOpenHelper.getInstance(context).GetDynamic("PrivacyChoice1");
        // FROM_HTML_MODE_COMPACT needs API level 24 or later.
        tvNotice.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));

        // the switch is an opt-out: checked means analytics disabled
        swGoogleAnalytics = rootView.findViewById(R.id.swGoogleAnalytics);
        if (AnalyticsLib.getGoogleAnalyticsEnabled() == true) {
            swGoogleAnalytics.setChecked(false);
        } else {
            swGoogleAnalytics.setChecked(true);
        }


        Button btnConfirm = (Button) rootView.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For example, with the switch on, analytics counts as disabled, so
                // setGoogleAnalyticsEnabled(false) is stored.
                if (swGoogleAnalytics.isChecked() == true) {
                    AnalyticsLib.setGoogleAnalyticsEnabled(false);
                } else {
                    AnalyticsLib.setGoogleAnalyticsEnabled(true);
                }

                getActivity().finish();

            }
        });

        return rootView;
    }
}
