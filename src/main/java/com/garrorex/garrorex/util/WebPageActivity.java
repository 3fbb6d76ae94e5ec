/*
 * Shows a web page or an HTML video frame in a WebView, and connects that page to the device
 * through file inputs, camera requests and special link schemes. onCreate reads the "url",
 * "framevideo" and "showHeader" extras. It hands Vimeo player links that are not HLS to
 * VideoPlayerActivity; other URLs get CustId and tr query parameters before they load.
 * MyWebViewClient routes links and drives the progress dialog, and MyChromeClient handles file
 * choosers and page permission requests. Both flows may first ask for a runtime permission with
 * tag 5 or 6 and resume in OnPermessionPromptResult. Picked or captured images return through
 * onActivityResult to the stored file callback.
 */
package com.garrorex.garrorex.util;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.App;
import com.BaseNonFragmentActivity;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.LafProgressDialog;
import com.garrorex.app.PTVideo;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.ptvideos.VideoPlayerActivity;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

// Implements the permission prompt callback used for camera access
public class WebPageActivity extends BaseNonFragmentActivity implements PermissionsPromptInterface {
    /**
     * URL to load. After onCreate it carries any appended CustId and tr parameters, and onPause
     * overwrites it with the WebView's current URL.
     */
    private String url;
    private WebView wv;
    private Context context;
    /**
     * When false, the toolbar is hidden once the layout is set.
     */
    private boolean showHeader=false;
    private BaseNonFragmentActivity base;
    String tag = "WebView";
    /**
     * File URI of the camera output, set by getTakePhotoIntent. onActivityResult returns it when
     * the result has no data URI, which is how a camera capture is told apart from a gallery pick.
     */
    Uri photoURI = null;
    /**
     * Callback from the page's file input. It is held from onShowFileChooser until
     * onActivityResult answers it, and every path in onActivityResult sets it back to null.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Request code passed to startActivityForResult in promptImageSelectionType and matched in
     * onActivityResult; any other code goes to the superclass.
     */
    private final int REQUEST_GET_PHOTO = 44746;
    LafProgressDialog prDialog;
    /**
     * Page permission request parked while the runtime camera prompt with tag 6 is shown;
     * OnPermessionPromptResult grants or denies it.
     */
    PermissionRequest permissionRequest;

    /**
     * HTML from the "framevideo" extra; when non-empty it is loaded instead of url. The YouTube
     * branch of onCreate also fills it with a generated iframe page.
     */
    String frameVideo ="";
    /**
     * Passed to PromptForPermission as the receiver of the prompt result.
     */
    private PermissionsPromptInterface thisFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (Context) this;
        base=this;

