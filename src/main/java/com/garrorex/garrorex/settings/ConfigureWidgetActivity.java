/*
 * Shows three checkboxes that mirror the widget's stored LAFWidgetSettings and writes each change
 * straight back. onCreate loads the settings object once from LAFWidget.getSettings() and keeps it
 * in a field. onCheckboxClicked changes that same object, saves it and asks the widget to update.
 * There is no separate save step, so every click takes effect at once.
 */
package com.garrorex.garrorex.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.NotifyBaseActivity;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.garrorex.widgets.LAFWidgetSettings;

public class ConfigureWidgetActivity extends NotifyBaseActivity {

    private Fragment contactUs;

    private CheckBox chkShowAppointments;
    private CheckBox chkShowContactlessCheckin;
    private CheckBox chkShowMessages;
    Context context;
    LAFWidgetSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.configure_widget_activity);

        //set up the checkboxes
        chkShowAppointments = (CheckBox) findViewById(R.id.chkShowAppointments);
        chkShowContactlessCheckin = (CheckBox) findViewById(R.id.chkShowContactlessCheckin);
        chkShowMessages = (CheckBox) findViewById(R.id.chkShowMessages);

        //read the inital settings and set the checkboxes
        settings = LAFWidget.getSettings();
        if (settings.showAppointments == true) {
            chkShowAppointments.setChecked(true);
        } else {
            chkShowAppointments.setChecked(false);
        }

        if (settings.showContactlessCheckin == true) {
            chkShowContactlessCheckin.setChecked(true);
        } else {
            chkShowContactlessCheckin.setChecked(false);
        }

        if (settings.showMessages == true) {
            chkShowMessages.setChecked(true);
        } else {
            chkShowMessages.setChecked(false);
        }


    }


    /**
     * Expects a CheckBox, and any other view fails the cast. An id outside the three cases changes
     * no flag, but settings are still saved and the widget is still updated.
     */
    public void onCheckboxClicked(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();

        // Check which checkbox was clicked
        switch (view.getId()) {
            case R.id.chkShowAppointments:
                settings.showAppointments = checked;
                break;
            case R.id.chkShowContactlessCheckin:
                settings.showContactlessCheckin = checked;
                break;
            case R.id.chkShowMessages:
                settings.showMessages = checked;
                break;
        }
        LAFWidget.saveSettings(settings);
        LAFWidget.update();
    }

    /**
     * Matches only strings made of the digits 0 to 9, with no sign allowed. There is no length
     * check, so digit strings beyond int range also return true.
     */
    private boolean isInt(String input) {
        if (input.matches("^[0-9]*$")) {

            return true;
        }
        return false;
    }
}
