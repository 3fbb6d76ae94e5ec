/*
 * Shows the account profile in an expandable list loaded through a MembershipLoader. onAttach
 * keeps the host as a BaseActivity so onCreateView can set the action bar subtitle, onCreate
 * starts loader 0, and each finished load replaces the list adapter with a new
 * MemberProfileAdapter over the result.
 */
package com.garrorex.garrorex.membership;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.BaseActivity;
import com.garrorex.api.AccountProfile;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class MembershipFragment_Loaders extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<AccountProfile>> {

    private ExpandableListView list;
    BaseActivity base;

    @Override
    public void onAttach(Activity activity) {
        // The cast throws if the host is not a BaseActivity; onCreateView depends on base being
        // set.
        base = (BaseActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Loader id 0 takes no arguments; on a later start the loader redelivers its cached list
        // instead of fetching again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        base.getSupportActionBar().setSubtitle("Membership");

        View v = inflater.inflate(R.layout.membership_fragment, container,
                false);

        list = (ExpandableListView) v
                .findViewById(R.id.expandableList_MembershipProfile);

        return v;
    }

    @Override
    public Loader<ArrayList<AccountProfile>> onCreateLoader(int id, Bundle args) {
        return new MembershipLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<AccountProfile>> loader, ArrayList<AccountProfile> cursor) {
        // The list is passed on as delivered, including null when the fetch returned none.
        MemberProfileAdapter adapter = new MemberProfileAdapter(getActivity(), cursor);
        list.setAdapter(adapter);

    }

    @Override
    public void onLoaderReset(Loader<ArrayList<AccountProfile>> loader) {
    }
}
