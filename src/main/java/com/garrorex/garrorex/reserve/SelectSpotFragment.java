/*
 * A deprecated fragment with one button that opens a location chooser titled "Pick A Spot", whose
 * save and cancel callbacks both just hide it. The fragment is retained across configuration
 * changes, so it resets context to the current activity in onCreate and onAttach and clears it in
 * onDetach.
 */
package com.garrorex.garrorex.reserve;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.g2.lib.G2LocationChooserFragment;
import com.garrorex.garrorex.R;

@Deprecated
public class SelectSpotFragment extends Fragment {


    Fragment mainFragment;
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the activity this fragment is currently attached to.
        context = getActivity();
        // A retained instance outlives its activity, which is why context is refreshed on each
        // attach.
        this.setRetainInstance(true);
    }

    @Override
    public void onAttach(Context newContext) {
        super.onAttach(newContext);
        context = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the retained fragment holds no activity between a detach and the next attach.
        context = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_spot_fragment, container, false);
        Button btnSelectLocation = view.findViewById(R.id.btnSelectLocation);

        btnSelectLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new chooser is created on every tap; its callbacks are set right after show
                // and each one hides that same instance.
                final G2LocationChooserFragment locFragment = G2LocationChooserFragment.newInstance(1, 1L);
                locFragment.show(getActivity(), true, "Pick A Spot");
                locFragment.setOnSave(new G2LocationChooserFragment.OnSave() {
                    @Override
                    public void onSave(int gymId, String alias) {
                        locFragment.hide();

                    }
                });

                locFragment.setOnCancel(new G2LocationChooserFragment.OnCancel() {
                    @Override
                    public void onCancel() {
                        locFragment.hide();
                    }

                });
            }
        });

        return view;
    }


}
