/*
 * Fills a list whose rows are either a training video or a subcategory, and runs each row's
 * actions: play, download, cancel, delete, rate and open a category. Download state comes from two
 * sources that getView checks together. The first is a map of video ID to row position, stored
 * through Util under PTVIDEO_DOWNLOADINGVIDEOID, reloaded before each use and changed by
 * DownloadVideo and RemoveObject. The second is the files under filesDir/PTVIDEOS: VideoID names a
 * finished file and tmp_ plus VideoID names a partial one. After a download is started, cancelled
 * or deleted, StartNewActivity relaunches the list activity so every row is bound again. The
 * rating dialog keeps its stars and chosen count in adapter fields, so only the most recently
 * built dialog is repainted by ImageClick.
 */
package com.garrorex.garrorex.ptvideos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.app.PTVideo;
import com.garrorex.app.PTVideoAndCategory;
import com.garrorex.app.PTVideoCategory;
import com.garrorex.app.TrackingLib;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;
import com.garrorex.services.DownloadPTVideoFileService;
import com.garrorex.services.ServiceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each item is a PTVideoAndCategory. A non-null Category makes a category row, and otherwise the
 * row reads Video, so Video must be set whenever Category is null.
 */
public class PTVideolistAdapter extends ArrayAdapter<PTVideoAndCategory> {

    /**
     * Views of the rating dialog last built by showRatingDialog. ImageClick repaints these fields,
     * so building a new dialog replaces the previous dialog's references.
     */
    ImageView  imgThumbnail, imgRatingStar1, imgRatingStar2, imgRatingStar3, imgRatingStar4, imgRatingStar5;
    /**
     * Star count picked in the rating dialog. It is reset to 0 each time the dialog opens, and
     * Submit sends it only when it is above 0.
     */
    private int rating;
    /**
     * Sent as STUDIOZONEFLAG with every list activity this adapter opens, so it must be set before
     * rows are clicked to take effect.
     */
    public boolean isStudioZone = false;
    TrackingLib trackingLib;
    /**
     * List read by getCount, getItem, getView and every click listener; setData replaces it.
     */
    private ArrayList<PTVideoAndCategory> videos;
    private Context context;
    Lib lib;
    Util util;
    CustomerBasic cust;
    /**
     * Video ID to list position for downloads that have been started. It is kept in storage and
     * reloaded before each read, so a change saved since the last read is seen.
     */
    HashMap<Integer, Integer> DownloadVideos;
    boolean IsDownloading ;
    /**
     * Category shown by this list; StartNewActivity reopens the list activity with it.
     */
    int CategoryID;

    /**
     * Loads the stored download map and the CustomerBasic object. When no map is stored yet, an
     * empty one is created and saved at once, so later loads in getView, DownloadVideo and
     * RemoveObject find a map instead of null.
     */
    public PTVideolistAdapter(Context _context, ArrayList<PTVideoAndCategory> plv, int _categoryId) {
        super(_context, R.layout.v_ptvideolist_row_item, plv);
        videos = plv;
        context = _context;
        lib = new Lib();
        util = new Util();
        IsDownloading = false;
        CategoryID = _categoryId;
        trackingLib = new TrackingLib();
        DownloadVideos = (HashMap<Integer, Integer>) util.LoadObject(context, "PTVIDEO_DOWNLOADINGVIDEOID");
        if(DownloadVideos == null)
        {
            DownloadVideos = new HashMap<Integer,Integer>();
            util.SaveObject(context, "PTVIDEO_DOWNLOADINGVIDEOID", DownloadVideos);
        }
        rating=0;
        cust = (CustomerBasic)util.LoadObject(context, "CustomerBasic");
    }

    /**
     * Swaps in a new list and asks the list view to redraw. Positions already stored in row tags
     * and holders then index into the new list.
     */
    public void setData(ArrayList<PTVideoAndCategory> pvl) {
        videos = pvl;
        notifyDataSetChanged();
    }

    public int getCategoryID() {
        return CategoryID;
    }

    public PTVideoAndCategory getClass(int index) {
        return videos.get(index);
    }

    /**
     * Counted from videos, so a list passed to setData changes how many rows are drawn.
     */
    public int getCount() {
        return videos.size();
    }

    public PTVideoAndCategory getItem(int index) {
        return videos.get(index);
    }

