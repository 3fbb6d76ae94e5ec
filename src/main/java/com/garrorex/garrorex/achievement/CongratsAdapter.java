/*
 * Feeds a RecyclerView with one card per earned trophy, each showing its description and a badge
 * image read from the local images database. Every bind loads a fresh flipping animator into the
 * public objectAnimator field, but only the first bind in the adapter's life starts it, on that
 * card's badge. Later flips go through StartAnimation, which the dialog calls when scrolling
 * stops; it retargets whichever animator the latest bind loaded.
 */
package com.garrorex.garrorex.achievement;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.app.ImagesDBOpenHelper;
import com.garrorex.garrorex.R;

import java.util.ArrayList;

public class CongratsAdapter extends RecyclerView.Adapter<CongratsAdapter.Viewholder> {
    private LayoutInflater inflater;
    private Context mContext;
    private ArrayList<Congrat> congratList;
    /**
     * Set true after the first bind and never reset, so cards scrolled into view are not animated
     * on bind.
     */
    boolean didFirstAnimation  = false;
    Animation animPop;
    public CongratsAdapter(Context mContext, ArrayList<Congrat> list){
        this.mContext = mContext;
        this.congratList = list;
        animPop = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater = (LayoutInflater) parent.getContext()
                .getSystemService(parent.getContext().LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.congrats_item, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(Viewholder holder, int position) {
        Congrat congrat = congratList.get(position);
        holder.txtCongrats.setText(congrat.TrophyDescription);

        getImage(congrat.AchievementBadgeID, holder.imgBadge);
        // A new animator is loaded on each bind, so objectAnimator always holds the one from the
        // most recent bind.
        objectAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(mContext, R.animator.flipping);
        // The 3000 ms duration replaces any duration declared in the animator resource.
        objectAnimator.setDuration(3000);
        if(!didFirstAnimation) {
            objectAnimator.setTarget(holder.imgBadge);
            objectAnimator.start();
            didFirstAnimation = true;
        }
    }

    @Override
    public int getItemCount() {
        return congratList.size();
    }
    /**
     * Reads the bytes under the AchievmentBadge image type. Missing or undecodable bytes clear the
     * view's image.
     */
    private void getImage(int imageID, ImageView iv){
        byte[] imgb = ImagesDBOpenHelper.getInstance(mContext).GetImageBinary(imageID, ImagesDBOpenHelper.imageType.AchievmentBadge.ordinal());

        Bitmap bitmap  = null;

        if(imgb!= null)
            bitmap = BitmapFactory.decodeByteArray(imgb, 0, imgb.length);

        if(bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            iv.setImageDrawable(null);
        }
    }
    /**
     * Caches the badge image and text views of a card.
     */
    static class Viewholder extends RecyclerView.ViewHolder {
        ImageView imgBadge;
        TextView txtCongrats;
        public Viewholder(View itemView) {
            super(itemView);

            imgBadge = (ImageView) itemView.findViewById(R.id.imgBadge);
            txtCongrats = (TextView)itemView.findViewById(R.id.txtCongrats);
        }
    }
    public ObjectAnimator objectAnimator;

    /**
     * Points the shared animator at the given badge and starts it. It needs at least one bind to
     * have run first; before that objectAnimator is still null.
     */
    public void StartAnimation(ImageView imgBadge){
        objectAnimator.setTarget(imgBadge);
        objectAnimator.start();
    }

}
