/*
 * Shows new congratulations in an alert dialog as a vertical list paged one card at a time, with
 * an "n of total" counter and a Close button. newInstance stores the list both in a field and in
 * the arguments bundle. onCreateDialog restores the list from the arguments when the field is
 * empty, then wires the layout manager, scroll listener, snap helper and CongratsAdapter to the
 * list view. When scrolling settles, the listener updates the counter from the last visible
 * position and has the adapter flip that card's badge. SnapHelperOneByOne picks the landing card
 * from the vertical fling speed.
 */
package com.garrorex.garrorex.achievement;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.garrorex.R;

import java.util.ArrayList;

public class CongratsDialogFragment extends DialogFragment {

    ArrayList<Congrat> CongratsList;
    CongratsAdapter adapter;
    /**
     * CongratsList is set here and kept in the arguments, so a dialog rebuilt after rotation reads
     * it back.
     */
    public static CongratsDialogFragment newInstance(ArrayList<Congrat> congrats){
        CongratsDialogFragment f = new CongratsDialogFragment();
        f.CongratsList = congrats;
        Bundle args = new Bundle();
        args.putSerializable("congrats", congrats);
        f.setArguments(args);
        return f;
    }
    RecyclerView lvCongratsList;
    TextView txtPage;
    int totalNumber;
    LinearLayoutManager layoutManager;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After the fragment is re-created the field starts out null, so the list is read back
        // from the arguments. If the arguments hold none, an empty list is used.
        if (CongratsList == null && getArguments() != null) {
            CongratsList = (ArrayList<Congrat>) getArguments().getSerializable("congrats");
        }
        if (CongratsList == null) {
            CongratsList = new ArrayList<>();
        }
        totalNumber = CongratsList.size();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_congrats, null);
        txtPage = view.findViewById(R.id.txtPage);
        lvCongratsList = view.findViewById(R.id.lvCongratsList);
        // The counter is 1-based and always starts at the first card; an empty list shows "1 of
        // 0".
        txtPage.setText("1 of " + String.valueOf(totalNumber));

        layoutManager = new LinearLayoutManager(getActivity());
        lvCongratsList.setLayoutManager(layoutManager);
        lvCongratsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                               @Override
                                               public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                   // Acts only once the list has stopped moving.
                                                   // Example: last visible position 2 of 5 cards shows
                                                   // "3 of 5" and flips the badge of the card at
                                                   // position 2.
                                                   if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                                       int visibleItemNumber = layoutManager.findLastVisibleItemPosition();
                                                       ImageView imgBadge = (ImageView) recyclerView.findViewHolderForAdapterPosition(visibleItemNumber).itemView.findViewById(R.id.imgBadge);
                                                       txtPage.setText(String.valueOf(visibleItemNumber + 1) + " of " + String.valueOf(totalNumber));
                                                       // The adapter is read back from the RecyclerView
                                                       // into the field before StartAnimation is called on
                                                       // it.
                                                       adapter = ((CongratsAdapter) lvCongratsList.getAdapter());
                                                       adapter.StartAnimation(imgBadge);
                                                   }
                                               }
                                           }
        );
        SnapHelperOneByOne snapHelperOneByOne = new
                SnapHelperOneByOne();

        // Attaching the helper makes flings and drags settle on whole cards instead of stopping
        // between them.
        snapHelperOneByOne.attachToRecyclerView(lvCongratsList);

        // Runs after the listener and snap helper are attached; all three rely on lvCongratsList
        // having been found above.
        GetmyCongrats();

        builder.setNegativeButton("Close",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Closing only dismisses the dialog; nothing is passed back to the caller.
                CongratsDialogFragment.this.dismiss();
            }
        });
        builder.setView(view);
        return builder.create();
    }

    private void GetmyCongrats(){
        adapter = new CongratsAdapter(getActivity(), CongratsList);
        lvCongratsList.setAdapter(adapter);
    }

    /**
     * Chooses the card a fling lands on from the vertical velocity, instead of the distance
     * LinearSnapHelper would compute.
     */
    public class SnapHelperOneByOne extends LinearSnapHelper {

        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {


            // Returning NO_POSITION means the snap helper does not take the fling, so the
            // RecyclerView handles it as an ordinary fling.
            if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
                return RecyclerView.NO_POSITION;
            }

            View currentView = findSnapView(layoutManager);

            if (currentView == null) {
                return RecyclerView.NO_POSITION;
            }


            LinearLayoutManager myLayoutManager = (LinearLayoutManager) layoutManager;
            int position1 = myLayoutManager.findFirstVisibleItemPosition();
            int position2 = myLayoutManager.findLastVisibleItemPosition();

            int currentPosition = layoutManager.getPosition(currentView);
            // Example: velocityY 800 lands on the last visible card, exactly 500 on the current
            // snap view, and anything below 500, including negative flings, on the first visible
            // card.
            int targetPosition = position1;
            if(velocityY> 500 ){
                //Swipe to Top
                targetPosition = position2;
            }
            else if(velocityY>= 500 ){
                targetPosition = currentPosition;
            }

            // The layout manager reports NO_POSITION when no item is visible.
            if (targetPosition == RecyclerView.NO_POSITION) {
                return RecyclerView.NO_POSITION;
            }

            return targetPosition;
        }
    }

}
