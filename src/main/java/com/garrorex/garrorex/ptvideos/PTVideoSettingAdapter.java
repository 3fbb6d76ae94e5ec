/*
 * Lists the downloaded videos stored in the PTVIDEOS folder under the app's files directory. Each
 * row shows a video's name, duration, size on disk and a thumbnail decoded from Base64. Row
 * buttons open the player, open PTVideoInfoActivity, or ask before deleting. A confirmed delete
 * removes the file and the list item, then totals the folder again into a summary TextView shared
 * with PTVideoSettingFragment. Row positions live in view tags, so the listeners on recycled rows
 * find the item they show now.
 */
package com.garrorex.garrorex.ptvideos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.app.PTVideo;
import com.garrorex.app.TrackingLib;
import com.garrorex.garrorex.R;

import java.io.File;
import java.util.ArrayList;

public  class PTVideoSettingAdapter extends ArrayAdapter<PTVideo> {

    /**
     * This is the same list handed to the ArrayAdapter superclass, so items dropped through
     * remove() also disappear from it and from getCount().
     */
    private ArrayList<PTVideo> videos;
    private Context context;
    /**
     * The fragment owns this summary view; the adapter rewrites it with the new total after a
     * delete.
     */
    private TextView textview_summary;

    public PTVideoSettingAdapter(Context context, ArrayList<PTVideo> vids, TextView _startDate) {
        super(context, R.layout.v_ptvideolist_row_item, vids);


        this.videos = vids;
        this.context = context;

        this.textview_summary = _startDate;
    }

