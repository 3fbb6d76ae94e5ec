/*
 * Backs a list of saved workouts or templates, where each row shows a name, a formatted date and a
 * menu icon. The icon opens a popup whose actions start summary screens, duplicate a template,
 * delete, make a template, rename or share. listType picks the menu resource (1 for workouts,
 * anything else for templates) and the delete dialog's title. The items list passed in is also the
 * ArrayAdapter's backing list. A delete removes from it and either refreshes the list or, once it
 * is empty, sends the ListIsEmpty local broadcast. updateName lets the host patch a row's name in
 * place.
 */
package com.garrorex.workoutjournal.workout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.app.AppLib;
import com.garrorex.workoutjournal.app.WorkoutDataOpenHelper;
import com.garrorex.workoutjournal.data.WorkoutData;
import com.garrorex.workoutjournal.services.ServiceUtil;
import com.garrorex.workoutjournal.util.CreateNewWorkoutParameters;

import java.util.ArrayList;

public class WorkoutListPreviousAdapter extends ArrayAdapter<WorkoutList> {

    public static String ReturnedValue = "result";
    /**
     * Action of the local broadcast sent when the last row is deleted; a receiver must register
     * for this exact string to learn the list is empty.
     */
    public static String ListIsEmpty = "LAF-ListIsEmpty";
    /**
     * The same list instance is handed to super, so removing from it and calling
     * notifyDataSetChanged changes what the ArrayAdapter reports.
     */
    ArrayList<WorkoutList> items;
    Context context;
    int categoryId;
    int layoutId;
    int listType;
    /**
     * Decides whether New Workout goes through WorkoutContinueOrAbandonActivity instead of going
     * straight to the summary.
     */
    boolean workoutInProgress = false;
    /**
     * Stored on App before a new workout is started from any row.
     */
    CreateNewWorkoutParameters createParameters;
    ActivityResultLauncher<Intent> startForResult;

    public WorkoutListPreviousAdapter(final Context context,
                                      final int layoutId,
                                      final ArrayList<WorkoutList> items,
                                      final int listType,
                                      final boolean workoutInProgress,
                                      final CreateNewWorkoutParameters createNewWorkoutParameters) {

        super(context, layoutId, items);

        this.items = items;
        this.context = context;
        this.categoryId = categoryId;
        this.layoutId = layoutId;
        this.listType = listType;
        this.workoutInProgress = workoutInProgress;
        this.createParameters = createNewWorkoutParameters;

    }

