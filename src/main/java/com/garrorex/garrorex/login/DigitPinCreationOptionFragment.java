/*
 * Offers three choices about setting up a four-digit PIN. Yes opens the first PIN creation step
 * and leaves preferences alone. No and Later each write the "digitpincreationreminderlater"
 * preference, false or true, through one helper, which then returns to the main activity.
 */
package com.garrorex.garrorex.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;

public class DigitPinCreationOptionFragment extends Fragment {

    /**
     * Holds the last choice made by No or Later, but it is only set just before being passed to
     * the helper, so the stored preference carries the choice onward, not this field.
     */
    private boolean IsPinCreationReminderLater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and so its field, across configuration changes such as
        // rotation.
        setRetainInstance(true);
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.digitpin_creation_option_fragment, container, false);

        Button btndigitpinYes = (Button) v.findViewById(R.id.btndigitpinYes);

        Button btndigitpinNo = (Button) v.findViewById(R.id.btndigitpinNo);

        Button btndigitpinLater = (Button) v.findViewById(R.id.btndigitpinLater);

        btndigitpinYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), DigitPinCreateActivityStep1.class);
                startActivity(i);
            }
        });

        btndigitpinNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No records false under the reminder key and then goes home.
                IsPinCreationReminderLater = false;
                SetIsPinCreationReminderLater(IsPinCreationReminderLater);
            }
        });

        btndigitpinLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IsPinCreationReminderLater = true;
                SetIsPinCreationReminderLater(IsPinCreationReminderLater);
            }
        });
        return v;
    }

    /**
     * commit() writes synchronously, so the value is stored before MainActivity is started.
     * DigitPinDialogFragment writes the same key string the same way, so both must keep using it.
     */
    private void SetIsPinCreationReminderLater(boolean ReminterLater) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean("digitpincreationreminderlater", ReminterLater);
        prefEditor.commit();
        returnToHome();
    }

    private void returnToHome() {
        // A plain intent with no flags, so the current activity stays on the back stack beneath
        // MainActivity.
        Intent i = new Intent(getActivity(), MainActivity.class);
        startActivity(i);

    }

}
