/*
 * Lets the user pick class categories for a club. The previous selection and club id come from the
 * arguments, and the club's categories are loaded from the club database into a
 * ClassCategoryAdapter that edits the selected list in place. Apply hands the list to
 * OnFilterUpdated when one is set, otherwise it broadcasts ACTION_DONE with the list, then
 * dismisses. Cancel notifies OnFilterCanceled and closes. Reset clears the selection through the
 * adapter, which broadcasts the empty list while the dialog stays open.
 */
package com.garrorex.garrorex.reserve;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.app.ClassCategory;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.search.SearchForClubMiniFragment;

import java.util.ArrayList;

public class ClassCategoryFilterDialog extends DialogFragment {
    /**
     * The same action string is used by ClassCategoryAdapter.ClearCheckbox, so Reset and Apply
     * reach the same receivers.
     */
    public final static String ACTION_DONE = "com.garrorex.ClassTypeFilter.intent.RECEIVER_DONE";
    ArrayList<ClassCategory> ClassCategories;
    ArrayList<ClassCategory> SelectedClassCategoriesList;
    RecyclerView listClassCategories;
    ClassCategoryAdapter adapter;
    int ClubID;

    OnFilterUpdated filterUpdatedListener = null;
    OnFilterCanceled filterCanceledListener = null;

    SearchForClubMiniFragment.OnClubSelected mOnClubSelectedListener = null;


    public void setOnFilterCanceled(OnFilterCanceled onFilterCanceled) {
        this.filterCanceledListener = onFilterCanceled;
    }

    public void setOnFilterUpdated(OnFilterUpdated onFilterUpdated) {
        this.filterUpdatedListener = onFilterUpdated;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        View v = inflater.inflate(R.layout.reserve_classcategory_listview, null);
        listClassCategories = (RecyclerView) v.findViewById(R.id.listClassCategories);

        if (getArguments() != null) {
            // When arguments exist, they must hold this list, because a missing entry leaves the
            // selection null for the adapter.
            this.SelectedClassCategoriesList = (ArrayList<ClassCategory>) getArguments().getSerializable("Reservation_SelectedClassCategoriesList");
            // Without the "clubid" key, ClubID keeps its default of 0 and that value is passed to
            // the category query.
            if (getArguments().containsKey("clubid"))
                this.ClubID = getArguments().getInt("clubid");
        }
        else {
            SelectedClassCategoriesList = new ArrayList<>();
            ClubID = 0;
        }
        // Must run after listClassCategories is found and the selection is set, because it builds
        // the adapter from both.
        GetClassCategories();


        builder.setTitle("Select Class Type(s)");

        // click handling is attached in onResume so the dialog stays open
        builder.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Listeners are notified before the dialog closes.
                if (filterCanceledListener != null)
                    filterCanceledListener.onFilterCanceled();
                dismiss();
            }
        });
        // The null listener is replaced in onShow, so tapping Reset does not close the dialog.
        builder.setNeutralButton("Reset", null);

        builder.setView(v);
        Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                android.app.AlertDialog dialog = (android.app.AlertDialog) dialogInterface;
                Button neutralButton = dialog.getButton(android.app.AlertDialog.BUTTON_NEUTRAL);
                neutralButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapter.ClearCheckbox();
                    }
                });
            }
        });
        return dialog;
    }

    private void GetClassCategories(){
        ClassCategories = new ArrayList<>();
        ClubDBOpenHelper _clubDB = ClubDBOpenHelper.getInstance(getActivity());
        // The database is opened just for this query and closed right after.
        _clubDB.open();
        ClassCategories = _clubDB.GetClassCategory(ClubID);
        _clubDB.close();

        // The adapter receives the dialog's own selected list, so checkbox changes show up here
        // without any callback.
        adapter = new ClassCategoryAdapter(getActivity(), ClassCategories, SelectedClassCategoriesList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        listClassCategories.setLayoutManager(layoutManager);
        listClassCategories.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * By onResume the DialogFragment has shown its dialog, so the positive button exists.
     * Replacing its click listener stops the automatic dismiss, and dismiss is then called
     * explicitly.
     */
    @Override
    public void onResume() {
        super.onResume();

        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null)
        {
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (filterUpdatedListener != null) {
                        // A registered listener takes priority, and the broadcast is sent only
                        // when none is set.
                        filterUpdatedListener.onFilterUpdated(SelectedClassCategoriesList);
                        dismiss();
                    } else {
                        Intent _intent = new Intent();
                        _intent.putExtra("Reservation_SelectedClassCategoriesList", SelectedClassCategoriesList);
                        _intent.setAction(ACTION_DONE);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(_intent);
                        dismiss();
                    }
                }
            });
        }
    }

    public interface OnFilterUpdated {
        void onFilterUpdated(ArrayList<ClassCategory> selectedCategories);
    }
    public interface OnFilterCanceled {
        void onFilterCanceled();
    }



}
