/*
 * Loads a MobFox HTML ad sized for the screen and shows it full screen through
 * HtmlInterstitialActivity. load() runs an AsyncTask that turns the largest dimensions from
 * Mobfox.getMaxDimensions into dp, maps them to one of four MobFox sizes, requests the ad and
 * parses the XML reply into the shared string fields, then reports onAdLoaded or onAdFailedToLoad
 * on the UI thread. show() is meant to follow a successful load: it passes the parsed fields as
 * Intent extras to the activity, which does the rendering. The WebView here only supplies the user
 * agent, and destroy() cancels the task and clears the state.
 */
package com.ixdalio.android.ad.mobfox;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.HtmlInterstitialActivity;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MobfoxFullscreenBannerInterstitialAd extends InterstitialAd {

    private static final String TAG = "IDMOBILE";

    /**
     * Used for the screen dimensions, display density and analytics in load() and show().
     */
    private Activity activity;
    private AsyncTask loadTask;

    /**
     * Kept only so its user agent can be read and so destroy() can release it; the ad HTML is not
     * loaded into it.
     */
    private WebView webview = null;

    private String userAgent = null;
    private String publisherId = null;
    private Location location = null;

    /**
     * Filled by parseResponse and later copied into the Intent by show(); a non-null error marks
     * the last load as failed and stops show().
     */
    private String type = null;
    private String htmlString = null;
    private String clicktype = null;
    private String clickurl = null;
    private String urltype = null;
    private String refresh = null;
    private String scale = null;
    private String skippreflight = null;
    private String error = null;

    public MobfoxFullscreenBannerInterstitialAd(Activity activity, String publisherId) {
        this(activity, publisherId, null);
    }

    /**
     * Keeps the activity, publisher id and optional location for the request built in load() and
     * the extras written by show().
     */
    public MobfoxFullscreenBannerInterstitialAd(Activity activity, String publisherId, Location location) {

        super(activity);
        this.activity = activity;
        this.publisherId = publisherId;
        this.location = location;

        // Init the webview
        webview = new WebView(activity);
        // The WebView's own user agent is preferred; if it is null, the JVM's http.agent property
        // is used.
        userAgent = webview.getSettings().getUserAgentString();
        if (userAgent == null) {
            userAgent = System.getProperty("http.agent");
            if (AdFactory.LOG) {
                Log.e(TAG, "MobfoxFullscreenBannerInterstitialAd.new: WebView has no user agent, userAgent=" + userAgent);
            }
        }

        // Called from the constructor, so it runs before any request is built by load().
        Mobfox.retreiveGoogleAdvertisingId(activity);
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.MOBFOX;
    }

    /**
     * Parses the reply the same way as the banner view: the text of known elements goes into the
     * fields, and a noAd request type becomes the error; parser and stream errors are thrown to
     * load().
     */
    private void parseResponse(InputStream is) throws XmlPullParserException, IOException {

        if (AdFactory.LOG) {
            Log.i(TAG, "MobfoxFullscreenBannerInterstitialAd.parseResponse");
        }

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(is, "UTF-8");
        String tagName = null;

        // Resetting first keeps values from a previous reply from reaching show() when an element
        // is missing.
        type = null;
        htmlString = null;
        clicktype = null;
        clickurl = null;
        urltype = null;
        refresh = null;
        scale = null;
        skippreflight = null;
        error = null;

        // Pull the interesting data from the Mobfox response XML
        for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp
                .next()) {
            switch (eventType) {
            case XmlPullParser.START_TAG:
                // tagName stays the most recently opened element until its END_TAG clears it.
                tagName = xpp.getName();
                if (AdFactory.LOG) {
                    Log.i(TAG, "MobfoxFullscreenBannerInterstitialAd.parseResponse: tagName=" + tagName);
                }
                if (tagName.equals("request")) {
                    type = xpp.getAttributeValue(null, "type");
                }
                break;
            case XmlPullParser.END_TAG:
                // After any closing tag, text is ignored until the next START_TAG, so whitespace
                // between elements never overwrites a field.
                tagName = null;
                break;
            case XmlPullParser.TEXT:
                if (tagName == null) {
                    break;
                }
                String text = xpp.getText();
                if (tagName.equals("htmlString")) {
                    htmlString = text;
                }
                else if (tagName.equals("clicktype")) {
                    clicktype = text;
                }
                else if (tagName.equals("clickurl")) {
                    clickurl = text;
                }
                else if (tagName.equals("urltype")) {
                    urltype = text;
                }
                else if (tagName.equals("refresh")) {
                    refresh = text;
                }
                else if (tagName.equals("scale")) {
                    scale = text;
                }
                else if (tagName.equals("skippreflight")) {
                    skippreflight = text;
                }
                else if (tagName.equals("error")) {
                    error = text;
                    if (AdFactory.LOG) {
                        Log.e(TAG, "MobfoxFullscreenBannerInterstitialAd.parseResponse: error=" + error);
                    }
                }
                break;
            }
        }

        if (AdFactory.LOG) {
            Log.d(TAG, "MobfoxFullscreenBannerInterstitialAd.parseResponse: type=" + type + " clicktype="
                    + clicktype + " clickurl=" + clickurl + " urltype=" + urltype + " refresh="
                    + refresh + " scale=" + scale + " skippreflight=" + skippreflight);
        }
        if (AdFactory.LOG) {
            Log.d(TAG, "MobfoxFullscreenBannerInterstitialAd.parseResponse: htmlString=" + htmlString);
        }

        // noAd overrides any error text, so error is exactly noAd and show() will do nothing.
        if ("noAd".equals(type)) {
            if (AdFactory.LOG) {
                Log.e(TAG, "MobfoxFullscreenBannerInterstitialAd.parseResponse: noAd");
            }
            error = type;
        }
    }

    @Override
    public void load() {

        if (AdFactory.LOG) {
            Log.i(TAG, "MobfoxFullscreenBannerInterstitialAd.load: loadTask=" + loadTask + " publisherId="
                    + publisherId);
        }

        // Do not load twice

        if (loadTask != null) {
            if (AdFactory.LOG) {
                Log.e(TAG, "MobfoxFullscreenBannerInterstitialAd.load: already loading");
            }
            return;
        }

        loadTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {

                // The returned values are treated as pixels: they are divided by density below.
                int[] dimens = Mobfox.getMaxDimensions(activity);

                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                double density = metrics.density;

                int w = dimens[0];
                int h = dimens[1];
                // For example, dimensions of 1080x1920 at density 3.0 give 360x640 dp.
                int width = (int) Math.floor(w / density);
                int height = (int) Math.floor(h / density);

                if (AdFactory.LOG) {
                    Log
                            .i(TAG, "MobfoxFullscreenBannerInterstitialAd.load.doInBackground: w=" + w + " h=" + h
                                    + " density=" + density + " width=" + width + " height="
                                    + height);
                }

                // List of available sizes from MobFox:
                // 300x50
                // 320x50
                // 320x480
                // 480x320

                int adWidth, adHeight;
                // Portrait 320x480 wins when the screen is taller than wide and at least 320x480
                // dp, landscape 480x320 when wider and at least 480x320 dp, then 320x50 for widths
                // of 320 dp or more, else 300x50; 360x640 dp therefore gives 320x480 and 640x360
                // gives 480x320.
                if (height > width && width >= 320 && height >= 480) {
                    adWidth = 320;
                    adHeight = 480;
                }
                else if (width > height && width >= 480 && height >= 320) {
                    adWidth = 480;
                    adHeight = 320;
                }
                else if (width >= 320) {
                    adWidth = 320;
                    adHeight = 50;
                }
                else {
                    adWidth = 300;
                    adHeight = 50;
                }

                if (AdFactory.LOG) {
                    Log.d(TAG, "MobfoxNativeAdView.onSizeChanged: adWidth=" + adWidth + " adHeight=" + adHeight);
                }

                // The size is worked out on each load, so a load after rotation can ask for the
                // other orientation.
                String request = Mobfox.getBannerRequest(context, publisherId, location, userAgent, adWidth, adHeight);

                if (AdFactory.LOG) {
                    Log.i(TAG, "MobfoxFullscreenBannerInterstitialAd.load.doInBackground: request=" + request);
                }

                Analytics.getInstance(activity).onEvent("mobfox-interstitial-loading");

                try {
                    // The stream is closed in the finally block even when parsing throws; a
                    // failure while closing is dropped.
                    InputStream is = NetworkUtil.getInputStreamForUrl(request, false);
                    try {
                        if (AdFactory.LOG) {
                            Log.v(TAG, "MobfoxFullscreenBannerInterstitialAd.load: is=" + is);
                        }

                        parseResponse(is);
                    }
                    finally {
                        if (is != null) {
                            try {
                                is.close();
                            }
                            catch (IOException ignored) {
                            }
                        }
                    }
                }
                catch (IOException ex) {
                    if (AdFactory.LOG) {
                        Log
                                .e(TAG,
                                        "MobfoxFullscreenBannerInterstitialAd.load.doInBackground: Exception parsing ad response",
                                        ex);
                    }
                    // The exception message becomes error, which onProgressUpdate reports and
                    // which makes show() do nothing.
                    error = ex.getMessage();
                }
                catch (XmlPullParserException ex) {
                    if (AdFactory.LOG) {
                        Log
                                .e(TAG,
                                        "MobfoxFullscreenBannerInterstitialAd.load.doInBackground: Exception parsing ad response",
                                        ex);
                    }
                    error = ex.getMessage();
                }

                if (AdFactory.LOG) {
                    Log.v(TAG, "MobfoxFullscreenBannerInterstitialAd.load: error=" + error);
                }

                // Run onProgressUpdate to run the load end listener callback
                // in UI thread
                publishProgress();
                return null;
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                if (AdFactory.LOG) {
                    Log.i(TAG, "MobfoxFullscreenBannerInterstitialAd.load.onProgressUpdate: error=" + error
                            + " webview=" + webview + " listener=" + listener + " isCancelled="
                            + isCancelled());
                }
                // A task cancelled by destroy() reports nothing, though loadTask is still cleared
                // below.
                if (!isCancelled()) {
                    if (error == null) {
                        Analytics.getInstance(activity).onEvent("mobfox-interstitial-loaded");
                        // Success only notifies; the HTML stays in htmlString until show() passes
                        // it on.
                        if (listener != null) {
                            listener.onAdLoaded(MobfoxFullscreenBannerInterstitialAd.this);
                        }
                    }
                    else {
                        Analytics.getInstance(activity).onEvent("mobfox-interstitial-failed", error);
                        if (listener != null) {
                            // The failure code is always 0; the error text carries the reason.
                            listener.onAdFailedToLoad(0, error);
                        }
                    }
                }
                // Clearing here lets a later load() start a new request.
                loadTask = null;
            }

        };

        loadTask.execute();
    }

    /**
     * Starts HtmlInterstitialActivity only when error is null; on failure it returns without any
     * callback.
     */
    @Override
    public void show() {
        if (error == null) {
            Analytics.getInstance(activity).onEvent("mobfox-interstitial-showing");
            Intent intent = new Intent(context, HtmlInterstitialActivity.class);
            intent.putExtra("publisherid", publisherId);
            // Latitude and longitude are added only when a location was given, so the activity has
            // to cope with both extras being absent.
            if (location != null) {
                intent.putExtra("latitude", location.getLatitude());
                intent.putExtra("longitude", location.getLongitude());
            }
            intent.putExtra("useragent", userAgent);
            intent.putExtra("htmlstring", htmlString);
            intent.putExtra("clicktype", clicktype);
            intent.putExtra("clickurl", clickurl);
            intent.putExtra("urltype", urltype);
            intent.putExtra("refresh", refresh);
            intent.putExtra("scale", scale);
            intent.putExtra("skippreflight", skippreflight);
            intent.putExtra("error", error);
            intent.putExtra("type", type);
            // The activity is started through the inherited context with every parsed field
            // attached.
            context.startActivity(intent);

        }
    }

    @Override
    public void destroy() {
        if (AdFactory.LOG) {
            Log.i(TAG, "MobfoxFullscreenBannerInterstitialAd.destroy: webview=" + webview + " loadTask="
                    + loadTask);
        }
        // This WebView was never added to a layout, so it is disabled, destroyed and dropped.
        if (webview != null) {
            webview.setEnabled(false);
            webview.destroy();
            webview = null;
        }
        // cancel(true) makes isCancelled() true, so a request finishing after destroy calls
        // neither listener method.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // All parsed state is dropped, so a later show() has no HTML to pass on.
        userAgent = null;
        publisherId = null;
        location = null;
        type = null;
        htmlString = null;
        clicktype = null;
        clickurl = null;
        urltype = null;
        refresh = null;
        scale = null;
        skippreflight = null;
        error = null;
    }

}