    @Override
    public WorkoutList getItem(final int position) {
        // Reads from items directly; because super holds the same list, positions line up with the
        // count the ArrayAdapter reports.
        return items.get(position);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final View view;
        final TextView tvTitle;
        final TextView tvDate;
        final ImageView imgMenu;

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing parent with attachToRoot false lets the row's layout params resolve against the
        // list while the ListView attaches the row itself.
        view = inflater.inflate(layoutId, parent,
                false);

        tvTitle = view.findViewById(R.id.tvTitle);
        tvDate = view.findViewById(R.id.tvDate);
        imgMenu = view.findViewById(R.id.imgMenu);

        // Any position outside items falls to the else branch, which hides the title, date and
        // menu instead of reading past the end.
        if (position < items.size()) {

            final WorkoutList listItem = items.get(position);

            // Only the last row reveals vFiller; with 5 items, position 4 shows it. Since rows are
            // never reused, the filler cannot carry over to other rows.
            if ((position + 1) == items.size()) {
                final TextView vFiller = view.findViewById(R.id.vFiller);
                vFiller.setVisibility(View.VISIBLE);
            }

            // listItem.date is in API format; it is parsed to a date and then formatted in the
            // system default style.
            tvDate.setText(Lib.formatDateToSystemDefault(Lib
                    .getDateFromAPIDate(listItem.date)));

            tvTitle.setText(listItem.name);

            final ImageView image = view.findViewById(R.id.imgMenu);
            image.setTag(position);
            // Captured as finals so the anonymous listeners below use this row's name and id when
            // they run later.
            final String workoutName = listItem.name;
            final String workoutId = listItem.id;

            // actually set the OnClickListener here
            image.setTag(listItem);
            // The tag now holds the WorkoutList itself, replacing the position set just above.
            // onClick casts it back, and only the share action reads it.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    final WorkoutList item = (WorkoutList) v.getTag();
                    final PopupMenu menu = new PopupMenu(context, v);


                    // listType 1 inflates the workout menu and any other value the template menu;
                    // ids missing from the chosen resource simply never reach the switch below.
                    if (listType == 1) {
                        menu.getMenuInflater().inflate(R.menu.menu_previous_workout, menu.getMenu());
                    } else {
                        menu.getMenuInflater().inflate(R.menu.menu_previous_template, menu.getMenu());
                    }

                    menu.show();

                    // findItem returns null when the inflated menu has no share entry, hence the
                    // null check.
                    final MenuItem menuItem = menu.getMenu().findItem(R.id.menuAction_ShareTemplate);

                    if (menuItem != null) {

                        // Share is visible only when App.memberAccessList contains the literal
                        // ",Emp,", commas included.
                        if (App.memberAccessList.contains(",Emp,")) {
                            menuItem.setVisible(true);
                        } else {
                            menuItem.setVisible(false);
                        }

                    }

                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(final MenuItem menuItem) {

                            // Each branch works from the ids captured for this row, and the method
                            // returns true for every item, so all clicks count as handled.
                            switch (menuItem.getItemId()) {

                                case R.id.menuAction_NewWorkout:

                                    // createParameters is put on App before the activity starts;
                                    // the intent itself carries only Extra_WorkoutNew=true and the
                                    // row's id.
                                    App.setCreateWorkoutParameters(createParameters);

                                    final Intent summaryIntent;
                                    // With a workout in progress, the user is routed to
                                    // WorkoutContinueOrAbandonActivity; FLAG_ACTIVITY_NO_HISTORY
                                    // keeps that screen off the back stack once the user leaves
                                    // it.
                                    if (workoutInProgress) {
                                        summaryIntent = new Intent(context, WorkoutContinueOrAbandonActivity.class);
                                        summaryIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    } else {
                                        summaryIntent = new Intent(context, WorkoutSummaryActivity.class);
                                    }
                                    summaryIntent.putExtra("Extra_WorkoutNew", true);
                                    summaryIntent.putExtra("Extra_WorkoutId", workoutId);
                                    context.startActivity(summaryIntent);
                                    break;

                                case R.id.menuAction_ViewWorkout:
                                    // Viewing sends only the id, without Extra_WorkoutNew.
                                    final Intent summary = new Intent(context, WorkoutSummaryActivity.class);
                                    summary.putExtra("Extra_WorkoutId", workoutId);
                                    context.startActivity(summary);
                                    break;

                                case R.id.menuAction_DuplicateWorkout:

                                    // The copy is made at once only when no template creation is
                                    // in progress. Otherwise the user must confirm replacing the
                                    // incomplete template, and the Yes branch repeats the same
                                    // steps.
                                    if(!AppLib.isTemplateCreationInProgress())
                                    {
                                        final WorkoutData newWorkoutData = WorkoutDataOpenHelper.getInstance(getContext()).getNewTemplateFromTemplate(workoutId);

                                        // Indicate this was saved by the user or they are not interested in saving.
                                        newWorkoutData.userSaved = true;

                                        Util ut = new Util();
                                        // The intent below carries no workout id, only
                                        // Extra_WorkoutNew=false and type 2, so the OpenTemplate
                                        // object saved here is this adapter's only link to the
                                        // copy.
                                        ut.SaveObject(App.AppContext(), "OpenTemplate", newWorkoutData);

                                        CreateNewWorkoutParameters parameters = new CreateNewWorkoutParameters();

                                        // Both ends are set to templates, replacing whatever
                                        // parameters App held, including this adapter's
                                        // createParameters if New Workout ran earlier.
                                        parameters.cameFrom = CreateNewWorkoutParameters.PageName.templates;
                                        parameters.returnTo = CreateNewWorkoutParameters.PageName.templates;
                                        App.setCreateWorkoutParameters(parameters);

                                        final Intent duplicateSummary = new Intent(context, WorkoutSummaryActivity.class);
                                        duplicateSummary.putExtra("Extra_WorkoutNew", false);
                                        duplicateSummary.putExtra("type", 2);
                                        // FLAG_ACTIVITY_CLEAR_TOP means an existing
                                        // WorkoutSummaryActivity in the task is brought forward
                                        // with the activities above it cleared, rather than a
                                        // second one being stacked.
                                        duplicateSummary.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        context.startActivity(duplicateSummary);
                                    }
                                    else
                                    {
                                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setTitle("You have an incomplete template");
                                        builder.setMessage("Do you want to replace it?");
                                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                dialog.dismiss();

                                                // Same sequence as the branch above; a change to one
                                                // branch must be mirrored in the other.
                                                final WorkoutData newWorkoutData = WorkoutDataOpenHelper.getInstance(context).getNewTemplateFromTemplate(workoutId);
                                                // Indicate this was saved by the user or they are not interested in saving.
                                                newWorkoutData.userSaved = true;
                                                Util ut = new Util();
                                                ut.SaveObject(App.AppContext(), "OpenTemplate", newWorkoutData);
                                                CreateNewWorkoutParameters parameters = new CreateNewWorkoutParameters();

                                                parameters.cameFrom = CreateNewWorkoutParameters.PageName.templates;
                                                parameters.returnTo = CreateNewWorkoutParameters.PageName.templates;
                                                App.setCreateWorkoutParameters(parameters);

                                                final Intent duplicateSummary = new Intent(context, WorkoutSummaryActivity.class);
                                                duplicateSummary.putExtra("Extra_WorkoutNew", false);
                                                duplicateSummary.putExtra("type", 2);
                                                duplicateSummary.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                context.startActivity(duplicateSummary);

                                            }
                                        });

                                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Declining leaves the incomplete template as it is.
                                                dialog.dismiss();
                                            }
                                        });

                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }
                                    break;

                                case R.id.menuAction_DeleteWorkout:

                                    final AlertDialog deleteDialog = new AlertDialog.Builder(context)
                                            .create();
                                    // listType 1 titles the dialog as a workout and anything else
                                    // as a template; the message is the row's name.
                                    if (listType == 1) {
                                        deleteDialog.setTitle("Delete Workout");
                                    } else {
                                        deleteDialog.setTitle("Delete Template");
                                    }

                                    deleteDialog.setMessage(workoutName);
                                    deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {

                                            // Rows change only when the database delete returns
                                            // true; on false the dialog closes and the list is
                                            // left as is.
                                            if (WorkoutDataOpenHelper.getInstance(getContext()).deleteWorkout(workoutId)) {

                                                // Finds the first row with this id; break stops
                                                // after one removal, so later rows with the same id
                                                // stay in place.
                                                for (int i = 0; i < items.size(); i++) {
                                                    if (items.get(i).id.equals(workoutId)) {

                                                        items.remove(i);

                                                        // Check to see if the list has
                                                        // any remaining items.
                                                        if (items.size() > 0) {
                                                            notifyDataSetChanged();
                                                        } else {
                                                            // When the last row goes, no refresh is issued; the
                                                            // ListIsEmpty broadcast leaves the empty state to
                                                            // its receiver.
                                                            final Intent intent = new Intent();
                                                            intent.setAction(ListIsEmpty);

                                                            App.AppContext();
                                                            final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
                                                            manager.sendBroadcast(intent);
                                                        }

                                                        break;
                                                    }
                                                }

                                                // The upload runs after every successful database
                                                // delete, including when no row matched the id.
                                                final ServiceUtil service = new ServiceUtil();
                                                service.uploadWorkoutAndProfile(true,true);
                                            }
                                        }
                                    });

                                    // The handler is empty because the dialog dismisses itself
                                    // when either button is pressed.
                                    deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                        }
                                    });
                                    deleteDialog.show();
                                    break;
                                case R.id.menuAction_MakeTemplate:
                                    // The cast requires the adapter to be built with an
                                    // AppCompatActivity context; an application context would
                                    // throw ClassCastException here.
                                    final FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
                                    // Opens WorkoutTemplateDialog in Create mode for a template
                                    // built from this row's id.
                                    final DialogFragment dialog = WorkoutTemplateDialog.newInstance(WorkoutTemplateDialog.Action.Create, WorkoutTemplateDialog.Type.Template, workoutId);
                                    dialog.show(fm, null);
                                    break;
                                case R.id.menuAction_RenameWorkout:
                                    final FragmentManager fm1 = ((AppCompatActivity) context).getSupportFragmentManager();
                                    // Opens WorkoutTemplateDialog in Rename mode for this workout;
                                    // the host can then call updateName to refresh the row.
                                    final DialogFragment dialogRename = WorkoutTemplateDialog.newInstance(WorkoutTemplateDialog.Action.Rename, WorkoutTemplateDialog.Type.Workout, workoutId);
                                    dialogRename.show(fm1, null);

                                    break;

                                case R.id.menuAction_ShareTemplate:
                                    // item comes from the view tag, so its id is the same as
                                    // workoutId.
                                    ScanQRCode(item.id);
                                    break;

                            }

                            return true;

                        }
                    });

                }
            });

        } else {
            tvTitle.setVisibility(View.INVISIBLE);
            tvDate.setVisibility(View.INVISIBLE);
            imgMenu.setVisibility(View.INVISIBLE);
        }

        return view;

    }

    /**
     * Sends the id under the lowercase key "workoutid", not the Extra_WorkoutId key used by the
     * summary intents.
     */
    private void ScanQRCode(String id) {
        Intent scanIntent = new Intent(context, ScanQRCodeActivity.class);
        scanIntent.putExtra("workoutid",id);
        context.startActivity(scanIntent);
    }

    /**
     * Renames the first row whose id equals workoutId and refreshes the list; nothing happens when
     * no row matches. workoutId must be non-null because equals is called on it.
     */
    public void updateName(String workoutId, String name){
        for(int i = 0; i < items.size(); i++)
        {
            if(workoutId.equals(items.get(i).id))
            {
                items.get(i).name = name;
                notifyDataSetChanged();
                break;
            }
        }
    }
}
