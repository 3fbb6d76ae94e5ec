/*
 * Shows a text entry dialog whose title, message, button labels, starting text, hint and length
 * limit come from public fields the caller sets before showing it. onCreateDialog fills the
 * inflated layout from those fields. A text watcher copies every edit back into the text field and
 * refreshes the character counter when a limit is set. Save broadcasts the trimmed text together
 * with the static type under action DataChanged through LocalBroadcastManager, and Cancel only
 * dismisses.
 */
package com.garrorex.workoutjournal.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.garrorex.R;

import java.util.Calendar;

public class EnterTextDialog extends DialogFragment {
    public static String Type_Activity = "Activity";
    public static String Type_Notes = "Notes";
    /**
     * Static, so one value is shared by every instance, and each broadcast reports whatever was
     * last assigned, Notes by default.
     */
    public static String type = Type_Notes;
    public static  String DataChanged = "LAF-TextDialogChanged";
    public static String ReturnedValueName = "text";
    public static String ReturnedValueType = "type";
    boolean allowFutureDates = false;
    public String title="";
    public String message="";
    public String positiveText="Save";
    public String negativeText="Cancel";
    public String text="";
    /**
     * Zero or less means no limit: the counter is hidden and no length filter is added.
     */
    public int maxCharacters=0;
    public String hint="";
    EditText et;
    TextView tvInputCount;
    Calendar selectedDateTime;


    /**
     * Returns a plain instance with no arguments attached; every setting goes through the public
     * fields.
     */
    public static EnterTextDialog newInstance()
    {
        Bundle args = new Bundle();
        EnterTextDialog fragment = new EnterTextDialog();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View fragement_view = getActivity().getLayoutInflater().inflate(R.layout.enter_text_dialog, null);

        TextView tvMessage = (TextView) fragement_view.findViewById(R.id.tvMessage);
        // An empty message hides its view.
        if(message.length()>0) {
            tvMessage.setText(message);
        }
        else{
            tvMessage.setVisibility(View.GONE);
        }


        et = (EditText) fragement_view.findViewById(R.id.etText);
        et.setText(text);
        // A hint made only of spaces is treated as no hint.
        if(hint.trim().length()>0)
        {
            et.setHint(hint);
        }
        tvInputCount = (TextView) fragement_view.findViewById(R.id.tvInputCount);
        if(maxCharacters > 0)
        {
            // The counter reads as current length of limit, so a 12-character starting text with a
            // limit of 50 shows 12 of 50.
            tvInputCount.setText(String.valueOf(text.length()) + " of " + String.valueOf(maxCharacters));

        }
        else{
            tvInputCount.setVisibility(View.GONE);
        }
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeping text current on every edit lets Save send it without reading the field
                // again.
                text = et.getText().toString();
                if(maxCharacters > 0) {
                    tvInputCount.setText(String.valueOf(text.length()) + " of " + String.valueOf(maxCharacters));
                }
            }
        });
        if(maxCharacters>0)
        {
            // The length filter stops further input once the text reaches maxCharacters, so typing
            // cannot push the counter past the limit.
            et.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(maxCharacters)
            });
        }
        builder.setTitle(title);
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                notifyInputChanged();
                dialogInterface.dismiss();
            }
        });

        builder.setView(fragement_view);

        return builder.create();
    }

    private void notifyInputChanged()
    {
        Intent intent = new Intent();
        // Surrounding whitespace is dropped only from the value sent; the text field itself keeps
        // the untrimmed text.
        intent.putExtra(ReturnedValueName, text.trim());
        intent.putExtra(ReturnedValueType, type);
        intent.setAction(DataChanged);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
