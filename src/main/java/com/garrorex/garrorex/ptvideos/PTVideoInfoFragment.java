/*
 * Shows one video's details from the local database and lets the user play it, download it in a
 * chosen quality, stop a running download, or delete the stored copy. Download state comes from
 * three sources: a persisted map from video ID to list position, whether the download service is
 * running, and whether the finished file or its "tmp_" partial exists under the app's PTVIDEOS
 * folder. onCreate reads the intent extras and loads the map. onCreateView binds views and click
 * handlers, and onResume registers the broadcast receiver, loads the video and refreshes the
 * icons. onPause unregisters the receiver, and broadcasts received in between drive the progress
 * text.
 */
package com.garrorex.garrorex.ptvideos;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.app.PTVideo;
import com.garrorex.app.PTVideoDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.services.DownloadPTVideoFileService;
import com.garrorex.services.ServiceUtil;

import java.io.File;
import java.util.HashMap;

public class PTVideoInfoFragment extends Fragment {

    /**
     * Loaded once from the database and kept across rotations because the instance is retained;
     * every action reads its ID, VideoID and sizes.
     */
    PTVideo video;
    ProgressBar progressBar_download;
    FrameLayout framelayout_progress;
    ImageView imageview_downloading, imageview_play, imgThumbnail;
    TextView textview_name, textview_description, textview_duration, textview_Size, textview_progress;
    int VideoID, position;
    private static boolean downloadstatus = true;
    DownloadReceiver downloadReceiver;
    private IntentFilter intentFilters;
    /**
     * Mirrors the persisted map of videos with a download in progress, keyed by video ID with the
     * list position as value; it is reloaded from storage before each check or removal.
     */
    HashMap<Integer, Integer> DownloadVideos;
    Util util;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps video set, so GetVideoDetail skips the database query after a
        // configuration change.
        setRetainInstance(true);

        // The int extra selects the database row, while downloads, the broadcast check and the
        // stored file use video.ID and video.VideoID.
        VideoID = getActivity().getIntent().getIntExtra("VideoID", 0);
        position = getActivity().getIntent().getIntExtra("PTVIDEO_POSITION", 0);

        intentFilters = new IntentFilter();
        // The receiver only hears the download service's completion/progress action, and only
        // while registered between onResume and onPause.
        intentFilters.addAction("com.garrorex.DownloadPTVideoFileService.intent.RECEIVER_DONE");
        intentFilters.addCategory(Intent.CATEGORY_DEFAULT);

