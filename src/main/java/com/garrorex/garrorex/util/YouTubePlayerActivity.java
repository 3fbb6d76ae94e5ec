/*
 * Plays one YouTube video inside a WebView through the IFrame player API, with the toolbar hidden.
 * onCreate reads the "url" extra as a video id, builds the player page with getHtml and loads it,
 * but only when extras are present. MyWebViewClient keeps http(s) navigation inside the view and
 * consumes every other scheme. It also shows a progress dialog while a page loads, and Back walks
 * the WebView history before leaving.
 */
package com.garrorex.garrorex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.BaseNonFragmentActivity;
import com.garrorex.app.LafProgressDialog;
import com.garrorex.garrorex.R;

public class YouTubePlayerActivity extends BaseNonFragmentActivity {
    private String url;
    private WebView wv;
    private Context context;
    private BaseNonFragmentActivity base;
    private ValueCallback<Uri[]> mFilePathCallback;
    LafProgressDialog prDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (Context) this;
        setContentView(R.layout.activity_you_tube_player);



        base=this;



        Toolbar toolbar2= (Toolbar) findViewById(R.id.toolbar);
        toolbar2.setVisibility(View.GONE);
        Bundle extras = getIntent().getExtras();
        // Without extras nothing loads and wv stays null; the null checks in onBackPressed,
        // onPause and onResume cover that case.
        if (extras != null) {

            url = extras.getString("url");
            wv=(WebView)findViewById(R.id.webview);
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setAllowContentAccess(true);
            wv.setWebViewClient(new MyWebViewClient());
            wv.setWebChromeClient(new MyChromeClient());




            // The "url" extra is used as a bare video id, not an address.
            String html = getHtml(url);
            WebSettings webSettings=wv.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            wv.getSettings().setBuiltInZoomControls(true);
            wv.getSettings().setUseWideViewPort(false);

            wv.loadData(html, "text/html", "utf-8");


        }

        prDialog = new LafProgressDialog(context);

        prDialog.setMessage("Please wait ...");

    }

    @Override
    public void onBackPressed() {
        if (wv != null && wv.canGoBack()) {
            wv.goBack();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public void onPause(){
        super.onPause();

        if (wv != null) {
            // Keeps the current page URL in url.
            url=wv.getUrl();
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

    /**
     * Inserts the id inside single quotes in the script, so an id such as abc123 yields videoId:
     * 'abc123'. The page loads the API script and creates a full-size player when
     * onYouTubeIframeAPIReady fires. It calls playVideo once the player is ready, with autoplay
     * and inline playback set as player vars.
     */
    private String getHtml(String videoId) {
        String html = "<html> <body> <div id='player'></div> <script>" +
                "   var tag = document.createElement('script');" +
                "   tag.src = 'https://www.youtube.com/iframe_api';" +
                "   var firstScriptTag = document.getElementsByTagName('script')[0];" +
                "   firstScriptTag.parentNode.insertBefore(tag, firstScriptTag);" +
                "   var player;" +
                "   function onYouTubeIframeAPIReady() {" +
                "     player = new YT.Player('player', {" +
                "      height: '100%'," +
                "      width: '100%'," +
                "      videoId: '" + videoId + "'," +
                "      playerVars: {" +
                "        'autoplay': 1," +
                "        'playsinline': 1" +
                "      }," +
                "      events: {" +
                "         'onReady': onPlayerReady," +
                "         'onStateChange': onPlayerStateChange" +
                "      }" +
                "     });" +
                "   }" +
                "   function onPlayerReady(event) {" +

                "     event.target.playVideo();" +
                "   }" +
                "   var done = false;" +
                "   function onPlayerStateChange(event) {" +


                "     if (event.data == YT.PlayerState.PLAYING) {" +
                "     }" +
                "   }" +
                " </script> </body> </html> ";
    return html;
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        //new shouldOverride...for Android 7 & Up
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Loads http and https links in this view and returns true for every URL, so other
            // schemes are consumed without action.
            super.shouldOverrideUrlLoading(view, request);
            String url = request.getUrl().toString();
            if(url.substring(0,4).toLowerCase().equals("http")){
                view.loadUrl(url);

            }

            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The String overload behaves the same way and serves versions before Android 7.
            super.shouldOverrideUrlLoading(view, url);
            if(url.substring(0,4).toLowerCase().equals("http")){
                view.loadUrl(url);

            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            try {

                // Shows the dialog once per load and ignores any exception.
                if (!prDialog.isShowing())
                    prDialog.show();
            } catch (Exception ex) {
            }
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                // Dismisses on each finished load; exceptions are ignored.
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

    class MyChromeClient extends WebChromeClient {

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
}
