/*
 * Binds trainer bios to list rows, showing each photo cropped to a circle, the name and title, and
 * certificate and hobby sections that appear only when they have text. getView fills a recycled or
 * new row through its view holder. It also records for each position whether the row has both
 * sections, which the list's click handler reads through isExpandable before letting a tap open
 * the extended section. getCroppedBitmap turns photo bytes into the circular image and falls back
 * to getCroppedPlaceHolder, which masks a bundled default picture the same way, when decoding or
 * drawing fails.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class ClubTrainersAdapter extends ArrayAdapter<TrainerBioWithPhoto>{

    private ArrayList<TrainerBioWithPhoto> trainers;
    private Context mContext;
    /**
     * One flag per trainer, sized once from the list at construction; entries stay false until
     * getView binds that position.
     */
    private boolean[] isExpandable;

    public ClubTrainersAdapter(Context context, ArrayList<TrainerBioWithPhoto> bios) {
        super(context, R.layout.search_fragment_traineritem, bios);
        this.mContext = context;
        this.trainers = bios;
        this.isExpandable = new boolean[trainers.size()];
    }
    /**
     * Holds the row's child views so a recycled row is rebound without repeating findViewById; it
     * is stored as the row's tag.
     */
    static class ViewHolder
    {
        ImageView image;
        TextView trainerName;
        TextView trainerTitle;
        LinearLayout extendBio;
        TextView certHeader;
        TextView certText;
        TextView bioHeader;
        TextView bioText;
        TextView bioPresent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder holder;
        // A non-null convertView was inflated by this adapter and already carries its holder in
        // the tag.
        if (convertView != null){
            rowView=convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        else
        {
            LayoutInflater inflater =(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView=inflater.inflate(R.layout.search_fragment_traineritem, parent,false);
            holder = new ViewHolder();
            holder.image = (ImageView)rowView.findViewById(R.id.imageView_trainerPicture);
            holder.trainerName = (TextView)rowView.findViewById(R.id.textView_trainerName);
            holder.trainerTitle = (TextView)rowView.findViewById(R.id.textView_trainerTitle);
            holder.extendBio = (LinearLayout)rowView.findViewById(R.id.linearLayout_extendBio);
            holder.certHeader = (TextView)rowView.findViewById(R.id.textView_certHeader);
            holder.certText = (TextView)rowView.findViewById(R.id.textView_certText);
            holder.bioHeader = (TextView)rowView.findViewById(R.id.textView_bioHeader);
            holder.bioText = (TextView)rowView.findViewById(R.id.textView_bioText);
            holder.bioPresent = (TextView)rowView.findViewById(R.id.textView_trainerBioPresent);
            rowView.setTag(holder);
        }

        TrainerBioWithPhoto trainer = trainers.get(position);

        // Rows are recycled, so every branch sets the image explicitly; otherwise a previous
        // trainer's photo would remain.
        if (trainer.Photo!=null){
            holder.image.setImageBitmap(getCroppedBitmap(trainer.Photo));
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        else{
            holder.image.setImageBitmap(getCroppedPlaceHolder());
        }

        holder.trainerName.setText(trainer.Name);
        holder.trainerTitle.setText(trainer.Title);

        // Certificates and Hobbies are read with length(), so each bio must supply both as
        // non-null strings, empty when absent.
        if (trainer.Certificates.length()>0){
            holder.certText.setText(trainer.Certificates);
            holder.certHeader.setVisibility(View.VISIBLE);
            holder.certText.setVisibility(View.VISIBLE);
        }
        else{
            holder.certHeader.setVisibility(View.GONE);
            holder.certText.setVisibility(View.GONE);
        }

        if (trainer.Hobbies.length()>0){
            holder.bioText.setText(trainer.Hobbies);
            holder.bioHeader.setVisibility(View.VISIBLE);
            holder.bioText.setVisibility(View.VISIBLE);
        }
        else{
            holder.bioHeader.setVisibility(View.GONE);
            holder.bioText.setVisibility(View.GONE);
        }

        // A row is expandable only when both sections have text. In either case the extended
        // layout is forced to GONE, so a recycled row that was expanded does not stay open.
        if (trainer.Hobbies.length()>0 && trainer.Certificates.length()>0)
        {
            isExpandable[position] = true;
            holder.bioPresent.setVisibility(View.VISIBLE);
            holder.extendBio.setVisibility(View.GONE);
        }
        else
        {
            isExpandable[position] = false;
            holder.bioPresent.setVisibility(View.GONE);
            holder.extendBio.setVisibility(View.GONE);
        }

        return rowView;
    }

    /**
     * Valid for positions 0 to size-1 that getView has already bound; rows tapped on screen have
     * always been bound.
     */
    public boolean isExpandable(int position){
        return isExpandable[position];
    }

    /**
     * Decodes the photo bytes, crops their centred square, scales it to 80dp on each side and
     * masks it to a circle. At density 2.0 the target is 160x160 px, and a 300x200 photo gives a
     * 200x200 square taken from x=50, y=0, which is scaled to 160x160. Smaller photos are scaled
     * up to the same size. A failed decode or any exception while drawing returns the placeholder
     * instead.
     */
    public Bitmap getCroppedBitmap(byte[] photo) {
        Bitmap output;
        Bitmap bitmap = BitmapFactory.decodeByteArray(photo , 0, photo.length);
        if (bitmap!=null)
        {
            try{
                int iHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, mContext.getResources().getDisplayMetrics());
                int iWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, mContext.getResources().getDisplayMetrics());

                // check if it is necessary to scale the original
                if ((bitmap.getHeight() > iHeight) || (bitmap.getWidth() > iWidth)){
                    float fScale;
                    // Both sides start at 80dp and so are equal; the else branch then runs with
                    // fScale 1.0 and leaves the size unchanged.
                    if (iWidth > iHeight) {
                        fScale = ((float) iHeight) / iWidth;
                        iHeight = (int)(iWidth * fScale);
                    }
                    else {
                        fScale = ((float) iWidth) / iHeight;
                        iWidth = (int)(iWidth * fScale);
                    }
                }

                // take the centred square of the original so the photo keeps its proportions
                int iSide = Math.min(bitmap.getWidth(), bitmap.getHeight());
                Bitmap aSquare = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - iSide) / 2, (bitmap.getHeight() - iSide) / 2, iSide, iSide);
                // Each intermediate bitmap is recycled once a new object replaces it; createBitmap
                // may return its source unchanged, so identity is checked before recycling.
                if (aSquare != bitmap) bitmap.recycle();

                // and make a scaled copy of the original (removing the original from memory)
                Bitmap aOrigScaled = Bitmap.createScaledBitmap(aSquare, iWidth, iHeight, true);
                if (aOrigScaled != aSquare) aSquare.recycle();

                // create the output-bitmap
                output = Bitmap.createBitmap(aOrigScaled.getWidth(), aOrigScaled.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);

                final int aColor = 0xff424242;
                final Paint aPaint = new Paint();
                final Rect aRect = new Rect(0, 0, aOrigScaled.getWidth(), aOrigScaled.getHeight());

                aPaint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                aPaint.setColor(aColor);
                // The circle is drawn opaque first; under SRC_IN the photo is then kept only where
                // the circle has pixels, so the circle's colour never shows and the corners stay
                // transparent.
                canvas.drawCircle(aOrigScaled.getWidth()/2, aOrigScaled.getHeight()/2, aOrigScaled.getWidth()/2, aPaint);
                aPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(aOrigScaled, aRect, aRect, aPaint);
            }
            catch(Exception ex)
            {
                output = getCroppedPlaceHolder();
            }
        }
        else
        {
            output = getCroppedPlaceHolder();
        }
        return output;
    }

    /**
     * Builds the fallback image at the drawable's own pixel size and masks it to a circle the same
     * way as getCroppedBitmap, without cropping or scaling; a null source rectangle draws the
     * whole bitmap.
     */
    public Bitmap getCroppedPlaceHolder(){
        Bitmap output;
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.non_profile);

            // create the output-bitmap
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int aColor = 0xffff0000;
            final Paint aPaint = new Paint();
            final Rect aRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

            aPaint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            aPaint.setColor(aColor);
            canvas.drawCircle(bitmap.getWidth()/2, bitmap.getHeight()/2, bitmap.getWidth()/2, aPaint);
            aPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, null, aRect, aPaint);
        return output;
    }

}