    /**
     * Holds a row's child views in the row's tag so a recycled row skips findViewById. position
     * and ID are rewritten on each bind and read back by the click listeners, so a reused row acts
     * on its current item.
     */
    public static class ViewHolder {
        /* available for all rows */
        TextView Name, Duration, textview_vsize, textview_catname, textview_catdescription, textview_progress, textview_vid ;
        ImageView ThumbNailImage, imageview_download, imageview_detail, imgRatingStar1, imgRatingStar2, imgRatingStar3, imgRatingStar4, imgRatingStar5 ;
        ProgressBar progressBar_download;
        FrameLayout framelayout_progress;
        boolean IsDownloading;
        LinearLayout linearlayout_subcategory;
        LinearLayout llRatings, llVideoRatings, relativeLayout_Video;
        /**
         * The layout's own colors for the category name. They are restored on every bind before
         * any custom color is applied, so a recycled row doesn't keep another category's color.
         */
        ColorStateList catNameColors;
        int ID;
        int position;

    }

    /**
     * Binds one row. It reuses the holder of a recycled view, or inflates the layout and fills a
     * new holder. It then shows either the video block or the category block and sets fresh
     * listeners that read positions from tags.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        PTVideoAndCategory pv = videos.get(position);
        // Reloaded on each bind so a download started or cancelled since the last draw changes
        // this row's progress state.
        DownloadVideos = (HashMap<Integer, Integer>) util.LoadObject(context, "PTVIDEO_DOWNLOADINGVIDEOID");
        ViewHolder hld;
        if (convertView != null)
            hld = (ViewHolder) convertView.getTag();
        else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.v_ptvideolist_row_item, parent, false);
            hld = new ViewHolder();
            hld.Name =(TextView)convertView.findViewById(R.id.textview_name);
            hld.Duration =(TextView)convertView.findViewById(R.id.textview_duration);
            hld.ThumbNailImage =(ImageView)convertView.findViewById(R.id.imgThumbnail);
            hld.imageview_detail =(ImageView)convertView.findViewById(R.id.imageview_detail);
            hld.imageview_download = (ImageView)convertView.findViewById(R.id.imageview_download);
            hld.relativeLayout_Video = (LinearLayout)convertView.findViewById(R.id.relativeLayout_Video);
            hld.textview_vsize = (TextView)convertView.findViewById(R.id.textview_vsize);
            hld.linearlayout_subcategory = (LinearLayout)convertView.findViewById(R.id.linearlayout_subcategory);
            hld.textview_catname = (TextView)convertView.findViewById(R.id.textview_catname);
            hld.catNameColors = hld.textview_catname.getTextColors();
            hld.textview_catdescription =(TextView)convertView.findViewById(R.id.textview_catdescription);
            hld.progressBar_download  =(ProgressBar)convertView.findViewById(R.id.progressBar_download);
            hld.framelayout_progress  =(FrameLayout)convertView.findViewById(R.id.framelayout_progress);
            hld.textview_progress  =(TextView)convertView.findViewById(R.id.textview_progress);
            hld.position = position;
            // Turns the bar around its vertical axis, which mirrors it left to right.
            hld.progressBar_download.setRotationY(180);
            hld.textview_vid=(TextView)convertView.findViewById(R.id.textview_vid);
            hld.llVideoRatings = (LinearLayout)convertView.findViewById(R.id.llVideoRatings);
            hld.llRatings = (LinearLayout)convertView.findViewById(R.id.llRatings);
            hld.imgRatingStar1 = (ImageView) convertView.findViewById(R.id.imgRatingStar1);
            hld.imgRatingStar2 = (ImageView) convertView.findViewById(R.id.imgRatingStar2);
            hld.imgRatingStar3 = (ImageView) convertView.findViewById(R.id.imgRatingStar3);
            hld.imgRatingStar4 = (ImageView) convertView.findViewById(R.id.imgRatingStar4);
            hld.imgRatingStar5 = (ImageView) convertView.findViewById(R.id.imgRatingStar5);
        }
        convertView.setTag(hld);
        // A null Category means a video row: the category block is hidden and the video fields are
        // filled.
        if(pv.Category == null)
        {
            hld.llVideoRatings.setVisibility(View.VISIBLE);
            hld.relativeLayout_Video.setVisibility(View.VISIBLE);
            hld.linearlayout_subcategory.setVisibility(View.GONE);
            hld.Name.setText(pv.Video.Name);
            hld.Duration.setText(pv.Video.Duration);
            // Sizes are bytes divided by 1,000,000 and truncated by formatSize. For example,
            // 2,500,000 bytes reads as 2 MB(HD).
            hld.textview_vsize.setText(formatSize(pv.Video.HDVideoSize) + " MB(HD)\n" + formatSize(pv.Video.SDVideoSize)+ " MB(SD)");
            hld.textview_progress.setText("0%");
            hld.textview_vid.setText(String.valueOf(pv.Video.ID));

            // A video counts as downloading while its ID is in the stored map and no finished file
            // exists. In that case the progress frame replaces the download icon. Once the file
            // exists the icon comes back, even if the ID is still in the map.
            if(DownloadVideos!=null && IsDownloaded(pv.Video) == false && DownloadVideos.containsKey(pv.Video.ID) == true)
            {
                hld.progressBar_download.setVisibility(View.VISIBLE);
                hld.framelayout_progress.setVisibility(View.VISIBLE);
                hld.imageview_download.setVisibility(View.GONE);
            }
            else
            {
                hld.progressBar_download.setVisibility(View.GONE);
                hld.framelayout_progress.setVisibility(View.GONE);
                hld.imageview_download.setVisibility(View.VISIBLE);
            }
            // One icon serves both actions: delete for a saved file, download otherwise. The
            // content description follows the action so screen readers name the right one.
            if(IsDownloaded(pv.Video))
            {
                hld.imageview_download.setImageDrawable(context.getResources().getDrawable(R.drawable.delete_icon));
                hld.imageview_download.setContentDescription("delete video");
            }
            else
            {
                hld.imageview_download.setImageDrawable(context.getResources().getDrawable(R.drawable.download_icon));
                hld.imageview_download.setContentDescription("download video");
            }

            hld.position = position;
            // The holder goes on the icon so the click reads the holder's current position rather
            // than the position of the first bind.
            hld.imageview_download.setTag(hld);
            hld.ID = pv.Video.ID;
            hld.imageview_download.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ViewHolder hld = (ViewHolder) v.getTag();
                    int position = hld.position;
                    PTVideoAndCategory pvc = videos.get(position);

                    // A saved file leads to the delete prompt. Otherwise a download needs a
                    // connection, and a ConnectionState of -1 is treated as offline and only shows
                    // a toast.
                    if(IsDownloaded(pvc.Video))
                        ConfirmDelete(pvc, hld.imageview_download);
                    else if (com.garrorex.lib.Lib.ConnectionState()!= -1)
                    {
                        SelectVideoQuality(hld);
                    }
                    else {
                        Toast.makeText(context, "Internet Connection not available. Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // A thumbnail tap plays the video at this position, from the saved file if there is
            // one, or else by streaming.
            hld.ThumbNailImage.setTag(position);
            hld.ThumbNailImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int position = (int)v.getTag();
                    PTVideoAndCategory pvc = videos.get(position);
                    PlayVideo(pvc.Video);
                }
            });

            hld.imageview_detail.setTag(hld);
            hld.imageview_detail.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ViewHolder hld = (ViewHolder) v.getTag();
                    int position = hld.position;
                    // Opens the detail screen with the video's ID and the row position as extras.
                    Intent myIntent = new Intent(context, PTVideoInfoActivity.class);
                    myIntent.putExtra("VideoID", pv.Video.ID);
                    myIntent.putExtra("PTVIDEO_POSITION", hld.position);
                    myIntent.putExtra("PTVIDEO_POSITION", position);
                    context.startActivity(myIntent);

                }
            });

            // The default image is set first, so a recycled row whose video has no thumbnail bytes
            // doesn't keep the previous video's picture.
            hld.ThumbNailImage.setImageResource(R.drawable.personal_training_small);
            if (pv.Video.Thumbnail != null && pv.Video.Thumbnail.length > 0) {

                // Thumbnail holds Base64 text as bytes. The decoded bytes go to BitmapFactory,
                // which returns null for data it can't read, and that clears the image view.
                byte[] encodeByte = Base64.decode(pv.Video.Thumbnail,Base64.DEFAULT);
                if (encodeByte.length > 0  ) {
                    Bitmap bmp = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                    hld.ThumbNailImage.setImageBitmap(bmp);
                }
            }

            // A tap on the progress frame asks whether to cancel this download.
            hld.framelayout_progress.setTag(position);
            hld.framelayout_progress.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int position = (int)v.getTag();
                    PTVideoAndCategory pvc = videos.get(position);
                    ConfirmStopDownloading(pvc);

                }
            });

            hld.llVideoRatings.setTag(position);
            hld.llVideoRatings.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int position = (int)v.getTag();
                    PTVideoAndCategory pvc = videos.get(position);
                    // Any exception while building the rating dialog is swallowed, so the list
                    // stays as it was.
                    try
                    {
                        showRatingDialog(pvc.Video);
                    }catch(Exception e)
                    {
                    }


                }
            });

            // Zero hides the stars. Stars 2 to 5 start off, since the row may be recycled, and each
            // threshold lights one more star, so a rating of 3 lights stars 1 to 3. The label always
            // goes on the first star, and the highest threshold reached decides it, so a rating of 4
            // ends as "Rating 4 out of 5".
            if(pv.Video.Rating == 0)
                hld.llRatings.setVisibility(View.GONE);
            else{
                hld.llRatings.setVisibility(View.VISIBLE);
                hld.imgRatingStar2.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_star_off_big));
                hld.imgRatingStar3.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_star_off_big));
                hld.imgRatingStar4.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_star_off_big));
                hld.imgRatingStar5.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_star_off_big));
                if(pv.Video.Rating > 0)
                {
                    hld.imgRatingStar1.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_star_on));
                    hld.imgRatingStar1.setContentDescription("Rating 1 out of 5");

                }
                if(pv.Video.Rating > 1)
                {
                    hld.imgRatingStar2.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_star_on));
                    hld.imgRatingStar1.setContentDescription("Rating 2 out of 5");

                }
                if(pv.Video.Rating > 2)
                {
                    hld.imgRatingStar3.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_star_on));
                    hld.imgRatingStar1.setContentDescription("Rating 3 out of 5");

                }
                if(pv.Video.Rating > 3)
                {
                    hld.imgRatingStar4.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_star_on));
                    hld.imgRatingStar1.setContentDescription("Rating 4 out of 5");

                }
                if(pv.Video.Rating > 4)
                {
                    hld.imgRatingStar5.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_star_on));
                    hld.imgRatingStar1.setContentDescription("Rating 5 out of 5");

                }
            }

        }
        else
        {
            // Category row: the video block and ratings are hidden, and the name, optional color
            // and description are shown.
            hld.llVideoRatings.setVisibility(View.GONE);
            hld.relativeLayout_Video.setVisibility(View.GONE);
            hld.linearlayout_subcategory.setVisibility(View.VISIBLE);
            hld.textview_catname.setText(pv.Category.CategoryName);
            String textColor = pv.Category.TextColor;
            hld.textview_catname.setTextColor(hld.catNameColors);
            // TextColor is hex without the '#'; for example, "FF0000" becomes #FF0000, red. A
            // value that parseColor rejects throws, the exception is ignored, and the restored
            // default colors stay.
            if(textColor != null && !textColor.isEmpty())
            {
                try
                {
                    hld.textview_catname.setTextColor(Color.parseColor("#" + textColor));
                }
                catch(Exception e)
                {}
            }
            hld.textview_catdescription.setText(pv.Category.Description);
            hld.linearlayout_subcategory.setTag(position);
            hld.linearlayout_subcategory.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int position = (int)v.getTag();

                    // Opening a category records the tracking event category_ plus its ID. It then
                    // starts another list activity for that category, carrying the studio-zone
                    // flag.
                    PTVideoCategory ptc = videos.get(position).Category;
                    trackingLib.UserTrack(context, "category_" + String.valueOf(ptc.CategoryID));
                    Intent myIntent = new Intent(context, PTVideoListActivity.class);
                    myIntent.putExtra("CategoryID", ptc.CategoryID);
                    myIntent.putExtra("STUDIOZONEFLAG",isStudioZone);
                    context.startActivity(myIntent);
                }
            });
        }

        return convertView;
    }

    /**
     * Shows a dialog with five stars and the video's thumbnail. Each star tap sets rating to that
     * star's number and repaints through ImageClick. Submit sends the video ID and rating through
     * Lib.RecordVideoRating, and Cancel only dismisses.
     */
    public void showRatingDialog(PTVideo vid){
        // Reset so a count left from an earlier dialog isn't submitted from this one.
        rating = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Rate This Video");

        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the builder hosts the view through setView.
        View dialogLayout = inflater.inflate(R.layout.video_rating_dialog, null);

        // Stored in fields rather than locals because ImageClick, called from the star listeners,
        // repaints them.
        imgRatingStar1 = (ImageView) dialogLayout.findViewById(R.id.imgRatingStar1);
        imgRatingStar2 = (ImageView) dialogLayout.findViewById(R.id.imgRatingStar2);
        imgRatingStar3 = (ImageView) dialogLayout.findViewById(R.id.imgRatingStar3);
        imgRatingStar4 = (ImageView) dialogLayout.findViewById(R.id.imgRatingStar4);
        imgRatingStar5 = (ImageView) dialogLayout.findViewById(R.id.imgRatingStar5);
        imgThumbnail = (ImageView) dialogLayout.findViewById(R.id.imgThumbnail);

        // Same Base64 decode as the list row. With no thumbnail bytes, the image keeps whatever
        // the dialog layout sets.
        if (vid.Thumbnail != null && vid.Thumbnail.length > 0) {

            byte[] encodeByte = Base64.decode(vid.Thumbnail, Base64.DEFAULT);
            if (encodeByte.length > 0) {
                Bitmap bmp = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                imgThumbnail.setImageBitmap(bmp);
            }
        }

        imgRatingStar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 1;
                ImageClick();
            }
        });
        imgRatingStar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 2;
                ImageClick();
            }
        });
        imgRatingStar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 3;
                ImageClick();
            }
        });
        imgRatingStar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 4;
                ImageClick();
            }
        });
        imgRatingStar5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 5;
                ImageClick();
            }
        });

        builder.setView(dialogLayout);
        builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try
                {
                    // Zero means no star was tapped, so nothing is sent. An exception from the
                    // rating call is dropped and the dialog still closes.
                    if(rating > 0 )
                        new Lib().RecordVideoRating(vid.ID,rating);
                }
                catch(Exception e)
                {
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Lights stars 1 through rating and turns the rest off. For example, tapping star 3 after star
     * 5 switches 4 and 5 back off. A value outside 1 to 5 leaves the stars unchanged.
     */
    private void ImageClick() {
        if(rating > 0) {
            switch (rating) {
                case 1:
                    imgRatingStar1.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.rating_star_on_big));
                    imgRatingStar2.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.rating_star_off_big));
                    imgRatingStar3.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.rating_star_off_big));
                    imgRatingStar4.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.rating_star_off_big));
                    imgRatingStar5.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.rating_star_off_big));
                    break;
                case 2:
                    imgRatingStar1.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.rating_star_on_big));
                    imgRatingStar2.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.rating_star_on_big));
                    imgRatingStar3.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.rating_star_off_big));
                    imgRatingStar4.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.rating_star_off_big));
                    imgRatingStar5.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.rating_star_off_big));
                    break;
                case 3:
                    imgRatingStar1.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.rating_star_on_big));
                    imgRatingStar2.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.rating_star_on_big));
                    imgRatingStar3.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.rating_star_on_big));
                    imgRatingStar4.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.rating_star_off_big));
                    imgRatingStar5.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.rating_star_off_big));
                    break;
                case 4:
                    imgRatingStar1.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.rating_star_on_big));
                    imgRatingStar2.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.rating_star_on_big));
                    imgRatingStar3.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.rating_star_on_big));
                    imgRatingStar4.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.rating_star_on_big));
                    imgRatingStar5.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.rating_star_off_big));
                    break;
                case 5:
                    imgRatingStar1.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.rating_star_on_big));
                    imgRatingStar2.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.rating_star_on_big));
                    imgRatingStar3.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.rating_star_on_big));
                    imgRatingStar4.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.rating_star_on_big));
                    imgRatingStar5.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.rating_star_on_big));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds the video's ID and row position to the stored map and saves it. It then asks
     * ServiceUtil to start the download service with the ID, position and "HD" or "SD", and
     * records a download_ event. The map is saved before the service call so the next bind shows
     * the progress frame. Any exception, including a null map from storage, is swallowed and the
     * later steps are skipped.
     */
    void DownloadVideo(String VideoQuality, ViewHolder hld )
    {
        try
        {
            PTVideoAndCategory pv = videos.get(hld.position);
            PTVideo pvc = pv.Video;
            DownloadVideos = (HashMap<Integer, Integer>) util.LoadObject(context, "PTVIDEO_DOWNLOADINGVIDEOID");
            DownloadVideos.put(pvc.ID, hld.position);
            util.SaveObject(context,"PTVIDEO_DOWNLOADINGVIDEOID",DownloadVideos);
            ServiceUtil.DownloadPTVideoFileService(true, pvc.ID, hld.position, VideoQuality);
            trackingLib.UserTrack(context, "download_" + String.valueOf(pvc.ID));



        }
        catch(Exception e)
        {

        }
    }

    /**
     * Integer division truncates, so 999,999 bytes gives "0" and 1,999,999 gives "1".
     */
    private String formatSize(long size) {
        long size2 = size / 1000000;
        return String.valueOf(size2);
    }

    /**
     * Yes deletes the saved file, records a delete_ event and reopens the list so the row shows
     * the download icon again. No only closes the dialog.
     */
    private void ConfirmDelete(final PTVideoAndCategory vid, final ImageView image) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete Video");
        builder.setMessage(context.getResources().getString(R.string.DeleteVideo_prompt));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteVideo(vid, image);
                dialog.dismiss();
                trackingLib.UserTrack(context, "delete_" + String.valueOf(vid.Video.ID));
                StartNewActivity();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

            }
        });
        builder.show();

    }

    /**
     * Yes cancels the download in DownloadPTVideoFileService by VideoID, then clears the partial
     * file and the map entry, then reopens the list. VideoID names the file and the service
     * download, while the numeric ID is the map key.
     */
    private void ConfirmStopDownloading(final PTVideoAndCategory vid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Stop Downloading");
        builder.setMessage(context.getResources().getString(R.string.StopDownload_prompt));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DownloadPTVideoFileService.cancelDownload(vid.Video.VideoID);
                StopDownloading(vid.Video.ID, vid.Video.VideoID);
                dialog.dismiss();
                StartNewActivity();

            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

            }
        });
        builder.show();

    }

    /**
     * Removes filesDir/PTVIDEOS/VideoID, the same path IsDownloaded checks. A missing file or any
     * failure is ignored.
     */
    private void deleteVideo(PTVideoAndCategory vid, ImageView image) {
        try {
            String path = context.getFilesDir().getPath();
            String savedFilePath = path + "/PTVIDEOS";
            String fileName = vid.Video.VideoID;
            File file = new File(savedFilePath, fileName);
            if(file.exists() == true){
                file.delete();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * A finished download is a file named by VideoID in filesDir/PTVIDEOS. Its presence alone
     * decides, so the row icon, the progress state and PlayVideo all follow the same check.
     */
    private boolean IsDownloaded(PTVideo vid)
    {
        String savedFilePath = context.getFilesDir().getPath() + "/PTVIDEOS";
        String fileName = vid.VideoID;
        File file = new File(savedFilePath, fileName);
        if(file.exists() == true){
            return true;
        }

        return false;
    }


    /**
     * A partial download uses the name tmp_ plus VideoID in the same folder.
     */
    private boolean IsDownloading(PTVideo vid)
    {
        String savedFilePath = context.getFilesDir().getPath() + "/PTVIDEOS";
        String fileName = "tmp_" + vid.VideoID;

        File file = new File(savedFilePath, fileName);
        if(file.exists() == true){
            return true;
        }

        return false;
    }

    /**
     * Offers HD and SD with their sizes in whole MB and no item preselected. The list view's tag
     * holds the last tapped index. On Ok, index 0 gives "HD", 1 gives "SD", and with nothing
     * picked no download starts.
     */
    private void SelectVideoQuality(final ViewHolder hld)
    {
        PTVideoAndCategory pvc = videos.get(hld.position);
        PTVideo pv = pvc.Video;
        // Same truncating division as formatSize, so 1,500,000 bytes shows as 1 MB.
        CharSequence[] items = {"High Definition (" + String.valueOf(pv.HDVideoSize / 1000000) + " MB)",
                "Standard Definition (" + String.valueOf(pv.SDVideoSize / 1000000)+ " MB)"};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select Video Quality");


        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                // Remember the chosen item
                ((AlertDialog) dialog).getListView().setTag(new Integer(item));
            }
        });

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Integer selectedPosition = (Integer) ((AlertDialog) dialog).getListView().getTag();
                if (selectedPosition != null) {
                    String VideoQuality = selectedPosition == 0 ? "HD" : "SD";
                    DownloadVideo(VideoQuality, hld);
                    dialog.dismiss();
                    // The relaunch binds the rows again, so this row now shows its progress frame.
                    StartNewActivity();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();


    }

    /**
     * A saved file plays from its local path. Otherwise, when online, the SD link is streamed and
     * a stream_ event is recorded. Offline, a toast is shown and the empty link skips the player.
     */
    private void PlayVideo(PTVideo pvideo)
    {
        String videolink = "";
        if(IsDownloaded(pvideo) == true)  //for full sized video file
        {
            String savedFilePath = context.getFilesDir().getPath() + "/PTVIDEOS";
            videolink = savedFilePath + "/" + pvideo.VideoID;
        }
        else
        {
            if(com.garrorex.lib.Lib.ConnectionState() != -1) {
                videolink = pvideo.SDVideoLink;
                trackingLib.UserTrack(context, "stream_" + String.valueOf(pvideo.ID));
            }
            else {
                Toast.makeText(context, "Internet Connection not available. Please try again later.", Toast.LENGTH_SHORT).show();
                videolink = "";
            }
        }

        if (videolink.length() > 0) {
            Intent myIntent = new Intent(context, VideoPlayerActivity.class);
            // The thumbnail bytes are left out while the video is put into the Intent and sent,
            // which keeps the extra small. Intent extras pass through a size-limited binder transaction.
            byte[] thumbnail = pvideo.Thumbnail;
            pvideo.Thumbnail = null;
            // StreamLink stays set on the list's video object after this call.
            pvideo.StreamLink = videolink;
            myIntent.putExtra("VIDEOINFO", pvideo);
            context.startActivity(myIntent);
            // The bytes are put back after the activity starts, so the list row and the rating
            // dialog still have the picture.
            pvideo.Thumbnail = thumbnail;
        }
    }

    /**
     * Reopens the list activity for this CategoryID. FLAG_ACTIVITY_CLEAR_TOP finishes activities
     * above an existing instance, and FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context
     * that is not an activity. It runs after a download is started, cancelled or deleted.
     */
    private void StartNewActivity()
    {
        Intent myIntent = new Intent(context, PTVideoListActivity.class);
        myIntent.putExtra("CategoryID", CategoryID);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.putExtra("STUDIOZONEFLAG", isStudioZone);
        context.startActivity(myIntent);
    }

    /**
     * Clears both marks of a download: the tmp_ file by VideoID and the map entry by numeric ID.
     * Once both are gone, getView shows the download icon again.
     */
    private void StopDownloading(int Id, String VideoId)
    {
        DeleteFile(VideoId);
        RemoveObject(Id);
    }

    /**
     * Scans the folder for the name tmp_ plus VideoId and deletes any match. A missing folder or a
     * null listFiles result skips the loop, and the method returns true on every path, including
     * after an exception.
     */
    private boolean DeleteFile(String VideoId)
    {
        try
        {
            //Delete the tmp video file from the device
            String path = context.getFilesDir().getPath();
            String savedFilePath = path + "/PTVIDEOS";

            File sdir = new File(savedFilePath);
            if (sdir != null && sdir.exists())
            {
                File[] files = sdir.listFiles();

                for (int i = 0; files != null && i < files.length; i++)
                {
                    if(files[i].getName().equals("tmp_" + VideoId))
                        files[i].delete();
                }
            }
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Reloads the stored map, drops the ID and saves the map back; an absent ID leaves it
     * unchanged. It relies on a map having been stored, which the constructor ensures.
     */
    private void RemoveObject(int Id)
    {
        Util util = new Util();
        DownloadVideos = (HashMap<Integer, Integer>) util.LoadObject(context, "PTVIDEO_DOWNLOADINGVIDEOID");
        DownloadVideos.remove(Id);
        util.SaveObject(context,"PTVIDEO_DOWNLOADINGVIDEOID",DownloadVideos);

    }
}
