/*
 * Shows achievement summaries as cells, each with a category icon, name and class attendance
 * count. getView reuses a recycled cell through its ViewHolder tag; otherwise it inflates
 * achievement_summary_item and caches the child views in a new holder. The icon comes from
 * getImage, which reads stored bytes from the local images database and decodes them into a
 * bitmap. The card in each cell is disabled and has its listener cleared, so cells only display
 * data.
 */
package com.garrorex.garrorex.achievement;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.g2.lib.G2CardView;
import com.garrorex.app.ImagesDBOpenHelper;
import com.garrorex.garrorex.R;

import java.util.ArrayList;

public class AchievementSummaryAdapter extends ArrayAdapter<AchievementSummary> {
    private Context mContext;
    private ArrayList<AchievementSummary> AchievementSummaryList;

    public AchievementSummaryAdapter(Context context,ArrayList<AchievementSummary> list) {
        super(context,R.layout.achievement_summary_item,list);
        mContext = context;
        this.AchievementSummaryList = list;
    }

    /**
     * Count and items are read straight from the list passed to the constructor.
     */
    @Override
    public int getCount() {
        return this.AchievementSummaryList.size();
    }

    @Override
    public AchievementSummary getItem(int position) {
        return this.AchievementSummaryList.get(position);
    }

    /**
     * Caches the four child views found at inflation, so a recycled cell skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView count;
        G2CardView cardView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder = null;
        final AchievementSummary p = getItem(position);

        if (v != null) {
            holder = (ViewHolder) v.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.achievement_summary_item  , parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) v.findViewById(R.id.imgIcon);
            holder.name = (TextView) v.findViewById(R.id.tvName);
            holder.count = (TextView) v.findViewById(R.id.tvCount);
            holder.cardView = (G2CardView)v.findViewById(R.id.cardView);
            // The disabled state and cleared listener are set once per inflation; recycled cells
            // keep them.
            holder.cardView.setEnabled(false);
            holder.cardView.setOnClickListener(null);
            v.setTag(holder);
        }
        // Any exception while binding is logged under the "lai" tag, and the cell is returned with
        // whatever was set before the failure.
        try{
            holder.count.setText(String.valueOf(p.ClassAttendanceCount));
            holder.name.setText(p.CategoryName);
            // CategoryIcon is an image ID in the images database, not a drawable resource ID.
            getImage(p.CategoryIcon, holder.icon);
        }
        catch(Exception e){
            Log.d("lai", e.getMessage());
        }
        return v;
    }
    /**
     * Maps a category name to a bundled drawable. Names not listed leave the view's current image
     * unchanged.
     */
    private void LoadImage(String category, ImageView icon){
        switch(category){
            case "CS4":
                icon.setImageResource(R.drawable.cs4_icon_summary);
                break;
            case "Box":
                icon.setImageResource(R.drawable.box_icon_summary);
                break;
            case "Reform":
                icon.setImageResource(R.drawable.reform_icon_summary);
                break;
            case "Ride":
                icon.setImageResource(R.drawable.reform_icon_summary);
                break;
            case "Rebound":
                icon.setImageResource(R.drawable.rebound_icon_summary);
                break;
            case "Yoga":
                icon.setImageResource(R.drawable.yoga_icon_summary);
                break;
        }
    }

    /**
     * Reads the icon bytes under the Achievements image type. If none are stored or they fail to
     * decode, the view's image is cleared.
     */
    private void getImage(int imageID, ImageView iv){
        // The enum ordinal selects the image type in the database, so reordering the imageType
        // constants changes which rows are read.
        byte[] imgb = ImagesDBOpenHelper.getInstance(mContext).GetImageBinary(imageID, ImagesDBOpenHelper.imageType.Achievements.ordinal());

        Bitmap bitmap  = null;

        if(imgb!= null)
            bitmap = BitmapFactory.decodeByteArray(imgb, 0, imgb.length);

        if(bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            iv.setImageDrawable(null);
        }
    }
}