        thisFragment=this;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            frameVideo = extras.getString("framevideo", "");
            url = extras.getString("url");
            showHeader = extras.getBoolean("showHeader", false);
            // Vimeo player links without "m3u8" are handed to VideoPlayerActivity as a PTVideo
            // whose StreamLink is this URL, and the activity finishes. indexOf > 0 ignores a match
            // at index 0, but a full http(s) address puts the host after the scheme, so it still
            // matches.
            if(url.toLowerCase().indexOf("player.vimeo.com")>0&&url.toLowerCase().indexOf("m3u8")<0){
                PTVideo v = new PTVideo();
                Intent intent = new Intent(context, VideoPlayerActivity.class);

                v.Thumbnail = null;
                v.StreamLink = this.url;
                intent.putExtra("showHeader", false);
                intent.putExtra("showMyZone", false);
                intent.putExtra("VIDEOINFO", v);

                // TASK_ON_HOME places the player's task over the home screen, so Back from the
                // player returns home rather than here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                startActivity(intent);

                finish();
            }
            // YouTube and Vimeo addresses get no added query parameters.
            if((url.toLowerCase().contains("youtube.com"))||(url.toLowerCase().contains("vimeo.com"))){

            }else{
                // if customer logged in append unique code
                if (url.toLowerCase().indexOf("custid=")<1&& new Lib().IsUserLoggedIn(context)) {
                    CustomerBasic custBasic = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");
                    if (custBasic != null) {
                        if (url.indexOf("?") > 0) {
                            url += "&CustId=" + custBasic.EncryptedID;
                        } else {
                            url += "?CustId=" + custBasic.EncryptedID;
                        }
                    }
                }

                ClubDBOpenHelper clubDB=ClubDBOpenHelper.getInstance(context);
                clubDB.open();
                // Tracking counts as allowed only when the stored dynamic setting
                // GoogleAnalyticsTrackingFlag_Android reads "1" and AnalyticsLib reports analytics
                // enabled.
                boolean googleAnalyticsAllowed =String.valueOf(clubDB.GetDynamic("GoogleAnalyticsTrackingFlag_Android")).equals("1")&&AnalyticsLib.getGoogleAnalyticsEnabled();
                if(url.indexOf("tr=")<1){
                    if(googleAnalyticsAllowed){
                        if(url.indexOf("?")>0){
                            url+="&tr=y";
                        }else{
                            url+="?tr=y";
                        }
                    }else{
                        if(url.indexOf("?")>0){
                            url+="&tr=n";
                        }else{
                            url+="?tr=n";
                        }
                    }
                }
            }
        }

        setContentView(R.layout.webpage_fragment);
        if(!showHeader){
            findViewById(R.id.toolbar).setVisibility(View.GONE);
        }

        wv=(WebView)findViewById(R.id.webview);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setAllowContentAccess(true);
        // Lets embedded video start without a tap, which the autoplay iframe below relies on.
        wv.getSettings().setMediaPlaybackRequiresUserGesture(false);
        wv.getSettings().setDomStorageEnabled(true);

        wv.setWebViewClient(new MyWebViewClient());
        wv.setWebChromeClient(new MyChromeClient());

        wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // A supplied frameVideo page loads first. Failing that, YouTube-looking URLs are wrapped
        // in a full-size autoplay iframe, and anything else loads directly.
        if(!frameVideo.equals("")){
            wv.loadData(frameVideo, "text/html", "utf-8");
        }else if(url.matches("^(http(s)?:\\/\\/)?((w){3}.)?youtu(be|.be)?(\\.com)?\\/.+")) {
            frameVideo = "<html><body style='background-color:black;'><iframe style='background-color:black; position: relative; height: 100%; width: 100%;' src='" + url + "&autoplay=1' frameborder='0' allowfullscreen></iframe></body></html>";
            // With a null base URL the generated page loads as about:blank.
            wv.loadDataWithBaseURL(null, frameVideo, "text/html", "UTF-8", null);
        }else{

            wv.loadUrl(url);
        }

        // Dialog shown by onPageStarted and dismissed by onPageFinished.
        prDialog = new LafProgressDialog(context);

        prDialog.setMessage("Please wait ...");

    }
    /**
     * Asks for at most one missing permission per call, camera first. Below Android 11 it then
     * asks for write storage; from Android 11 on it asks for camera only. The promptTag (5 from
     * the file chooser, 6 from a page request) is what OnPermessionPromptResult uses to resume the
     * right flow. Exceptions are swallowed.
     */
    private void promptCameraPermission(int promptTag) {
        try{
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                // 0 is PackageManager.PERMISSION_GRANTED, so != 0 means the permission is not yet
                // granted.
                if (ContextCompat.checkSelfPermission(base, Manifest.permission.CAMERA) != 0) {
                    PromptForPermission(thisFragment, Manifest.permission.CAMERA, true, promptTag);
                } else if (ContextCompat.checkSelfPermission(base, Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0) {
                    PromptForPermission(thisFragment, Manifest.permission.WRITE_EXTERNAL_STORAGE, true, promptTag);
                }
            }else{
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != 0 ) {
                    PromptForPermission(thisFragment, Manifest.permission.CAMERA, true, promptTag);
                }
            }
        }catch (Exception ex){

        }

    }
    /**
     * Resumes a flow after the runtime prompt without reading the granted flag. Tag 5 always opens
     * the image chooser, which adds the camera option only if permissions are now held. Tag 6
     * re-checks CAMERA and either grants the parked request the resources saved in
     * requestedResources or denies it.
     */
    public void OnPermessionPromptResult(boolean granted, int requestTag) {
        if (requestTag == 5) {
            promptImageSelectionType();
        }
        if (requestTag == 6) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == 0) {
                permissionRequest.grant(requestedResources);
            } else {
                permissionRequest.deny();
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and leaves the activity only when there is
        // none.
        if (wv != null && wv.canGoBack()) {
            wv.goBack();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public void onPause(){
        super.onPause();

        // Keeps the page the user had reached in url.
        url=wv.getUrl();

        if (wv != null) {
            wv.onPause();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if (wv != null) {
            wv.onResume();
        }
    }
    private class MyWebViewClient extends WebViewClient {
        @Override
        //new shouldOverride...for Android 7 & Up
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            super.shouldOverrideUrlLoading(view, request);
            // Routes each navigation by scheme. Returning true stops the WebView from loading the
            // request itself, and an unmatched scheme returns false so the WebView handles it.
            String url = request.getUrl().toString();

            Uri webPageURL = Uri.parse(url);
            String webHost = webPageURL.getHost();
            // Case-insensitive check for a leading "intent". Without a browser_fallback_url the
            // navigation is dropped. 21 is the length of "browser_fallback_url=", so s lands on
            // the first character of the encoded value. That value runs to the next semicolon and
            // is URL-decoded before loading; if decoding fails, afterDecode stays empty.
            if(url.regionMatches(true, 0, "intent", 0, 6)){
                int s=url.indexOf("browser_fallback_url=");
                if(s<0){
                    return true;
                }
                s+=21;
                String newUrl =url.substring(s);
                int s1 = newUrl.indexOf(";");
                newUrl = newUrl.substring(0,s1);
                String afterDecode="";
                try
                {
                    afterDecode = URLDecoder.decode(newUrl, "UTF-8");
                }
                catch (Exception e){

                }
                view.loadUrl(afterDecode);
                return true;
            }else if(url.substring(0, 4).equalsIgnoreCase("http")) {
                view.loadUrl(url);
                //http(s): always open in webview
                return true;
            }else if(!TextUtils.isEmpty(webHost)&&url.startsWith("fb://")){
                //fb:// profile links are consumed; other fb:// links are left to the WebView
                if(webHost.contains("profile")){
                    return true;
                }else{
                    return false;
                }
            }else if(url.startsWith("tel:")){
                // ACTION_DIAL opens the dialer with the number filled in and needs no call
                // permission.
                Context context = view.getContext();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                context.startActivity(intent);
                return true;
            }
            //sms:
            else if(url.startsWith("sms:")){
                // sms: and mailto: URIs go to whatever app handles ACTION_VIEW for them.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Context context = view.getContext();
                context.startActivity(intent);
                return true;
            }  else if(url.startsWith("mailto:")){
                Context context = view.getContext();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
                return true;
            }


            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            try {

                // The isShowing check avoids showing the dialog twice when redirects start new
                // loads; any exception is ignored.
                if (!prDialog.isShowing())
                    prDialog.show();
            } catch (Exception ex) {
            }
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                // Dismisses on every finished load; exceptions are ignored.
                if (prDialog != null)
                    prDialog.dismiss();
            } catch (Exception ex) {
            }
        }
        @Override
        public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {
            super .onReceivedError(view, request, error);

        }


    }
    /**
     * Delivers the chooser outcome to the page's file input. With RESULT_OK, a result carrying a
     * data URI (a gallery pick) sends that URI. A null intent, or one without data, counts as a
     * camera capture and sends photoURI. Any other result code sends null, and an exception just
     * drops the callback.
     */
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.d("webview", "onActivityResult");
        try
        {
            if (requestCode == REQUEST_GET_PHOTO)
            {
                if (resultCode == RESULT_OK)
                {
                    if (data == null)
                    {
                        Uri[] results = new Uri[]{photoURI};
                        mFilePathCallback.onReceiveValue(results);
                        mFilePathCallback = null;
                    }
                    else
                    {
                        Uri result = data.getData();

                        if (result != null)
                        {
                            Uri[] uris = new Uri[]{result};
                            mFilePathCallback.onReceiveValue(uris);
                        }
                        else
                        {
                            Uri[] results = new Uri[]{photoURI};
                            mFilePathCallback.onReceiveValue(results);
                        }
                        mFilePathCallback = null;
                    }
                }
                else
                {
                    // this is important as well, to avoid pending data
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                }
            }
            else
            {
                // Other request codes are left to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
            }

        }
        catch (Exception e)
        {
            mFilePathCallback = null;
        }
    }

    /**
     * Resources from the latest onPermissionRequest, read again when tag 6 resumes in
     * OnPermessionPromptResult.
     */
    private String[] requestedResources;
    class MyChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams)
        {
            // Stores the callback for onActivityResult, then either opens the chooser at once or
            // first asks for permission with tag 5. Android 10 skips the check entirely; earlier
            // versions need camera and write storage, and Android 11 and later need camera only.
            // Returning true tells the WebView the callback will be answered.
            mFilePathCallback = filePathCallback;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {

                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    promptImageSelectionType();
                } else {
                    if (ContextCompat.checkSelfPermission(base, Manifest.permission.CAMERA) == 0 && ContextCompat.checkSelfPermission(base, Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0) {
                        promptImageSelectionType();
                    } else {
                        promptCameraPermission(5);
                    }
                }
            }else{
                if (ContextCompat.checkSelfPermission(base, Manifest.permission.CAMERA) == 0) {
                    promptImageSelectionType();
                }else{
                    promptCameraPermission(5);
                }
            }

            return true;
        }
        @Override
        public void onPermissionRequest(PermissionRequest request) {
                // Only a video capture request made while CAMERA is already held gets the in-app
                // dialog naming the page origin; OK grants every requested resource and Cancel
                // denies. Any other case, including a request without video capture, parks the
                // request and asks for CAMERA with tag 6.
                requestedResources = request.getResources();
                boolean grantPermission = false;



            for (int i = 0; i < requestedResources.length; i++) {
                if (requestedResources[i].equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                    if (ContextCompat.checkSelfPermission(base, Manifest.permission.CAMERA) == 0) {
                        grantPermission = true;
                    }
                }
            }
            if (grantPermission) {
                final PermissionRequest req = request;
                new AlertDialog.Builder(context)
                        .setMessage(req.getOrigin() + " wants to use your camera")
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                req.grant(req.getResources());
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                req.deny();
                            }
                        })
                        .show();
            } else {
                permissionRequest = request;
                promptCameraPermission(6);
            }

        }
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            boolean result = super.onConsoleMessage(cm);
            // Returns false whatever the default returns.
            return false;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            boolean result = super.onCreateWindow(view,isDialog, isUserGesture, resultMsg);

            // Returns true regardless of the default result.
            return true;
        }

    }
    /**
     * Builds a chooser over ACTION_GET_CONTENT for images. The camera capture intent is added as
     * an extra option only under the same permission rules as onShowFileChooser, and never on
     * Android 10. Launching with REQUEST_GET_PHOTO routes the answer to onActivityResult.
     */
    public void promptImageSelectionType()
    {
        Intent icon = new Intent(Intent.ACTION_GET_CONTENT);
        icon.setType("image/*");
        icon.putExtra("type", "image");

        // Built even when the camera option is left out, so photoURI is refreshed on every call
        // where a camera app exists.
        Intent takePhotoIntent = getTakePhotoIntent();
        takePhotoIntent.putExtra("type", "photo");


        Intent chooserIntent = Intent.createChooser(icon, "Choose Picture");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q
                    && ContextCompat.checkSelfPermission(base, Manifest.permission.CAMERA) == 0
                    && ContextCompat.checkSelfPermission(base, Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0) {
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { takePhotoIntent });
            }
        } else {

            if (ContextCompat.checkSelfPermission(base, Manifest.permission.CAMERA) == 0) {
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { takePhotoIntent });
            }

        }

        ((AppCompatActivity) context).startActivityForResult(chooserIntent, REQUEST_GET_PHOTO);

    }

    String picturePath;
    /**
     * Returns an ACTION_IMAGE_CAPTURE intent. When a camera app resolves, it also targets a DCIM
     * file and records that file's URI in photoURI and its path in picturePath. Errors show a
     * toast, and the intent is still returned.
     */
    private Intent getTakePhotoIntent()
    {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there is a camera activity to handle the intent
        if (takePhotoIntent.resolveActivity(getPackageManager()) != null)
        {
            try
            {
                File photoFile = createImageFile();
                if (photoFile != null)
                {
                    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    photoURI = Uri.fromFile(photoFile);
                    picturePath = photoURI.getPath();


                    // Putting EXTRA_OUTPUT again replaces the file URI with a content URI from the
                    // app's ".fileprovider" authority, which is what the camera app receives;
                    // photoURI keeps the file form.
                    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(this,
                                    getApplicationContext().getPackageName() + ".fileprovider",
                                    photoFile));
                }
            }
            catch (IOException ex)
            {
                Toast.makeText(this, "Error creating image: " + ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }catch (Exception ex){
                Toast.makeText(this, "Error creating image: " + ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        }
        return takePhotoIntent;
    }
    /**
     * Builds only a path in the public DCIM folder, named from the current time as yyyyMMdd_HHmmss
     * followed by "_.jpg". Nothing is written to disk here; the camera app writes the image.
     */
    private File createImageFile() throws IOException
    {

        String imageFileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        File image = new File(storageDir, imageFileName + ".jpg");



        return image;
    }

}
