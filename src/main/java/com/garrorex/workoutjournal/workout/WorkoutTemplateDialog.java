/*
 * A DialogFragment that asks for a name, either to rename a workout or template or to save a
 * workout as a template. newInstance packs the id, action and type into the argument Bundle, and
 * onCreateDialog reads them back and prefills the name. The name comes from the database when
 * there is an id, or from the saved open workout or template when there is none. The positive
 * button's handler is attached in onResume, so an empty name keeps the dialog open. On success the
 * handler renames or creates through WorkoutDataOpenHelper, starts an upload through ServiceUtil,
 * and reports the outcome in a local broadcast.
 */
package com.garrorex.workoutjournal.workout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.app.WorkoutDataOpenHelper;
import com.garrorex.workoutjournal.data.WorkoutData;
import com.garrorex.workoutjournal.services.ServiceUtil;

public class WorkoutTemplateDialog extends DialogFragment {


    /**
     * Create saves a template from workoutId; Rename changes the stored name.
     */
    public enum Action {
        Create,
        Rename
    }

    /**
     * CurrentWorkout and CurrentTemplate refer to the open object saved under "OpenWorkout" or
     * "OpenTemplate", which is read when no id is given.
     */
    public enum Type {
        Workout,
        Template,
        TemplateFromCurrent,
        CurrentWorkout,
        CurrentTemplate,
    }

    /**
     * The intent action of the completion broadcast; receivers read the result through the extra
     * keys declared below.
     */
    public static String Dismissed = "LAF-WorkoutTemplateDialog-Dismissed";
    public static String ReturnedAction = "action";
    public static String ReturnedName = "name";
    public static String ReturnedId = "id";
    /**
     * This key carries a boolean: true when a name was applied, false when the user chose the
     * negative button.
     */
    public static String ReturnedValue = "result";

    EditText etName;
    TextView tvInputTitle;
    /**
     * Replaced by the loaded object's WorkoutID when the dialog starts with an empty id and finds
     * a saved current workout or template.
     */
    String workoutId;
    String workoutName = "";
    String positiveTitle = "Yes";
    String negativeTitle = "No";

    Action action;
    Type type;

    /**
     * The enums are stored as their names and parsed back with valueOf, so the arguments survive
     * fragment recreation. workoutId must not be null, because onCreateDialog calls length() on
     * it.
     */
    public static WorkoutTemplateDialog newInstance(Action action, Type type, String workoutId) {
        Bundle args = new Bundle();  // needed to pass arguments to dialog
        args.putString("id", workoutId);
        args.putString("action", action.toString());
        args.putString("type", type.toString());

        WorkoutTemplateDialog fragment = new WorkoutTemplateDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        workoutId = getArguments().getString("id");
        action = Action.valueOf(getArguments().getString("action"));
        type = Type.valueOf(getArguments().getString("type"));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.workout_template_dialog, null);

        // With an empty id, only CurrentWorkout and CurrentTemplate load a saved object; for other
        // types, or when nothing was saved, the name and id stay empty.
        if (workoutId.length() > 0){
            workoutName = WorkoutDataOpenHelper.getInstance(getContext()).getWorkoutName(workoutId);

        } else {
            Util u = new Util();
            WorkoutData workout = null;
            if (type == Type.CurrentWorkout){
                workout = (WorkoutData) u.LoadObject(getActivity(), "OpenWorkout");
            }
            if (type == Type.CurrentTemplate){
                workout = (WorkoutData) u.LoadObject(getActivity(), "OpenTemplate");
            }
            if (workout != null) {
                workoutName = workout.Name;
                workoutId = workout.WorkoutID;
            }
        }
        etName = dialogView.findViewById(R.id.etName);
        etName.setText(workoutName);


        // In the Rename case only Workout and Template set a title, so the current-object types
        // show none. Create always titles the dialog, and adds the explanatory message only for
        // TemplateFromCurrent.
        switch (action){
            case Rename:
                switch (type){

                    case Workout:
                        builder.setTitle("Enter new name");
                        break;
                    case Template:
                        builder.setTitle("Enter new name");
                        break;

                }

                positiveTitle = "Rename";
                negativeTitle = "Cancel";
                break;
            case Create:
                builder.setTitle("Save as Template?");
                if (type == Type.TemplateFromCurrent){
                    builder.setMessage("Save this workout as a template so you can perform it again in the future?");
                }
                positiveTitle = "Yes";
                negativeTitle = "No";
                break;
        }

        builder.setNegativeButton(negativeTitle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                notifyComplete(false);
            }
        });
        // The null listener is replaced in onResume, because the builder's own positive handling
        // would dismiss the dialog on every click, even with an empty name.
        builder.setPositiveButton(positiveTitle, null );
        builder.setView(dialogView);



        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // getButton returns the button only once the dialog has been shown, which has happened by
        // the time onResume runs.
        final AlertDialog dialog = (AlertDialog) getDialog();
        Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etName.getText().toString();
                // An empty name shows a toast and leaves the dialog open; a name of only spaces
                // counts as non-empty.
                if (name.length()==0){
                    Toast.makeText(getActivity(),"You must supply a name.", Toast.LENGTH_SHORT).show();
                } else {
                    workoutName = name;
                    // For CurrentWorkout and CurrentTemplate, the new name only updates
                    // workoutName, which the broadcast hands back to the receiver.
                    if (action == Action.Rename) {
                        // the current workout or template is not renamed in the database
                        if (type != Type.CurrentWorkout && type != Type.CurrentTemplate) {
                            WorkoutDataOpenHelper.getInstance(getContext()).renameWorkout(workoutId, workoutName);
                        }
                        (new ServiceUtil()).uploadWorkoutAndProfile(true,true);
                        notifyComplete(true);
                    }
                    if (action == Action.Create){
                        // Builds a template from the workout identified by workoutId, possibly
                        // taken from the saved open workout, under the entered name.
                        WorkoutDataOpenHelper.getInstance(getContext()).createTemplate(workoutId, workoutName);
                        (new ServiceUtil()).uploadWorkoutAndProfile(true,true);
                        notifyComplete(true);
                    }

                    dismiss();
                }
            }
        });
    }

    /**
     * Sends the broadcast through LocalBroadcastManager, so only receivers in this app's process
     * get it, then dismisses the dialog. The action extra travels as a Serializable enum.
     */
    private  void notifyComplete(boolean UPDATEItem){
        Intent i = new Intent();
        i.setAction(Dismissed);
        i.putExtra(ReturnedValue,UPDATEItem);
        i.putExtra(ReturnedAction,action);
        i.putExtra(ReturnedName,workoutName);
        i.putExtra(ReturnedId,workoutId);


        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
        dismiss();
    }



}
