/*
 * Shows ad HTML in a full-screen, title-less activity, using a transparent WebView centred in a
 * layout that fills the screen. The HTML and two further strings arrive as intent extras on first
 * creation. They are carried across re-creation through the saved instance state under the same
 * keys. The WebView is paused and resumed with the activity and destroyed only when the activity
 * is finishing.
 */
package com.ixdalio.android.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * Activity for loading an HTML interstitial ad
 *
 */
public class HtmlInterstitialActivity extends Activity {

    private String htmlString = null;
    private String refresh = null;
    private String scale = null;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which is called at the end of
        // this method.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A null bundle means first creation, so the values come from the intent; otherwise they
        // come from the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            if (AdFactory.LOG) {
                Log.e(AdFactory.TAG, "HtmlInterstitialActivity.onCreate: new instance");
            }
            Intent intent = getIntent();
            // Without an intent, all three values stay null.
            if (intent != null) {
                htmlString = intent.getStringExtra("htmlstring");
                refresh = intent.getStringExtra("refresh");
                scale = intent.getStringExtra("scale");
            }
        } else {
            if (AdFactory.LOG) {
                Log.e(AdFactory.TAG, "HtmlInterstitialActivity.onCreate: re-creation");
            }
            htmlString = savedInstanceState.getString("htmlstring");
            refresh = savedInstanceState.getString("refresh");
            scale = savedInstanceState.getString("scale");
        }

        RelativeLayout relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(layoutParams);

        // WRAP_CONTENT with CENTER_IN_PARENT keeps the WebView at its content size, centred in the
        // full-size layout.
        int w = RelativeLayout.LayoutParams.WRAP_CONTENT;
        int h = RelativeLayout.LayoutParams.WRAP_CONTENT;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        if (AdFactory.LOG) {
            Log.d(AdFactory.TAG, "HtmlInterstitialActivity.onCreate: htmlString=" + htmlString);
        }

        webview = new WebView(this);
        webview.setLayoutParams(params);
        webview.setBackgroundColor(Color.TRANSPARENT);
        // The HTML is loaded as a string with no base URL rather than fetched from an address.
        webview.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);

        relativeLayout.addView(webview);

        setContentView(relativeLayout);
    }

    @Override
    protected void onPause() {
        if (webview != null) {
            webview.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (webview != null) {
            webview.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // When the activity is destroyed for re-creation, isFinishing is false and the WebView is
        // not destroyed here.
        if (isFinishing()) {
            if (webview != null) {
                webview.destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (AdFactory.LOG) {
            Log.d(AdFactory.TAG, "HtmlInterstitialActivity.onSaveInstanceState: htmlString=" + htmlString);
        }
        // These keys match the ones read in onCreate and onRestoreInstanceState.
        outState.putString("htmlstring", htmlString);
        outState.putString("refresh", refresh);
        outState.putString("scale", scale);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate has already loaded the page, so re-reading the fields here does not
        // reload the WebView.
        super.onRestoreInstanceState(savedInstanceState);
        htmlString = savedInstanceState.getString("htmlstring");
        refresh = savedInstanceState.getString("refresh");
        scale = savedInstanceState.getString("scale");
        if (AdFactory.LOG) {
            Log.d(AdFactory.TAG, "HtmlInterstitialActivity.onRestoreInstanceState: htmlString=" + htmlString);
        }
    }

}
