/*
 * Shows a MobFox HTML banner inside a transparent, centred WebView that this view creates and
 * holds. Loading starts from onSizeChanged: the first time a non-zero size is known, from the view
 * or else its parent, it is converted to dp and mapped to one of four MobFox sizes, and then
 * load() runs an AsyncTask. The task builds the request, reads the XML reply through parseResponse
 * into the shared string fields and then, on the UI thread, either puts htmlString into the
 * WebView and calls onAdLoaded or calls onAdFailedToLoad. destroy() cancels the task and clears
 * all of this state.
 */
package com.ixdalio.android.ad.mobfox;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MobfoxBannerNativeAdView extends NativeAdView {

    private static final String TAG = "IDMOBILE";

    /**
     * Non-null only while a request is pending; load() uses it as its guard against a second
     * request, and onProgressUpdate sets it back to null once the result has been handed out.
     */
    private AsyncTask loadTask;

    private WebView webview = null;

    /**
     * Read once in the constructor and sent with every request built in load().
     */
    private String userAgent = null;
    private String publisherId = null;
    private Location location = null;

    /**
     * Fields filled by parseResponse from the MobFox reply; they are all reset to null before each
     * parse, and a non-null error marks the last load as failed, whether it came from an error
     * element, a noAd request type or an exception message.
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

    /**
     * Ad size in dp picked by onSizeChanged and sent with the request; 0 means no size has been
     * picked yet.
     */
    private int adWidth = 0;
    private int adHeight = 0;

    public MobfoxBannerNativeAdView(Context context, String publisherId) {
        // Same as the three-argument constructor with no location, so no location is passed to the
        // banner request.
        this(context, publisherId, null);
    }

    public MobfoxBannerNativeAdView(Context context, String publisherId, Location location) {

        super(context);

        if (AdFactory.LOG) {
            Log.i(TAG, "MobfoxBannerNativeAdView.new");
        }

        this.publisherId = publisherId;
        this.location = location;

        // Init the webview
        webview = new WebView(getContext());
        // The WebView's own user agent is preferred so the ad server sees the same browser string
        // that will render the HTML; if it is null, the JVM's http.agent property is used instead.
        userAgent = webview.getSettings().getUserAgentString();
        if (userAgent == null) {
            userAgent = System.getProperty("http.agent");
            if (AdFactory.LOG) {
                Log.e(TAG, "MobfoxBannerNativeAdView.new: WebView has no user agent, userAgent=" + userAgent);
            }
        }

        // setup relative layout for the webview
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The WebView wraps its content and is centred in this view, and the view's own gravity is
        // centred as well, so a banner smaller than the slot sits in the middle.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        webview.setLayoutParams(params);
        webview.setBackgroundColor(Color.TRANSPARENT);

        setGravity(Gravity.CENTER);
        addView(webview);

        // Called from the constructor, so it runs before any request can be built by load(), which
        // waits for onSizeChanged.
        Mobfox.retreiveGoogleAdvertisingId(context);
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.MOBFOX;
    }

    @Override
    public void destroy() {
        if (AdFactory.LOG) {
            Log.i(TAG, "MobfoxBannerNativeAdView.destroy: webview=" + webview + " loadTask=" + loadTask);
        }
        // removeAllViews detaches the WebView from this layout before it is destroyed, and the
        // reference is dropped so the log lines and later calls see null.
        if (webview != null) {
            webview.setEnabled(false);
            removeAllViews();
            webview.destroy();
            webview = null;
        }
        // cancel(true) makes isCancelled() true, so onProgressUpdate skips both listener callbacks
        // for a request that finishes after destroy.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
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
        // Zeroing the size makes the next onSizeChanged pick a size again instead of returning
        // early.
        adWidth = 0;
        adHeight = 0;
    }

    @Override
    public void resume() {
        // resume() and pause() only log; neither the WebView nor the load task is touched.
        if (AdFactory.LOG) {
            Log.i(TAG, "MobfoxBannerNativeAdView.resume: webview=" + webview + " loadTask=" + loadTask);
        }
    }

    @Override
    public void pause() {
        if (AdFactory.LOG) {
            Log.i(TAG, "MobfoxBannerNativeAdView.pause: webview=" + webview + " loadTask=" + loadTask);
        }
    }

    /**
     * Reads the XML reply from is with a pull parser and stores the text of the known elements in
     * the fields; it is called from the background thread in load(), and parser or stream errors
     * are thrown to the caller, which turns them into error.
     */
    private void parseResponse(InputStream is) throws XmlPullParserException, IOException {

        if (AdFactory.LOG) {
            Log.i(TAG, "MobfoxBannerNativeAdView.parseResponse");
        }

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(is, "UTF-8");
        String tagName = null;

        // Resetting every field first keeps values from an earlier reply from surviving into this
        // one when an element is missing.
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
                // tagName stays the most recently opened element until its END_TAG clears it, so
                // each TEXT event inside an element is attributed to it.
                tagName = xpp.getName();
                if (AdFactory.LOG) {
                    Log.i(TAG, "MobfoxBannerNativeAdView.parseResponse: tagName=" + tagName);
                }
                if (tagName.equals("request")) {
                    // Only the type attribute of the request element is read; it is checked after
                    // the loop for noAd.
                    type = xpp.getAttributeValue(null, "type");
                }
                break;
            case XmlPullParser.END_TAG:
                // Clearing on every END_TAG means any text after a nested element closes,
                // including whitespace between elements, is ignored until the next START_TAG.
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
                        Log.e(TAG, "MobfoxBannerNativeAdView.parseResponse: error=" + error);
                    }
                }
                break;
            }
        }

        if (AdFactory.LOG) {
            Log.d(TAG, "MobfoxBannerNativeAdView.parseResponse: type=" + type + " clicktype="
                    + clicktype + " clickurl=" + clickurl + " urltype=" + urltype + " refresh="
                    + refresh + " scale=" + scale + " skippreflight=" + skippreflight);
        }
        if (AdFactory.LOG) {
            Log.d(TAG, "MobfoxBannerNativeAdView.parseResponse: htmlString=" + htmlString);
        }

        // A noAd request type overrides any error text from the reply, so error becomes exactly
        // noAd and the load is reported as failed.
        if ("noAd".equals(type)) {
            if (AdFactory.LOG) {
                Log.e(TAG, "MobfoxBannerNativeAdView.parseResponse: noAd");
            }
            error = type;
        }
    }

    /**
     * Picks the ad size once, on the first call where a usable size is known, and then starts the
     * load.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        if (AdFactory.LOG) {
            Log.i(TAG, "MobfoxBannerNativeAdView.onSizeChanged: w=" + w + " h=" + h + " oldw="
                    + oldw + " oldh=" + oldh + " adWidth=" + adWidth + " adHeight=" + adHeight);
        }

        super.onSizeChanged(w, h, oldw, oldh);

        // Size already picked by an earlier call, so later layout changes neither resize nor
        // reload the ad.
        if (adWidth != 0 && adHeight != 0) {
            return;
        }

        // Before the first measure the view can report 0, so the parent's current size is used
        // instead; if that is also 0, nothing is picked and a later call retries.
        if (w == 0 || h == 0) {
            // view is not measured yet, use parent
            View parent = (View) getParent();
            w = parent.getWidth();
            h = parent.getHeight();
        }

        if (h > 0 && w > 0) {

            double density = getResources().getDisplayMetrics().density;

            // Pixels become dp by dividing by density and rounding down; for example 1080x1920 px
            // at density 3.0 gives 360x640 dp.
            int width = (int) Math.floor(w / density);
            int height = (int) Math.floor(h / density);

            // The chain below tries portrait 320x480 (taller than wide and at least 320x480 dp),
            // then landscape 480x320, then a 320x50 strip for any width of 320 dp or more, else
            // 300x50 even for narrower views; 360x640 gives 320x480, 640x360 gives 480x320, 360x50
            // gives 320x50.
            if (AdFactory.LOG) {
                Log.d(TAG, "MobfoxBannerNativeAdView.onSizeChanged: dpi, width=" + width + " height=" + height);
            }

            // List of available sizes from MobFox:
            // 300x50
            // 320x50
            // 320x480
            // 480x320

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
                Log.d(TAG, "MobfoxBannerNativeAdView.onSizeChanged: adWidth=" + adWidth + " adHeight=" + adHeight);
            }

            load();
        }
    }

    /**
     * Starts one background request for the current adWidth and adHeight; a call while one is
     * pending only logs and returns.
     */
    public void load() {

        if (AdFactory.LOG) {
            Log.i(TAG, "MobfoxBannerNativeAdView.load: loadTask=" + loadTask + " publisherId="
                    + publisherId);
        }

        // Do not load twice

        if (loadTask != null) {
            if (AdFactory.LOG) {
                Log.e(TAG, "MobfoxBannerNativeAdView.load: already loading");
            }
            return;
        }

        loadTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {

                // Runs on the AsyncTask worker thread, so the network read and parsing stay off
                // the UI thread.
                String request = Mobfox.getBannerRequest(getContext(), publisherId, location, userAgent,
                        adWidth, adHeight);

                if (AdFactory.LOG) {
                    Log.i(TAG, "MobfoxBannerNativeAdView.load.doInBackground: request=" + request);
                }

                Analytics.getInstance(getContext()).onEvent("mobfox-native-loading-" + adWidth
                        + "x" + adHeight);

                try {
                    // The stream is closed in the finally block whether or not parseResponse
                    // throws; a failure while closing is dropped because parsing has already
                    // finished.
                    InputStream is = NetworkUtil.getInputStreamForUrl(request, false);

                    try {
                        if (AdFactory.LOG) {
                            Log.v(TAG, "MobfoxBannerNativeAdView.load: is=" + is);
                        }

                        parseResponse(is);
                    }
                    finally {
                        if (is != null) {
                            try {
                                is.close();
                            }
                            catch (IOException closeEx) {
                                // ignore, the response has already been read
                            }
                        }
                    }
                }
                catch (IOException ex) {
                    if (AdFactory.LOG) {
                        Log.e(TAG,
                                "MobfoxBannerNativeAdView.load.doInBackground: Exception parsing ad response",
                                ex);
                    }
                    // A network or parser failure is recorded as its message, which
                    // onProgressUpdate then reports as the failure reason.
                    error = ex.getMessage();
                }
                catch (XmlPullParserException ex) {
                    if (AdFactory.LOG) {
                        Log.e(TAG,
                                "MobfoxBannerNativeAdView.load.doInBackground: Exception parsing ad response",
                                ex);
                    }
                    error = ex.getMessage();
                }

                if (AdFactory.LOG) {
                    Log.v(TAG, "MobfoxBannerNativeAdView.load: error=" + error);
                }

                // Run onProgressUpdate to run the load end listener callback
                // in UI thread
                publishProgress();
                return null;
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                if (AdFactory.LOG) {
                    Log.i(TAG, "MobfoxBannerNativeAdView.load.onProgressUpdate: error=" + error
                            + " webview=" + webview + " listener=" + listener + " isCancelled="
                            + isCancelled());
                }
                // A task cancelled by destroy() reports nothing, but loadTask is still cleared
                // below.
                if (!isCancelled()) {
                    if (error == null) {
                        Analytics.getInstance(getContext()).onEvent("mobfox-native-loaded");
                        // The HTML is loaded with no base URL, so it renders as a standalone
                        // document.
                        webview.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
                        if (listener != null) {
                            listener.onAdLoaded(MobfoxBannerNativeAdView.this);
                        }
                    }
                    else {
                        Analytics.getInstance(getContext()).onEvent("mobfox-native-failed", error);
                        if (listener != null) {
                            // The failure code passed is always 0; only the error text tells
                            // failures apart.
                            listener.onAdFailedToLoad(0, error);
                        }
                    }
                }
                // Clearing the task here lets a later load() start a new request.
                loadTask = null;
            }

        };

        loadTask.execute();
    }


}
