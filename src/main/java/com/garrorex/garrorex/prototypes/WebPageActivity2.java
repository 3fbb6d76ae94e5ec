/*
 * Displays a web page in a WebView from the "url" intent extra, adding the logged-in customer's
 * encrypted ID as a CustId query parameter when the URL does not already carry one. Every link is
 * loaded inside the same WebView, a progress dialog shows while each page loads, and Back walks
 * the WebView history before leaving the activity. The WebView is paused and resumed together with
 * the activity.
 */
package com.garrorex.garrorex.prototypes;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.App;
import com.BaseActivity;
import com.BaseNonFragmentActivity;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.app.LafProgressDialog;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;

public class WebPageActivity2  extends BaseNonFragmentActivity {

    private Context context;
    private BaseActivity base;

    private WebView wv;
    /**
     * Starts as the extra, possibly with CustId appended, and onPause overwrites it with the
     * WebView's current URL.
     */
    private String url;

    String tag = "WebView";
    LafProgressDialog prDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.webpage_fragment);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url");

            // indexOf is -1 when the parameter is absent and 0 when the URL starts with it, and
            // both cases count as missing. A bundle that lacks "url" leaves url null, so the extra
            // is required.
            if (url.indexOf("CustId=")<1){
                if (new Lib().IsUserLoggedIn(context)) {
                    // If nothing is stored under CustomerBasic, cust is null and the URL is left
                    // unchanged.
                    CustomerBasic cust = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");
                    if (cust != null) {
                        String append="";
                        // Picks the separator, e.g. ".../page?a=1" becomes
                        // ".../page?a=1&CustId=<id>" and ".../page" becomes
                        // ".../page?CustId=<id>".
                        if (url.indexOf("?")> 0) {
                            append = "&";
                        }
                        else{
                            append = "?";
                        }
                        url += append + "CustId=" + cust.EncryptedID;
                    }
                }

            }
        }

         wv = (WebView) findViewById(R.id.webview);
         wv.getSettings().setBuiltInZoomControls(true);
         wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
         wv.getSettings().setJavaScriptEnabled(true);
         wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
         // Overview mode together with a wide viewport scales the page to fit the screen width.
         wv.getSettings().setLoadWithOverviewMode(true);
         wv.getSettings().setUseWideViewPort(true);
         wv.getSettings().setAllowContentAccess(true);
         wv.getSettings().setDomStorageEnabled(true);
         wv.setWebViewClient(new MyWebViewClient());
         wv.setWebChromeClient(new MyChromeClient());
         wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
         wv.loadUrl(url);

        // The WebView callbacks run on the main thread only after onCreate returns, so the dialog
        // exists before onPageStarted can use it.
        prDialog = new LafProgressDialog(context);
        prDialog.setMessage("Please wait ...");
    }


    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first, and the activity closes only when there is
        // no earlier page.
        if (wv != null && wv.canGoBack()) {
            wv.goBack();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        url = wv.getUrl();
        if(wv!=null) wv.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(wv!=null) wv.onResume();
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The isShowing check stops a second show when several page starts arrive, e.g. from
            // redirects, and exceptions here are ignored.
            try { if (!prDialog.isShowing()) prDialog.show(); } catch (Exception e) {}
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try { if (prDialog != null) prDialog.dismiss(); } catch (Exception e) {}
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Load errors are only logged, and the user sees no message about them.
            Log.d(tag, "WebPage Load URL:" + request.getUrl() + " Error:" + error.getDescription());
        }
    }

    class MyChromeClient extends WebChromeClient{
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            super.onConsoleMessage(consoleMessage);
            // Returning false leaves console messages to the default handling.
            return false;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            // Returning true marks the window request as handled, but resultMsg is never sent with
            // a new WebView, so no new window opens.
            return true;
        }
    }
}
