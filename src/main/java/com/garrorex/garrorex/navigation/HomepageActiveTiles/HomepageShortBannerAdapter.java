/*
 * Supplies banner rows to a horizontal RecyclerView from a list of Banner objects passed in by the
 * caller. The constructor reads the login state once through Lib. onCreateViewHolder inflates the
 * banner row layout and attaches whatever click listener was set beforehand. get lets the hosting
 * widget map a clicked position back to its banner without going out of bounds. Rows are held in
 * HomepageBannerAdapter.ViewHolder.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.app.Banner;
import com.garrorex.app.BannersOpenHelper;
import com.garrorex.garrorex.R;

import java.util.ArrayList;

public class HomepageShortBannerAdapter extends RecyclerView.Adapter<HomepageBannerAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Banner> banners;
    boolean loggedIn = false;

    public interface OnClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    private View.OnClickListener onClickListener;
    private View.OnLongClickListener onLongClickListener;

    /**
     * The listener is read only when onCreateViewHolder inflates a row, so it reaches just the
     * rows created after this call; set it before the list is laid out.
     */
    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        this.onClickListener = onItemClickListener;
    }
    public void setOnItemLongClickListener(View.OnLongClickListener onItemLongClickListener) {

    }

    /**
     * The list is kept by reference, so getItemCount and get reflect any later changes the caller
     * makes to it.
     */
    public HomepageShortBannerAdapter(Context context, ArrayList<Banner> banners) {
        this.context = context;
        this.banners = banners;

        Lib lib = new Lib();
        this.loggedIn = lib.IsUserLoggedIn(context);
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    @NonNull
    @Override
    public HomepageBannerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.homepage_banner_widget_row, parent, false);
        if (onClickListener != null)
            view.setOnClickListener(onClickListener);
        return new HomepageBannerAdapter.ViewHolder(view);
    }

    /**
     * Returns null instead of throwing for an empty list or any position outside 0 to size minus
     * one, e.g. a position of -1.
     */
    public Banner get(int position) {
        if (this.banners.size() > 0 && position >= 0 && position < this.banners.size()) {
            return this.banners.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull HomepageBannerAdapter.ViewHolder viewHolder, int position) {

    }

    /**
     * Reads an image's bytes through the shared BannersOpenHelper instance; any exception along
     * the way yields null.
     */
    private byte[] GetImageBinary(int imageIndex) {

        try {
            BannersOpenHelper bannersOpenHelper = BannersOpenHelper.getInstance(App.AppContext());
            return bannersOpenHelper.GetImageBinary(imageIndex);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Looks up the image, container, title and description views of one row once, so binding does
     * not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView ivBanner;
        public LinearLayout llBanner;
        public TextView tvBannerTitle;
        public TextView tvBannerDescription;
        public ViewHolder (View view) {
            super (view);

            this.ivBanner = view.findViewById(R.id.ivBanner);
            this.llBanner = view.findViewById(R.id.llBanner);
            this.tvBannerTitle = view.findViewById(R.id.tvBannerTitle);
            this.tvBannerDescription = view.findViewById(R.id.tvBannerDescription);
        }
    }
}
