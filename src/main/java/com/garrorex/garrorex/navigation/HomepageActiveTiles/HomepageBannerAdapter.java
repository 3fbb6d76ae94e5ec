/*
 * Binds banners to RecyclerView rows. Each bind loads the banner's image bytes from
 * BannersOpenHelper by ImageID and then fills the row in one of three ways: the decoded image, a
 * text panel for manual banners, or a bundled placeholder drawable when BannerID is 0. The adapter
 * keeps the caller's list by reference. The click listener reaches only rows created after
 * setOnItemClickListener, because it is attached in onCreateViewHolder. Login state is read once,
 * at construction.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.app.Banner;
import com.garrorex.app.BannersOpenHelper;
import com.garrorex.garrorex.R;

import java.util.ArrayList;

public class HomepageBannerAdapter extends RecyclerView.Adapter<HomepageBannerAdapter.ViewHolder>{
    private View.OnClickListener onClickListener;
    private View.OnLongClickListener onLongClickListener;
    private ArrayList<Banner> banners;
    /**
     * Picks the profile-page placeholder instead of the home ones when BannerID is 0.
     */
    BannersOpenHelper.BannerCategory bannerCategory;
    private Context context;
    /**
     * Read once in the constructor and never refreshed; it chooses between the logged-in and
     * logged-out home placeholders.
     */
    boolean loggedIn = false;
    public HomepageBannerAdapter(Context context, ArrayList<Banner> banners, BannersOpenHelper.BannerCategory bannerCategory){
        this.context = context;
        this.banners = banners;
        this.bannerCategory = bannerCategory;
        loggedIn = new Lib().IsUserLoggedIn(context);
    }

    public void setOnItemClickListener(final View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnItemLongClickListener(final View.OnLongClickListener onLongClickListener) {
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    @NonNull
    @Override
    public HomepageBannerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows inflate with attachToRoot false, because the RecyclerView adds them itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.homepage_banner_widget_row, parent, false);
        if (onClickListener != null) {
            v.setOnClickListener(onClickListener);
        }
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull HomepageBannerAdapter.ViewHolder holder, int position) {
        Banner banner = banners.get(position);

        // The bytes are fetched again on every bind, so a row that scrolls back into view reads
        // storage again. The value is null when the lookup throws.
        banner.ImageBinary = GetImageBinary(banner.ImageID);
        // For stored banners the image is decoded before the manual/image split below. Null bytes
        // hide the image with INVISIBLE, which keeps its space in the layout.
        if (banner.BannerID!=0) {
            if (banner.ImageBinary!=null) {
                if (banner.ImageBinary.length>0) {
                    try {
                        Bitmap bp = BitmapFactory.decodeByteArray(banner.ImageBinary, 0, banner.ImageBinary.length);
                        if (bp!=null)
                            holder.ivBanner.setImageBitmap(bp);
                    } catch (Exception e) {
                    }
                }
            } else {
                holder.ivBanner.setVisibility(View.INVISIBLE);
            }
        }
        // Manual banners hide the image completely and show the title and description as compact
        // HTML. ManualColorCode is expected without '#', so "FF8800" becomes "#FF8800"; a code
        // that fails to parse leaves the background unchanged.
        if(banner.IsManualBanner) {
            holder.ivBanner.setVisibility(View.GONE);
            holder.llBanner.setVisibility(View.VISIBLE);
            holder.tvBannerTitle.setText(HtmlCompat.fromHtml(banner.ManualBannerTitle, HtmlCompat.FROM_HTML_MODE_COMPACT));
            holder.tvBannerDescription.setText(HtmlCompat.fromHtml(banner.ManualBannerDescription, HtmlCompat.FROM_HTML_MODE_COMPACT));

            try {
                if (banner.ManualColorCode != null) {
                    int color = Color.parseColor("#" + banner.ManualColorCode);
                    holder.llBanner.setBackgroundColor(color);
                }
            } catch (Exception e) {

            }
        }
        else {
            // Visibility is set in both branches because a recycled row may come from the other
            // kind of banner.
            holder.ivBanner.setVisibility(View.VISIBLE);
            holder.llBanner.setVisibility(View.GONE);
            // BannerID 0 gets a bundled drawable chosen by category and login state, with the
            // brand name as its content description.
            if (banner.BannerID == 0) {
                //Default offline fall back placeholder
                Lib lib = new Lib();
                Drawable imageAsset = null;

                if (bannerCategory == BannersOpenHelper.BannerCategory.profilepage) {
                    imageAsset = context.getDrawable(R.drawable.myprofile_slide_01);
                }
                else {
                    if (loggedIn) {
                        imageAsset = context.getDrawable(R.drawable.home_slide_01_loggedin);
                    } else {
                        imageAsset = context.getDrawable(R.drawable.home_slide_01);
                    }
                }
                holder.ivBanner.setContentDescription(App.BrandName);
                holder.ivBanner.setImageDrawable(imageAsset);
            } else {
                if (banner.ImageBinary != null) {
                    if (banner.ImageBinary.length > 0) {
                        try {
                            Bitmap bp = BitmapFactory.decodeByteArray(banner.ImageBinary, 0, banner.ImageBinary.length);
                            if (bp != null) {
                                holder.ivBanner.setImageBitmap(bp);
                            }
                            holder.ivBanner.setContentDescription(banner.BannerDescription);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    holder.ivBanner.setVisibility(View.INVISIBLE);
                }
            }
        }
        //NULL TO FREE MEMORY
        banner.ImageBinary = null;
    }

    /**
     * Returns null for any out-of-range position, including the -1 that getChildLayoutPosition
     * gives for a view that isn't laid out.
     */
    public Banner get(int position) {
        if (banners.size()>0) {
            if (position >= 0 && position < banners.size())
                return banners.get(position);
        }
        return null;
    }

    /**
     * Any failure opening the helper or reading the image returns null, which onBindViewHolder
     * treats as no image.
     */
    private byte[] GetImageBinary(int imageID)
    {
        try{
            BannersOpenHelper sos = BannersOpenHelper.getInstance(App.AppContext());
            return sos.GetImageBinary(imageID);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Looks up the four row views once per holder, so binds don't repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivBanner;
        public LinearLayout llBanner;
        public TextView tvBannerTitle;
        public TextView tvBannerDescription;
        public ViewHolder(View v) {
            super(v);
            ivBanner = (ImageView) v.findViewById(R.id.ivBanner);
            llBanner = (LinearLayout) v.findViewById(R.id.llBanner);
            tvBannerTitle = (TextView) v.findViewById(R.id.tvBannerTitle);
            tvBannerDescription = (TextView) v.findViewById(R.id.tvBannerDescription);
        }
    }
}
