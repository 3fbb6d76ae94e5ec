/*
 * Fills a category's grid with one badge cell per achievement type, showing the type name, an
 * optional message and an achieved or default badge. getView inflates achievement_button_item
 * whenever convertView is absent or carries no ViewHolder tag, disables the cell's container and
 * binds the type at that position. The badge image is read from the images database under the
 * AchievmentBadge type and decoded into a bitmap.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.g2.lib.G2ProportionalImageView;
import com.garrorex.app.ImagesDBOpenHelper;
import com.garrorex.garrorex.R;

import java.util.ArrayList;

public class MyAchievementAdapter extends ArrayAdapter<AchievementType> {
    private Context mContext;
    private ArrayList<AchievementType> AchievementTypeList;
    private ArrayList<Achievement> MyAchievementList;

    public MyAchievementAdapter(Context context,ArrayList<AchievementType> typeList, ArrayList<Achievement> achievementList) {
        super(context,R.layout.achievement_button_item,typeList);
        mContext = context;
        this.AchievementTypeList = typeList;
        this.MyAchievementList = achievementList;
    }

    @Override
    public int getCount() {
        // Count and items are read from the type list passed to the constructor.
        return this.AchievementTypeList.size();
    }

    @Override
    public AchievementType getItem(int position) {
        return this.AchievementTypeList.get(position);
    }

    static class ViewHolder {
        G2ProportionalImageView icon;
        TextView name;
        LinearLayout cardView;
        TextView DisplayMessage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder = null;
        final AchievementType p = getItem(position);

        if (v != null) {
            holder = (ViewHolder) v.getTag();
        }
        // holder is still null when a recycled view has no ViewHolder tag, so that case also
        // inflates a new cell.
        if(v == null || holder== null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.achievement_button_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (G2ProportionalImageView) v.findViewById(R.id.imgIcon);
            holder.name = (TextView) v.findViewById(R.id.tvType);
            holder.cardView = (LinearLayout)v.findViewById(R.id.btnBadge);
            holder.cardView.setEnabled(false);
            holder.cardView.setOnClickListener(null);
            holder.DisplayMessage = (TextView)v.findViewById(R.id.tvMessage);
        }
        try{
            holder.name.setText(p.TypeName);
            // A null or empty message makes the text INVISIBLE rather than GONE, so it still takes
            // its space and cells keep the same layout.
            if(p.DisplayMessage != null && !p.DisplayMessage.isEmpty())
                holder.DisplayMessage.setText(p.DisplayMessage);
            else
                holder.DisplayMessage.setVisibility(View.INVISIBLE);
            // Example: AchievedStatus 1 shows AchievementBadgeID; 0 or any other value shows
            // DefaultBadgeID.
            if(p.AchievedStatus ==1)
                getImage(p.AchievementBadgeID, holder.icon);
            else
                getImage(p.DefaultBadgeID, holder.icon);

        }
        catch(Exception e){
            // Exceptions while binding are logged under the "lai" tag, and the cell is returned
            // partly bound.
            Log.d("lai", e.getMessage());
        }
        return v;
    }

    /**
     * When no bytes are stored or they fail to decode, the view keeps whatever image it already
     * shows rather than being cleared.
     */
    private void getImage(int imageID, ImageView iv){
        byte[] imgb = ImagesDBOpenHelper.getInstance(mContext).GetImageBinary(imageID, ImagesDBOpenHelper.imageType.AchievmentBadge.ordinal());

        Bitmap bitmap  = null;

        if(imgb!= null)
            bitmap = BitmapFactory.decodeByteArray(imgb, 0, imgb.length);

        if(bitmap != null) {
            iv.setImageBitmap(bitmap);
        }
    }
}