    public PTVideo getClass(int pos) {
        return videos.get(pos);
    }


    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public PTVideo getItem(int pos) {
        return videos.get(pos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PTVideo video = videos.get(position);
        View rowView;
        ViewHolder holder;
        // Recycled rows already carry their ViewHolder in the tag, so the findViewById lookups run
        // only when a row is inflated.
        if (convertView != null) {
            //get reusable view
            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();
        }//if
        else {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.v_ptvideosetting_row_item, parent, false);

            //set holder
            holder = new ViewHolder();
            holder.Name = (TextView) rowView.findViewById(R.id.textview_name);
            holder.Duration = (TextView) rowView.findViewById(R.id.textview_duration);
            holder.ThumbNailImage = (ImageView) rowView.findViewById(R.id.imgThumbnail);
            holder.imageview_delete = (ImageView) rowView.findViewById(R.id.imageview_delete);
            holder.imgPlayVideo = (ImageView) rowView.findViewById(R.id.imgPlayVideo);
            holder.textview_vsize = (TextView) rowView.findViewById(R.id.textview_vsize);
            holder.imageview_detail = (ImageView) rowView.findViewById(R.id.imageview_detail);

        }//else
//set tag for new/reused view
        rowView.setTag(holder);
        // Each clickable view is tagged again with the current position on every bind, because a
        // recycled row may have shown another item. The listeners read the tag at click time
        // rather than capturing a variable.
        holder.ThumbNailImage.setTag(position);
        holder.imgPlayVideo.setTag(position);
        holder.ThumbNailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = (Integer) view.getTag();
                PTVideo vid = videos.get(pos);
                PlayVideo(vid);
            }
        });
        holder.imgPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = (Integer) view.getTag();
                PTVideo vid = videos.get(pos);
                PlayVideo(vid);
            }
        });
        holder.imageview_delete.setTag(position);
        holder.imageview_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = (Integer) view.getTag();
                PTVideo vid = videos.get(pos);
                ConfirmDelete(vid);
            }
        });

        // The detail button is tagged with the whole holder instead of a bare position, so its
        // listener can pass both the position and the IsDownloading flag to PTVideoInfoActivity.
        holder.position = position;

        holder.imageview_detail.setTag(holder);
        holder.imageview_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewHolder tag = (ViewHolder) view.getTag();
                int pos = tag.position;
                PTVideo vid = videos.get(pos);
                Intent intent = new Intent(context, PTVideoInfoActivity.class);
                intent.putExtra("VideoID", vid.ID);
                intent.putExtra("PTVIDEO_ISDOWNLOADING", tag.IsDownloading);
                intent.putExtra("PTVIDEO_POSITION", pos);
                context.startActivity(intent);

            }
        });

        //set row data
        holder.Name.setText(video.Name);
        holder.Duration.setText(video.Duration);
        // The size comes from the file on disk, not from the record. Integer division by 1,000,000
        // truncates, so 1,500,000 bytes shows as "1 MB" and a missing file as "0 MB".
        long videoSize = GetFileSize(video.VideoID);
        holder.textview_vsize.setText(String.valueOf(videoSize / 1000000L) + " MB");
        // The Base64 thumbnail is decoded on every bind. Without one, the stock drawable is set,
        // so a recycled row does not keep another video's image.
        if (video.Thumbnail != null) {
            byte[] imageBytes = Base64.decode(video.Thumbnail, Base64.DEFAULT);
            Bitmap bm = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            holder.ThumbNailImage.setImageBitmap(bm);
        } else {
            holder.ThumbNailImage.setImageResource(R.drawable.personal_training_small);
        }

        return rowView;
    }//getView

    /**
     * Looks up the file named by VideoID in the PTVIDEOS folder and returns its length in bytes,
     * or 0 when it is absent or any exception occurs.
     */
    private long GetFileSize(String vid) {

        try {

            String filePath = context.getFilesDir().getPath() + "/PTVIDEOS";
            File file = new File(filePath, vid);
            if (file.exists()) {
                long length = file.length();
                return length;
            }
        } catch (Exception ex) {
            return 0;
        }
        return 0;
    }

    //Called when Delete Image is clicked
    private void ConfirmDelete(final PTVideo vid) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle("Delete Video");

        alertDialog.setMessage(context.getResources().getString(R.string.DeleteVideo_prompt));

        // Only the Yes button deletes; both buttons dismiss the dialog.
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteVideo(vid);
                dialog.dismiss();

            }
        });

        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();


    }

    /**
     * The file is deleted, the item removed and the total recomputed only when the file exists.
     * The delete_<ID> tracking event is sent either way, and any exception is swallowed.
     */
    private void deleteVideo(PTVideo vid) {
        try {
            String filePath = context.getFilesDir().getPath() + "/PTVIDEOS";
            String fileName = vid.VideoID;
            File file = new File(filePath, fileName);
            if (file.exists()) {

                file.delete();
                remove(vid);
                GetTotalSpace();
            }
            TrackingLib tracking = new TrackingLib();
            tracking.UserTrack(context, "delete_" + String.valueOf(vid.ID));

        } catch (Exception ex) {
        }

    }

    /**
     * Recomputes the total from the folder contents rather than subtracting the deleted size, then
     * redraws the list.
     */
    private void GetTotalSpace() {

        int totalSpace = getDownloadSpace();

        String spaceInfo = "Total space used by videos:\n<b>" + String.valueOf(totalSpace) + " MB</b>";
        textview_summary.setText(Html.fromHtml(spaceInfo, Html.FROM_HTML_MODE_COMPACT));

        notifyDataSetChanged();
    }

    /**
     * Caches a row's subviews; position and IsDownloading travel with them so the detail button's
     * tag can carry both.
     */
    public static class ViewHolder {


        TextView Name;
        TextView textview_vsize;
        TextView Duration;
        ImageView ThumbNailImage;
        ImageView imageview_delete;
        ImageView imageview_detail;
        ImageView imgPlayVideo;
        boolean IsDownloading;
        int position;
    }

    //Launches Video Player Activity.
    private void PlayVideo(PTVideo vid) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);

        String filePath = context.getFilesDir().getPath();
        String ptVideoDirectory = filePath + "/PTVIDEOS";
        // StreamLink is set to the local path, e.g. <filesDir>/PTVIDEOS/<VideoID>, which
        // VideoPlayerFragment takes as its playback url.
        vid.StreamLink = filePath + "/PTVIDEOS/" + vid.VideoID;
        // Clearing Thumbnail keeps the Base64 image out of the serialized extra. It is restored
        // on the PTVideo object held in the list once the activity has been started.
        byte[] thumbnail = vid.Thumbnail;
        vid.Thumbnail = null;

        //Create Intent.
        intent.putExtra("VIDEOINFO", vid);

        //Launch
        context.startActivity(intent);
        vid.Thumbnail = thumbnail;
    }

    //Returns Space Used by Downloads directory only.
    private int getDownloadSpace() {
        int s = 0;
        try {
            String filePath = context.getFilesDir().getPath() + "/PTVIDEOS";

            File ptVideos = new File(filePath);
            if (ptVideos.exists()) {
                File[] files = ptVideos.listFiles();
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    String filename = file.getName();

                    // Only the text after the last dot is stripped, and only when that dot is not
                    // the first character. "tmp_ab.mp4" becomes "tmp_ab" and is skipped, while
                    // ".mp4" stays whole and is counted.
                    int index = filename.lastIndexOf(".");
                    if (index > 0)
                        filename = filename.substring(0, index);

                    // If this is a video download file...
                    if (!filename.contains("tmp_")) {
                        long length = file.length();
                        s += (int) (length / 1000000);
                    }
                }
            }
            return s;
        } catch (Exception ex) {
        }

        return s;
    }


}
