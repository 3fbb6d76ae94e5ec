/*
 * Renders each row of the evaluation history with its date and name, marks index 0 as the
 * baseline, and gives each row a popup menu. The view item opens the detail screen for that
 * response with an empty previous-response id. The delete item asks for confirmation and deletes
 * the response through the database helper. Only if that succeeds does it remove the row with the
 * same ResponseId from the list and refresh. The adapter holds the very list object the activity
 * passed in, so a deletion here also changes the activity's EvalHistoryList until the next reload.
 */
package com.garrorex.workoutjournal.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garrorex.garrorex.R;
import com.garrorex.lib.Lib;
import com.garrorex.workoutjournal.app.QuestionResponseDBOpenHelper;
import com.garrorex.workoutjournal.data.WlqResponse;

import java.util.ArrayList;
import java.util.Date;

public class EvalHistoryAdapter extends ArrayAdapter<WlqResponse> {

    LayoutInflater inflater;
    Context context;
    ArrayList<WlqResponse> EvalHistoryList;

    EvalHistoryAdapter(Context c, ArrayList<WlqResponse> list) {
        super(c, 0, list);
        this.context = c;
        this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.EvalHistoryList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is ignored, so each row gets its
        // own click listener bound to its own response.
        View v = inflater.inflate(R.layout.eval_history_list_item, parent, false);
        final WlqResponse r = this.EvalHistoryList.get(position);

        // Date
        TextView tvEvalHistoryDate = (TextView) v.findViewById(R.id.tvEvalHistoryDate);
        tvEvalHistoryDate.setText(Lib.formatApiDateToDateShort(r.StartDate));

        // Name
        TextView tvEvalHistoryName = (TextView) v.findViewById(R.id.tvEvalHistoryName);
        tvEvalHistoryName.setText(r.Name);
        // Only index 0 is labelled. After index 0 is deleted, the next row moves into that slot
        // and gets the baseline label on redraw.
        if (position == 0) {
            tvEvalHistoryName.setText(r.Name + "- Baseline");
            tvEvalHistoryName.setTypeface(null, Typeface.BOLD);
        }

        ImageView imgMenu0 = (ImageView) v.findViewById(R.id.imgMenu);
        imgMenu0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                PopupMenu popupMenu = new PopupMenu(context, v);
                popupMenu.getMenuInflater().inflate(R.menu.menu__eval_history, popupMenu.getMenu());
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        switch (id) {
                            case R.id.menu_ViewEval:

                                // pass Response Extra: FormID, Extra_IsHistory
                                Intent intent = new Intent(context, EvalSummaryDetailActivity.class);
                                intent.putExtra("FormID", r.FormId);
                                intent.putExtra("Extra_ResponseID", r.ResponseId);
                                intent.putExtra("Extra_IsHistory", true);
                                // Unlike a tap in the activity's list, the menu path always passes
                                // an empty previous-response id.
                                intent.putExtra("Extra_PrevResponseID", "");
                                context.startActivity(intent);
                                break;
                            case R.id.menu_DeleteEval:

                                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                alertDialog.setTitle("Delete Evaluation");
                                // Unlike the row's date text, the dialog goes through
                                // ShowShortDate, which falls back to the current time when
                                // StartDate is null or empty.
                                String ShortDate = ShowShortDate(r.StartDate);
                                alertDialog.setMessage(ShortDate + " - " + r.Name);
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        QuestionResponseDBOpenHelper rdb = QuestionResponseDBOpenHelper.getInstance(context);
                                        // The list is changed only when DeleteForm returns true; a
                                        // failed delete leaves the row in place with no message.
                                        if (rdb.DeleteForm(r.ResponseId)) {

                                            // refresh the adapter
                                            notifyDataSetChanged();
                                            // Removal matches on ResponseId, so it does not depend
                                            // on the position the row had when it was drawn; the
                                            // loop stops at the first match.
                                            for (int i=0; i < EvalHistoryList.size(); i++){
                                                WlqResponse r1 = EvalHistoryList.get(i);
                                                if(r1.ResponseId.equals(r.ResponseId)){
                                                    EvalHistoryList.remove(i);
                                                    notifyDataSetChanged();
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                });

                                // The No button has an empty handler, so the dialog simply closes.
                                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                });

                                alertDialog.show();
                                break;
                        }
                        return true;
                    }
                });
            }
        });

        return v;
    }

    /**
     * Formats a date for the delete dialog. For a null or empty value it formats the current
     * moment's Date.toString() text instead.
     */
    private String ShowShortDate(String EvalDate){

        if (EvalDate != null && !EvalDate.isEmpty()) {
            return Lib.formatApiDateToDateShort(EvalDate);
        }
        Date dNoReminder = new Date();
        return Lib.formatApiDateToDateShort(dNoReminder.toString());
    }

    /**
     * Reads straight from the shared list, the same entries ArrayAdapter.getItem returns.
     */
    public WlqResponse get(int i){
        return EvalHistoryList.get(i);
    }
}