        util = new Util();
        DownloadVideos = (HashMap<Integer, Integer>) util.LoadObject(getActivity(), "PTVIDEO_DOWNLOADINGVIDEOID");
        // Storing an empty map at once means later loads from this key find a map rather than
        // null.
        if (DownloadVideos == null) {
            DownloadVideos = new HashMap<Integer, Integer>();
            util.SaveObject(getActivity(), "PTVIDEO_DOWNLOADINGVIDEOID", DownloadVideos);
        }
    }

    /**
     * Tracks whether downloadReceiver is currently registered so onPause unregisters it only when
     * needed.
     */
    boolean registered;
    boolean IsDownloading;

    @Override
    public void onResume() {

        super.onResume();

        if (downloadReceiver == null)
            downloadReceiver = new DownloadReceiver();
        // Registration pairs with the unregister in onPause, which clears the flag, so each resume
        // normally registers once.
        if (!registered || IsDownloading) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(downloadReceiver, intentFilters);
            registered = true;
        }

        // The video must be loaded before UpdateUI, because UpdateUI reads its fields; if loading
        // fails, the resulting exception is swallowed there and the views keep their layout
        // defaults.
        GetVideoDetail();

        UpdateUI();

    }

    private void UpdateUI() {

        try {

            // Recomputes the IsDownloading field from storage and the service state before the
            // visibility switch below reads it.
            IsDownloading();

            if (IsDownloading) {
                progressBar_download.setVisibility(View.VISIBLE);
                framelayout_progress.setVisibility(View.VISIBLE);
                imageview_downloading.setVisibility(View.GONE);
            } else {
                progressBar_download.setVisibility(View.GONE);
                framelayout_progress.setVisibility(View.GONE);
                imageview_downloading.setVisibility(View.VISIBLE);
            }

            // A present final file means the same icon acts as delete rather than download,
            // matching the click handler in onCreateView.
            if (IsDownloaded(video)) {
                imageview_downloading.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.delete_icon));

                imageview_downloading.setContentDescription("delete video");
            } else {
                imageview_downloading.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.download_icon));

                imageview_downloading.setContentDescription("download video");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v_pt_video_info, container, false);

        imgThumbnail = (ImageView) view.findViewById(R.id.imgThumbnail);

        imageview_downloading = (ImageView) view.findViewById(R.id.imageview_downloading);
        textview_name = (TextView) view.findViewById(R.id.textview_name);
        textview_description = (TextView) view.findViewById(R.id.textview_description);
        textview_duration = (TextView) view.findViewById(R.id.textview_duration);
        textview_Size = (TextView) view.findViewById(R.id.textview_Size);
        progressBar_download = (ProgressBar) view.findViewById(R.id.progressBar_download);
        framelayout_progress = (FrameLayout) view.findViewById(R.id.framelayout_progress);
        textview_progress = (TextView) view.findViewById(R.id.textview_progress);
        imageview_play = (ImageView) view.findViewById(R.id.imageview_play);


        imageview_downloading.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (video != null) {
                    if (IsDownloaded(video)) {
                        ConfirmDelete();
                    } else {
                        // ConnectionState returning -1 is treated as offline; any other value lets
                        // the quality dialog open.
                        if (Lib.ConnectionState() != -1) {
                            SelectVideoQuality();
                        } else {
                            Toast.makeText(getActivity(), "Internet Connection not available. Please try again later.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        imageview_play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (video != null) {
                    PlayVideo();
                }
            }
        });

        // Mirrors the progress bar horizontally, so it fills in the opposite direction.
        progressBar_download.setRotationY(180);

        framelayout_progress.setTag(position);
        framelayout_progress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConfirmStopDownloading();
            }
        });

        return view;
    }

    /**
     * Sets IsDownloading true only when the final file is absent, the persisted map holds
     * video.ID, and the service reports running; a stale map entry with the service stopped
     * therefore reads as not downloading.
     */
    private void IsDownloading() {
        DownloadVideos = (HashMap<Integer, Integer>) util.LoadObject(getActivity(), "PTVIDEO_DOWNLOADINGVIDEOID");
        if (DownloadVideos != null) {
            if (!IsDownloaded(video)) {
                if (DownloadVideos.containsKey(video.ID) && DownloadPTVideoFileService.isRunning()) {
                    IsDownloading = true;
                } else {
                    IsDownloading = false;
                }
            } else {
                IsDownloading = false;
            }
        } else {
            IsDownloading = false;
        }
    }

    /**
     * A downloaded file is played from internal storage; otherwise the SD link is streamed when
     * online. When offline with no file, link stays empty and no activity starts.
     */
    private void PlayVideo() {

        String link = "";
        if (IsDownloaded(video)) {
            link = getActivity().getFilesDir().getPath() + "/PTVIDEOS/" + video.VideoID;
        } else {
            if (Lib.ConnectionState() != -1) {
                link = video.SDVideoLink;
            } else {
                Toast.makeText(getActivity(), "Internet Connection not available. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }

        if (link.length() > 0) {
            Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
            // The thumbnail is dropped to keep the intent extra small, then put back because this
            // instance is retained and later LoadData calls need it.
            byte[] thumbnail = video.Thumbnail;
            video.Thumbnail = null;
            // StreamLink stays set on the shared object after the launch; the next call overwrites
            // it.
            video.StreamLink = link;
            intent.putExtra("VIDEOINFO", video);
            getActivity().startActivity(intent);
            video.Thumbnail = thumbnail;
        }
    }

    /**
     * The argument is ignored; both figures come from the video's size fields using integer
     * division by 1000000, so sizes of 2,500,000 and 999,999 give "2 MB(HD), 0 MB(SD)".
     */
    private String formatSize(String filesize) {

        String videoSizeHD = String.valueOf(video.HDVideoSize / 1000000) + " MB(HD)";

        String videoSizeSD = String.valueOf(video.SDVideoSize / 1000000) + " MB(SD)";

        return videoSizeHD + ", " + videoSizeSD;
    }

    private void LoadData() {
        if (video != null) {
            textview_name.setText(video.Name);
            textview_description.setText(video.Description);
            textview_duration.setText(video.Duration);
            textview_Size.setText(formatSize(video.VideoID));

            if (video.Thumbnail != null) {
                // The stored thumbnail is Base64 text in bytes and is decoded twice: first to raw
                // image bytes, then to a Bitmap. The image view only becomes visible when a
                // thumbnail exists.
                byte[] imgBytes = Base64.decode(video.Thumbnail, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
                imgThumbnail.setImageBitmap(bitmap);
                imgThumbnail.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Queries the database only on the first call for this instance; later resumes just rebind the
     * cached video to the views.
     */
    private void GetVideoDetail() {

        try {
            if (video == null) {
                PTVideoDBOpenHelper db = new PTVideoDBOpenHelper(getActivity());
                video = db.getPTVideoInfo(VideoID);
            }

            LoadData();
        } catch (Exception e) {
        }
    }

    private void ConfirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Delete Video");
        builder.setMessage(getResources().getString(R.string.DeleteVideo_prompt));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteVideo();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        builder.show();

    }

    /**
     * The finished download is the file named by video.VideoID directly in filesDir/PTVIDEOS; the
     * partial download uses a "tmp_" prefix, so it does not count here.
     */
    private boolean IsDownloaded(PTVideo video) {
        String path = getActivity().getFilesDir().getPath() + "/PTVIDEOS";
        String filename = video.VideoID;
        File _File = new File(path, filename);
        if (_File.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes the stored file and then the video's database entry, and resets the icon to
     * download. Nothing happens when the file is already gone, and any exception is swallowed.
     */
    private void deleteVideo() {
        try {
            // Check if file already exist
            String path = getActivity().getFilesDir().getPath() + "/PTVIDEOS";
            String filename = video.VideoID;
            File _File = new File(path, filename);
            if (_File.exists()) {
                _File.delete();
                PTVideoDBOpenHelper db = new PTVideoDBOpenHelper(getActivity());
                db.DeleteVideo(video.ID);

                imageview_downloading.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.download_icon));

                imageview_downloading.setContentDescription("download video");
            }

        } catch (Exception e) {
        }
    }

    private void DownloadVideo(String quality) {
        try {
            if (Lib.ConnectionState() != -1) {
                // The flag and views are switched before the service call, so the progress UI
                // appears immediately, before the first broadcast arrives.
                IsDownloading = true;
                progressBar_download.setVisibility(View.VISIBLE);
                framelayout_progress.setVisibility(View.VISIBLE);
                imageview_downloading.setVisibility(View.GONE);
                ServiceUtil.DownloadPTVideoFileService(true, video.ID, position, quality);

            } else {
                Toast.makeText(getActivity(), "Internet Connection not available. Please try again later.", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        if (registered) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(downloadReceiver);
            registered = false;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Sizes in the labels use the same integer division as formatSize. Item 0 is HD and item 1 is
     * SD, which is the mapping the OK handler relies on.
     */
    private void SelectVideoQuality() {
        CharSequence[] items = {"High Definition (" + String.valueOf(video.HDVideoSize / 1000000) + " MB)", "Standard Definition (" + String.valueOf(video.SDVideoSize / 1000000) + " MB)"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Video Quality");

        // Passing -1 starts with nothing checked, so the tag stays null until the user picks a
        // row.
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                // Remember the chosen quality on the list view until OK is pressed
                ListView lw = ((AlertDialog) dialog).getListView();
                lw.setTag(item);
            }
        });
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

            ListView lw = ((AlertDialog) dialog).getListView();
            // If OK is pressed with no row chosen, item is null, no download starts, and the
            // dialog closes through the button's default dismissal.
            Integer item = (Integer) lw.getTag();

            if (item != null) {
                // The entry is recorded only once a quality has been chosen.
                DownloadVideos.put(video.ID, position);
                util.SaveObject(getActivity(), "PTVIDEO_DOWNLOADINGVIDEOID", DownloadVideos);

                String quality = "";
                if (item == 0) {
                    quality = "HD";
                } else {
                    quality = "SD";
                }

                // Resets text left over from a previous download so the overlay starts at 0% until
                // the first broadcast.
                textview_progress.setText("0%");
                DownloadVideo(quality);
                dialog.dismiss();
            }

            }
        });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    private void ConfirmStopDownloading() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Stop Downloading");
        builder.setMessage(getActivity().getResources().getString(R.string.StopDownload_prompt));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The service is asked to cancel first, then the partial file and map entry are
                // removed, so the UI returns to the download state with no stale entry left.
                DownloadPTVideoFileService.cancelDownload(video.VideoID);

                StopDownloading();

                dialog.dismiss();

                progressBar_download.setVisibility(View.GONE);
                framelayout_progress.setVisibility(View.GONE);
                imageview_downloading.setVisibility(View.VISIBLE);
                imageview_downloading.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.download_icon));

                imageview_downloading.setContentDescription("download video");
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        builder.show();

    }

    private void StopDownloading() {

        DeleteFile();

        RemoveObject();
    }


    /**
     * Scans PTVIDEOS for the exact name "tmp_" plus VideoID and deletes matches; the finished file
     * is left alone. It returns true in every case, including when the folder is missing or an
     * exception occurs.
     */
    private boolean DeleteFile() {
        try {
            String path = getActivity().getFilesDir().getPath() + "/PTVIDEOS";
            File directory = new File(path);
            if (directory.exists()) {
                File[] files = directory.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].getName().equals("tmp_" + video.VideoID)) {
                            files[i].delete();
                        }
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void RemoveObject() {
        Util util = new Util();
        // Reloads the map from storage before removing, so entries saved by other screens since
        // onCreate are kept when the map is written back.
        DownloadVideos = (HashMap<Integer, Integer>) util.LoadObject(getActivity(), "PTVIDEO_DOWNLOADINGVIDEOID");
        DownloadVideos.remove(video.ID);
        util.SaveObject(getActivity(), "PTVIDEO_DOWNLOADINGVIDEOID", DownloadVideos);
    }

    /**
     * Broadcasts carry the video's numeric ID and a progress string. Only those matching this
     * video.ID change the views, and any exception, such as a missing progress extra, is
     * swallowed.
     */
    public class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String DownloadProgress = intent.getStringExtra("PTVIDEO_DOWNLOADPROGRESS");
                int VideoID = intent.getIntExtra("VideoID", 0);

                if (VideoID == video.ID) {
                    // At "100%" the final file exists, so IsDownloading() computes false and the
                    // icon switches to delete; any other string only updates the progress text
                    // below.
                    if (DownloadProgress.equals("100%")) {

                        IsDownloading();

                        progressBar_download.setVisibility(View.GONE);
                        framelayout_progress.setVisibility(View.GONE);
                        imageview_downloading.setVisibility(View.VISIBLE);
                        imageview_downloading.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.delete_icon));

                        imageview_downloading.setContentDescription("delete video");
                    }
                    textview_progress.setText(DownloadProgress);
                }

            } catch (Exception e) {
            }
        }
    }

}
