/*
 * Fetches the account profile list in the background and caches the last result. onStartLoading
 * delivers the cache at once and reloads only when there is no cache or the content has changed.
 * Stopping cancels a running load, and a reset drops the cache.
 */
package com.garrorex.garrorex.membership;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.garrorex.api.AccountProfile;
import com.garrorex.api.Lib;

import java.util.ArrayList;

public class MembershipLoader extends AsyncTaskLoader<ArrayList<AccountProfile>> {

    private ArrayList<AccountProfile> profile;
    private Lib lib = new Lib();

    public MembershipLoader(Context context) {
        super(context);
    }

    @Override
    public ArrayList<AccountProfile> loadInBackground() {

        ArrayList<AccountProfile> p = lib.GetAccountProfile(getContext());

        if (p != null)
            p.size();

        return p;
    }

    @Override
    public void deliverResult(ArrayList<AccountProfile> data) {
        ArrayList<AccountProfile> profile = this.profile;
        this.profile = data;

        // The result is cached even while stopped, so the next start can deliver it without a
        // reload.
        if (isStarted())
            super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        if (profile != null)
            deliverResult(profile);

        if (takeContentChanged() || profile == null)
            forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading();
        profile = null;

    }
}
