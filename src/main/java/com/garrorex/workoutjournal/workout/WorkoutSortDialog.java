/*
 * Presents a choice of sort order as a radio group inside an alert dialog and reports the result
 * to the host activity. Callers create it with newInstance, which stores the current option's
 * ordinal in the arguments, and may set type before showing it to choose whether the create-date
 * or the completed-date option is visible. onCreateDialog restores the option and tracks radio
 * changes in currentOption. On Ok or Cancel it casts the host activity to OnSortDialogComplete and
 * passes the confirm flag and that option. sendResult is a separate path that posts an intent to a
 * target fragment.
 */
package com.garrorex.workoutjournal.workout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.garrorex.garrorex.R;

public class WorkoutSortDialog extends DialogFragment {
    public enum Action {
        Create,
        Rename,
    }

    /**
     * Template shows the create-date option and hides completed date; Workout does the reverse.
     */
    public enum Type {
        Workout,
        Template
    }

    /**
     * Read only in onCreateDialog, so it must be set before the dialog is created.
     */
    public Type type = Type.Workout;

    /**
     * Travels by ordinal through the arguments, so the order of these constants is what
     * newInstance and onCreateDialog exchange.
     */
    public enum SortOption {
        Alphabetical,
        CreateDate,
        Completed
    }
    RadioButton rbOrderAlphabetical, rbOrderCreateDate, rbOrderCompletedDate;

    public interface OnSortDialogComplete {
        //isOk is true when confirmed; sortOption is the selected option
        void onSortDialogComplete(boolean isOk, SortOption sortOption);
    }

    /**
     * onCreateDialog reads the "current" argument, so the dialog should be built through this
     * factory.
     */
    public static WorkoutSortDialog newInstance(SortOption currentSortOption) {
        Bundle args = new Bundle();
        args.putInt("current", currentSortOption.ordinal());

        WorkoutSortDialog frag = new WorkoutSortDialog();
        frag.setArguments(args);
        return frag;
    }

    SortOption currentOption = SortOption.Alphabetical;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Restores the option from its ordinal; for example CreateDate is stored as 1 and read
        // back as values()[1].
        currentOption = SortOption.values()[getArguments().getInt("current")];

        View rootView = getActivity().getLayoutInflater().inflate(R.layout.workout_sort_dialog, null);

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The host activity must implement OnSortDialogComplete or this cast
                        // throws. Cancel still passes currentOption, which holds any radio choice
                        // made before cancelling.
                        OnSortDialogComplete activity = (OnSortDialogComplete) getActivity();
                        activity.onSortDialogComplete(false, currentOption);
                        dismiss();
                    }
                }
        );

        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        OnSortDialogComplete activity = (OnSortDialogComplete) getActivity();
                        // Ok reports the option last checked in the radio group.
                        activity.onSortDialogComplete(true, currentOption);
                        dismiss();
                    }
                }
        );

        rbOrderAlphabetical = (RadioButton) rootView.findViewById(R.id.rbOrderAlphabetical);
        rbOrderCreateDate = (RadioButton) rootView.findViewById(R.id.rbOrderCreateDate);
        rbOrderCompletedDate = (RadioButton) rootView.findViewById(R.id.rbOrderCompletedDate);

        // The tags let the change listener map a checked button straight back to its option.
        rbOrderAlphabetical.setTag(SortOption.Alphabetical);
        rbOrderCreateDate.setTag(SortOption.CreateDate);
        rbOrderCompletedDate.setTag(SortOption.Completed);

        switch(type)
        {
            case Template:
                rbOrderCreateDate.setVisibility(View.VISIBLE);
                rbOrderCompletedDate.setVisibility(View.GONE);
                break;
            case Workout:
                rbOrderCreateDate.setVisibility(View.GONE);
                rbOrderCompletedDate.setVisibility(View.VISIBLE);
                break;
        }

        RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        // Registered before the initial check below, so that check also runs the listener and sets
        // currentOption from the button's tag.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedButton = (RadioButton) radioGroup.findViewById(checkedId);
                currentOption = (SortOption)checkedButton.getTag();
            }
        });

        // Checks the button for the restored option even when type has hidden that button.
        switch(currentOption)
        {
            case Alphabetical:
                radioGroup.check(R.id.rbOrderAlphabetical);
                break;
            case CreateDate:
                radioGroup.check(R.id.rbOrderCreateDate);
                break;
            case Completed:
                radioGroup.check(R.id.rbOrderCompletedDate);
                break;
        }


        builder.setTitle("Sort by");
        builder.setView(rootView);


        return builder.create();
    }

    /**
     * Sends RESULT_OK with a fixed test extra to the target fragment's onActivityResult, using the
     * stored request code, and then dismisses. Without a target fragment it returns without
     * dismissing.
     */
    private void sendResult(String message) {
        if (getTargetFragment() == null)
            return;

        Intent i = new Intent();
        i.putExtra("test", "test value");

        getTargetFragment()
                .onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);

        dismiss();
    }
}
