/*
 * A 320x50 banner that fetches ad markup from MobFox and renders it in a WebView. The constructor
 * builds the WebView, reads its user agent for the request and starts the advertising ID lookup.
 * load() runs one AsyncTask that builds the URL with Mobfox.getBannerRequest, downloads the XML
 * reply and parses it into the response fields on a background thread. Back on the UI thread,
 * through publishProgress, it either loads htmlString into the WebView or reports the error. The
 * response fields are shared between the two threads and reset at each parse; destroy() releases
 * the WebView, cancels a pending task and clears all state.
 */
package com.ixdalio.android.ad.mobfox;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Mobfox320x50BannerAdView extends BannerAdView {

    /**
     * Child view that shows the ad markup; destroy() sets it to null.
     */
    private WebView webview = null;

    /**
     * Non-null while a load is running; load() treats it as a busy flag and onProgressUpdate
     * clears it.
     */
    private AsyncTask loadTask;

    private String userAgent = null;
    private String publisherId = null;
    private Location location = null;

    /**
     * These fields are filled by parseResponse from the reply. A non-null error marks the load as
     * failed, whether it came from an error element, a noAd reply or an I/O or parse exception.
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
     * MobFox 320x50 banner
     */
    public Mobfox320x50BannerAdView(Context context, String adId, Location location) {
        super(context);

        this.publisherId = adId;
        this.location = location;

        webview = new WebView(getContext());

        // Compute user agent
        userAgent = webview.getSettings().getUserAgentString();
        // When the WebView reports no user agent, the JVM's http.agent property is used instead.
        if (userAgent == null) {
            // webview has no user agent
            userAgent = System.getProperty("http.agent");
            if (AdFactory.LOG) {
                Log.e("IDMOBILE", "Mobfox320x50BannerAdView.new: WebView has no user agent, userAgent=" + userAgent);
            }
        }

        // The WebView wraps its content and is centred horizontally inside this layout.
        RelativeLayout.LayoutParams webviewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        webviewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        webview.setLayoutParams(webviewLayoutParams);

        setGravity(Gravity.CENTER);
        addView(webview);

        // Started early so the ID may be ready by the first request; only the first call across
        // all banners starts a lookup.
        Mobfox.retreiveGoogleAdvertisingId(context);
    }

    public Mobfox320x50BannerAdView(Context context, String adId) {
        // With no location, the request carries no coordinates.
        this(context, adId, null);
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.MOBFOX;
    }

    @Override
    public void destroy() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "Mobfox320x50BannerAdView.destroy: webview=" + webview + " loadTask=" + loadTask);
        }
        if (webview != null) {
            // Disabled and removed from the layout before destroy(), so it is no longer attached
            // when it is torn down.
            webview.setEnabled(false);
            removeAllViews();
            webview.destroy();
            webview = null;
        }
        if (loadTask != null) {
            // cancel(true) marks the task cancelled, so a later onProgressUpdate skips the WebView
            // and the listener; it may also interrupt the running download.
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
    }

    @Override
    public void resume() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "Mobfox320x50BannerAdView.resume: webview=" + webview + " loadTask=" + loadTask);
        }
        // nothing to do here
    }

    @Override
    public void pause() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "Mobfox320x50BannerAdView.pause: webview=" + webview + " loadTask=" + loadTask);
        }
        // nothing to do here
    }

    @Override
    public String getAdId() {
        return publisherId;
    }

    /**
     * Reads the reply with a pull parser. The type attribute of a request element goes into type,
     * and text inside a known element goes into the field of the same name; other elements are
     * ignored.
     */
    private void parseResponse(InputStream responseStream) throws XmlPullParserException, IOException {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "Mobfox320x50BannerAdView.parseResponse");
        }

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser adResponseParser = factory.newPullParser();
        adResponseParser.setInput(responseStream, "UTF-8");

        String tagName = null;

        // Reset first so a value from an earlier reply can't carry over; a field missing from this
        // reply stays null.
        type = null;
        htmlString = null;
        clicktype = null;
        clickurl = null;
        urltype = null;
        refresh = null;
        scale = null;
        skippreflight = null;
        error = null;

        int eventType = adResponseParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Remembers the last opened element so the next TEXT event is credited to it.
                    tagName = adResponseParser.getName();
                    if (AdFactory.LOG) {
                        Log.i("IDMOBILE", "Mobfox320x50BannerAdView.parseResponse: tagName=" + tagName);
                    }
                    if (tagName.equals("request")) {
                        type = adResponseParser.getAttributeValue(null, "type");
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // Cleared on close so whitespace between elements is not taken as the previous
                    // element's value.
                    tagName = "";
                    break;

                case XmlPullParser.TEXT:
                    // next() reports CDATA as TEXT and merges adjacent text, so markup wrapped in
                    // CDATA arrives as one value.
                    String text = adResponseParser.getText();
                    if (tagName.equals("htmlString")) {
                        htmlString = text;
                    } else if (tagName.equals("clicktype")) {
                        clicktype = text;
                    } else if (tagName.equals("clickurl")) {
                        clickurl = text;
                    } else if (tagName.equals("urltype")) {
                        urltype = text;
                    } else if (tagName.equals("refresh")) {
                        refresh = text;
                    } else if (tagName.equals("scale")) {
                        scale = text;
                    } else if (tagName.equals("skippreflight")) {
                        skippreflight = text;
                    } else if (tagName.equals("error")) {
                        // An error element fails the load even if the reply also holds htmlString.
                        error = text;
                        if (AdFactory.LOG) {
                            Log.e("IDMOBILE", "Mobfox320x50BannerAdView.parseResponse: error=" + error);
                        }
                    }
                    break;
            }
            eventType = adResponseParser.next();
        }

        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "Mobfox320x50BannerAdView.parseResponse: type=" + type +
                    " clicktype=" + clicktype +
                    " clickurl=" + clickurl +
                    " urltype=" + urltype +
                    " refresh=" + refresh +
                    " scale=" + scale +
                    " skippreflight=" + skippreflight);
        }
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "Mobfox320x50BannerAdView.parseResponse: htmlString=" + htmlString);
        }

        // A noAd reply becomes an error with the text noAd, so onProgressUpdate reports a failure
        // instead of loading empty markup.
        if ("noAd".equals(type)) {
            if (AdFactory.LOG) {
                Log.e("IDMOBILE", "Mobfox320x50BannerAdView.parseResponse: noAd");
            }
            error = type;
        }
    }

    @Override
    public void load() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "Mobfox320x50BannerAdView.load: loadTask=" + loadTask);
        }

        // A second call while a load is running is ignored; it neither queues nor restarts the
        // request.
        if (loadTask != null) {
            // already loading
            if (AdFactory.LOG) {
                Log.e("IDMOBILE", "Mobfox320x50BannerAdView.load: already loading");
            }
        } else {
            loadTask = new AsyncTask() {

                @Override
                protected Object doInBackground(Object... params) {
                    // Built at load time, so it includes the advertising ID if the background
                    // lookup has finished since the constructor ran.
                    String request = Mobfox.getBannerRequest(getContext(), publisherId, location,
                            userAgent, 320, 50);
                    if (AdFactory.LOG) {
                        Log.i("IDMOBILE", "Mobfox320x50BannerAdView.load.doInBackground: request=" + request);
                    }

                    Analytics.getInstance(getContext()).onEvent("mobfox-banner-loading");

                    try {
                        InputStream responseStream = NetworkUtil.getInputStreamForUrl(request, false);
                        try {
                            parseResponse(responseStream);
                        } finally {
                            // A failure to close is ignored so the parse result, good or bad,
                            // stands.
                            try {
                                responseStream.close();
                            } catch (IOException e) {
                                // ignore close failure
                            }
                        }
                    } catch (IOException e) {
                        if (AdFactory.LOG) {
                            Log.e("IDMOBILE", "Mobfox320x50BannerAdView.load.doInBackground: " +
                                    "Exception parsing ad response", e);
                        }
                        error = e.getMessage();
                    } catch (XmlPullParserException e) {
                        if (AdFactory.LOG) {
                            Log.e("IDMOBILE", "Mobfox320x50BannerAdView.load.doInBackground: " +
                                    "Exception parsing ad response", e);
                        }
                        error = e.getMessage();
                    }

                    // Passes control to the UI thread, where onProgressUpdate can touch the
                    // WebView and the listener.
                    publishProgress();
                    return null;
                }

                @Override
                protected void onProgressUpdate(Object... values) {
                    if (AdFactory.LOG) {
                        Log.i("IDMOBILE", "Mobfox320x50BannerAdView.load.onProgressUpdate: " +
                                "error=" + error);
                    }

                    // A task cancelled by destroy() skips both the WebView and the callbacks.
                    if (!isCancelled()) {
                        if (error == null) {
                            // Load complete, show ad
                            Analytics.getInstance(getContext()).onEvent("mobfox-banner-loaded");
                            // No base or history URL is given; the markup is loaded as UTF-8
                            // text/html.
                            webview.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
                            if (listener != null) {
                                listener.onAdLoaded(Mobfox320x50BannerAdView.this);
                            }
                        } else {
                            Analytics.getInstance(getContext()).onEvent("mobfox-banner-failed", error);
                            if (listener != null) {
                                listener.onAdFailedToLoad(0, error);
                            }
                        }
                    }

                    // Cleared even for a cancelled task, so load() accepts the next request.
                    loadTask = null;
                }
            };

            loadTask.execute();
        }
    }

}
