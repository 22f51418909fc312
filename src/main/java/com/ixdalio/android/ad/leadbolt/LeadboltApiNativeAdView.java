/*
 * Shows one native ad from a remote ad API inside this view and reports the outcome to the
 * inherited listener. Once the view first has a usable size, onSizeChanged picks an ad size and
 * calls load(), which builds the request URL and parses the JSON reply on a background task. Back
 * on the UI thread, addNativeLayout inflates the ad layout and downloads the media and icon images
 * on a worker thread. It then registers the click handler and sends the impression ping once.
 * resume, pause and destroy attach and detach the click handler, and destroy also cancels a
 * pending load and clears the parsed state.
 */
package com.ixdalio.android.ad.leadbolt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.stream.JsonReader;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.AdvertisementIdService;
import com.ixdalio.android.ad.R;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.MdUtil;
import com.ixdalio.android.util.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for api.leadbolt.net/api/native_online.
 */

public class LeadboltApiNativeAdView extends NativeAdView {

    // Whether already downloaded images are reused instead of being loaded again
    private static final boolean CACHE_IMAGES = false;

    /**
     * Base URL of the request; getRequest appends every query parameter to it.
     */
    private static final String API_ENDPOINT_URL = "https://api.leadbolt.net/api/native_online";

    /**
     * Non-null only while a fetch is in flight; load() refuses to start a second fetch until
     * onProgressUpdate resets it to null.
     */
    private AsyncTask loadTask = null;

    /**
     * Request parameters given to the constructor; getRequest sends language, country and region
     * only when they are non-null and non-empty.
     */
    private String apiKey =  null;
    private String language =  null;
    private String countryIso2 = null;
    private String region = null;
    /**
     * Filled in the constructor from a WebView, or from the "http.agent" system property when the
     * WebView reports none.
     */
    private String userAgent = null;
    /**
     * Chosen ad size in dp, taken from the selected configuration; 0 means no size has been chosen
     * yet, which is the state onSizeChanged checks before it loads.
     */
    private int adWidth = 0;
    private int adHeight = 0;

    // Fields used for parsing
    private String marketCode = null;
    /**
     * Parsed ad fields, written by parseResponse on the background task and read on the UI thread
     * after the task publishes.
     */
    private String title = null;
    private String description = null;
    private String iconUrl = null;
    private String impressUrl = null;
    private String clickUrl = null;
    private String srcUrl = null;
    /**
     * Guards the impression ping so it is sent at most once per view; destroy does not reset it.
     */
    private boolean impressSent = false;

    private static final String LEADBOLT_DIRECTORY = "leadbolt";
    /**
     * Static cache folder for downloaded images, so every instance writes to the folder set by the
     * most recently constructed view.
     */
    private static File directory;

    /**
     * Used in the constructor to read the user agent; it is kept until destroy() releases it.
     */
    private WebView webview;
    /**
     * Inflated ad layout; null until addNativeLayout runs, and both interaction methods check it
     * before touching the click handler.
     */
    private RelativeLayout adLayout;

    /**
     * Only stores the parameters and prepares state; no network work starts until the view gets a
     * size.
     */
    public LeadboltApiNativeAdView(Context context, String apiKey, String language,
                                   String countryIso2, String region) {
        super(context);
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "LeadboltApiNativeAdView.new");
        }

        this.apiKey = apiKey;
        this.language = language;
        this.countryIso2 = countryIso2;
        this.region = region;

        // Create (temporary) WebView to obtain UserAgent
        webview = new WebView(getContext());
        // A WebView's settings give the browser user agent, which the request sends so the ad
        // server sees a real browser string.
        userAgent = webview.getSettings().getUserAgentString();
        // Fallback for devices whose WebView returns no user agent string.
        if (userAgent == null) {
            // No userAgent available, let's get the System one
            userAgent = System.getProperty("http.agent");
            if (AdFactory.LOG) {
                Log.e("IDMOBILE", "LeadboltApiNativeAdView.new: WebView has no user agent, userAgent="
                        + userAgent);
            }
        }

        // Centres the WebView within this RelativeLayout-based view, and setGravity centres the
        // other children.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        webview.setLayoutParams(layoutParams);
        setGravity(Gravity.CENTER);

        // Resolves the image cache folder under the app's cache dir; it is only created on demand
        // by the image thread.
        directory = new File(context.getCacheDir(), LEADBOLT_DIRECTORY);
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.LEADBOLT;
    }

    @Override
    public void destroy() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "LeadboltApiNativeAdView.destroy");
        }

        // Detaches the click handler while adLayout still refers to the inflated layout, before
        // that field is cleared below.
        unregisterViewForInteraction();

        // Cancels with interruption; a cancelled task skips the listener callbacks in
        // onProgressUpdate.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        // Drops all request and parsed state so a destroyed view holds no ad data.
        loadTask = null;
        apiKey =  null;
        language =  null;
        countryIso2 = null;
        region = null;
        userAgent = null;
        marketCode = null;
        title = null;
        description = null;
        iconUrl = null;
        impressUrl = null;
        clickUrl = null;
        srcUrl = null;
        // The WebView must be destroyed explicitly to release its native resources.
        if (webview != null) {
            webview.destroy();
        }
        webview = null;
        adLayout = null;
    }

    @Override
    public void resume() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "LeadboltApiNativeAdView.resume");
        }
        // Reattaches the click handler and, if the ad is shown but the impression was never sent,
        // sends it now.
        registerViewForInteraction();
    }

    @Override
    public void pause() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "LeadboltApiNativeAdView.pause");
        }
        // Only the click handler is removed; the layout and parsed ad stay in place for resume().
        unregisterViewForInteraction();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "LeadboltApiNativeAdView.onSizeChanged: w=" + w + " h=" + h
                    + " oldw=" + oldw + " oldh=" + oldh
                    + " adWidth=" + adWidth + " adHeight=" + adHeight);
        }
        super.onSizeChanged(w, h, oldw, oldh);
        // Loading is triggered once: after adWidth and adHeight are set, later size changes do not
        // reload the ad.
        if (adWidth == 0 || adHeight == 0) {
            // View has got its size, we can now load
            if (w == 0 || h == 0) {
                // Let's try to use parent layout size
                View parent = (View) getParent();
                // When this view has no size yet, the parent's size is tried instead; if that is
                // also zero, nothing happens until a later size change.
                w = parent.getWidth();
                h = parent.getHeight();
            }
            // Both sides must be positive before an ad size can be picked.
            if (h > 0 && w > 0) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Converts pixels to dp and rounds down, e.g. w=1080 at density 2.625 gives
                // 411.43, floored to 411 dp.
                int width = (int) Math.floor((double) w / metrics.density);
                int height = (int) Math.floor((double) h / metrics.density);
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE","LeadboltApiNativeAdView.onSizeChanged: dpi, width=" + width + " height=" + height);
                }
                // Supported ad sizes
                List<AdViewConfiguration> configurations = new ArrayList<>();
                // Candidate ad sizes in dp, landscape and portrait pairs plus a small square; the
                // selected entry's minWidth and minHeight become the request width and height.
                configurations.add(new AdViewConfiguration(null, 1200, 627));
                configurations.add(new AdViewConfiguration(null, 1024, 768));
                configurations.add(new AdViewConfiguration(null, 768, 1024));
                configurations.add(new AdViewConfiguration(null, 568, 320));
                configurations.add(new AdViewConfiguration(null, 320, 568));
                configurations.add(new AdViewConfiguration(null, 480, 320));
                configurations.add(new AdViewConfiguration(null, 320, 480));
                configurations.add(new AdViewConfiguration(null, 120, 120));
                // Select the closest dimension below actual view
                AdViewConfiguration config = AdViewConfiguration.getBiggestConfiguration(configurations, width, height);
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE","LeadboltApiNativeAdView.onSizeChanged: config=" + config);
                }
                // No candidate fits, so the listener gets a failure and adWidth stays 0, letting a
                // later size change try again.
                if (config == null) {
                    if (listener != null) {
                        listener.onAdFailedToLoad(0, "no matching dimensions");
                    }
                    return;
                } else {
                    // Stores the chosen size; these values go into the request and later size the
                    // media image.
                    adWidth = config.minWidth;
                    adHeight =config.minHeight;
                }
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE","LeadboltApiNativeAdView.onSizeChanged: adWidth=" + adWidth
                            + " adHeight=" + adHeight);
                }

                // Load ads
                load();
            }
        }
    }


    /**
     * Reads a JSON array of ad objects into the fields; for each key, the last object carrying it
     * supplies the value.
     */
    private void parseResponse(InputStream is) throws ParseException, IOException {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "LeadboltApiNativeAdView.parseResponse");
        }

        // Cleared first so values from a previous response cannot mix with this one.
        marketCode = null;
        title = null;
        description = null;
        iconUrl = null;
        impressUrl = null;
        clickUrl = null;
        srcUrl = null;

        // Counts parsed objects so an empty array can be turned into an error.
        JsonReader jsonReader = null;
        int count = 0;
        try {
            // The reply is decoded as UTF-8; a top-level value that is not an array makes
            // beginArray throw IllegalStateException, which load() catches.
            jsonReader = new JsonReader(new InputStreamReader(is, "UTF-8"));
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                // Parse JSON into several Ads
                jsonReader.beginObject();
                // Each name is matched against the known keys, and unknown keys have their value
                // skipped so the reader stays positioned on the next name.
                while (jsonReader.hasNext()) {
                    // Parse each Ad's fields
                    String name = jsonReader.nextName();
                    if (AdFactory.LOG) {
                        Log.i("IDMOBILE", "LeadboltApiNativeAdView.parseResponse: name=" + name);
                    }
                    // Each known key must hold a string, because nextString throws
                    // IllegalStateException on other JSON types.
                    if (name.equals("app_marketplace_code")) {
                        marketCode = jsonReader.nextString();
                        if (AdFactory.LOG) {
                            Log.d("IDMOBILE", "LeadboltApiNativeAdView.parseResponse: marketCode=" + marketCode);
                        }
                    } else if (name.equals("text_title")) {
                        title = jsonReader.nextString();
                        if (AdFactory.LOG) {
                            Log.d("IDMOBILE", "LeadboltApiNativeAdView.parseResponse: title=" + title);
                        }
                    } else if (name.equals("text_description")) {
                        description = jsonReader.nextString();
                        if (AdFactory.LOG) {
                            Log.d("IDMOBILE", "LeadboltApiNativeAdView.parseResponse: description=" + description);
                        }
                    } else if (name.equals("icon_url")) {
                        iconUrl = jsonReader.nextString();
                        if (AdFactory.LOG) {
                            Log.d("IDMOBILE", "LeadboltApiNativeAdView.parseResponse: iconUrl=" + iconUrl);
                        }
                    } else if (name.equals("imp_url")) {
                        impressUrl = jsonReader.nextString();
                        if (AdFactory.LOG) {
                            Log.d("IDMOBILE", "LeadboltApiNativeAdView.parseResponse: impressUrl=" + impressUrl);
                        }
                    } else if (name.equals("clk_url")) {
                        clickUrl = jsonReader.nextString();
                        if (AdFactory.LOG) {
                            Log.d("IDMOBILE", "LeadboltApiNativeAdView.parseResponse: clickUrl=" + clickUrl);
                        }
                    } else if (name.equals("src_url")) {
                        srcUrl = jsonReader.nextString();
                        if (AdFactory.LOG) {
                            Log.d("IDMOBILE", "LeadboltApiNativeAdView.parseResponse: srcUrl=" + srcUrl);
                        }
                    } else {
                        if (AdFactory.LOG) {
                            Log.w("IDMOBILE", "LeadboltApiNativeAdView.parseResponse: skipping " + name);
                        }
                        // Skipping is required: leaving the value unread would make the next
                        // nextName call fail.
                        jsonReader.skipValue();
                    }
                }
                // Closing each object lets the outer loop move on to the next ad in the array.
                jsonReader.endObject();
                count ++;
            }
            jsonReader.endArray();
            jsonReader.close();
            // An empty array, e.g. "[]", leaves count at 0 and raises ParseException, whose
            // message "no ad returned" becomes the load error.
            if (count == 0) {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "LeadboltApiNativeAdView.parseResponse: empty JSONArray");
                }
                // no ads
                throw new ParseException("no ad returned", 0);
            }
        } catch (UnsupportedEncodingException e) {
            // Both I/O exceptions are rethrown unchanged; the catches exist only so the finally
            // block still closes the reader.
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            // Closes the reader on every path, including parse failures, and only logs a failing
            // close.
            if (jsonReader != null) {
                try {
                    jsonReader.close();
                } catch (IOException e) {
                    if (AdFactory.LOG) {
                        Log.e("IDMOBILE", "LeadboltApiNativeAdView.parseResponse: IOException closing JsonReader", e);
                    }
                }
            }
        }

    }

    /**
     * Builds the GET URL; only the user agent is URL-encoded, and the other values are appended as
     * they are.
     */
    private String getRequest(String ip, String useragent, int width, int height) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "LeadboltApiNativeAdView.getRequest: useragent=" + useragent);
        }
        StringBuilder url = new StringBuilder(API_ENDPOINT_URL);
        url.append("?api_key=").append(apiKey);
        url.append("&client_ip=").append(ip);
        // The user agent holds spaces and slashes, so it must be encoded to fit in a query string.
        url.append("&user_agent=").append(URLEncoder.encode(useragent));
        url.append("&width=").append(width);
        url.append("&height=").append(height);
        url.append("&ad_type=").append("Image");
        // Called before the advertising id and the tracking flag are read from the service.
        AdvertisementIdService.check(getContext());
        url.append("&devad_id=").append(AdvertisementIdService.getAdvertisingId());
        // Sends 1 when the user has limited ad tracking and 0 otherwise.
        url.append("&dnt=").append((AdvertisementIdService.isLimitAdTrackingEnabled()) ? "1" : "0");
        // Optional targeting parameters are left out when null or empty.
        if (language != null && !language.equals("")) {
            url.append("&lang=").append(language);
        }
        if (countryIso2 != null && !countryIso2.equals("")) {
            url.append("&demo_country=").append(countryIso2);
        }
        if (region != null && !region.equals("")) {
            url.append("&demo_region=").append(region);
        }
        return url.toString();
    }

    /**
     * Starts one fetch at a time; a call made while a fetch is running only logs and returns.
     */
    public void load() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "LeadboltApiNativeAdView.load: loadTask=" + loadTask);
        }
        if (loadTask != null) {
            if (AdFactory.LOG) {
                Log.e("IDMOBILE", "LeadboltApiNativeAdView.load: already loading");
            }
        } else {
            // (Re-) Fetch ad
            loadTask = new AsyncTask() {

                // Set on the background thread and read in onProgressUpdate on the UI thread; null
                // means success.
                private String error = null;

                // Captures the user agent when the task is created, so destroy() clearing the
                // field does not affect a running request.
                private final String agent = userAgent;

                @Override
                protected Object doInBackground(Object... params) {
                    // The request needs the device's external IP; without it no request is made
                    // and the load fails.
                    String ip = NetworkUtil.getExternalIp();
                    if (AdFactory.LOG) {
                        Log.d("IDMOBILE","Mobfox.getBannerRequest: local=" + NetworkUtil.getLocalIpAddress()
                                + " extern=" + ip);
                    }
                    if (ip == null) {
                        error = "no external IP address";
                    } else {
                        // Runs the request and parses it on this background thread, so the parsed
                        // fields are ready before publishProgress.
                        String request = getRequest(ip, agent, adWidth, adHeight);
                        if (AdFactory.LOG) {
                            Log.i("IDMOBILE", "LeadboltApiNativeAdView.load.doInBackground: request=" + request);
                        }
                        Analytics.getInstance(getContext()).onEvent("leadbolt-native-loading-"
                                + adWidth + "x" + adHeight);

                        try {
                            // Opens the connection for the built URL and hands the stream to
                            // parseResponse.
                            InputStream is = NetworkUtil.getInputStreamForUrl(request, false);
                            if (AdFactory.LOG) {
                                Log.v("IDMOBILE", "LeadboltApiNativeAdView.load: is=" + is);
                            }
                            parseResponse(is);
                        } catch (IOException e) {
                            if (AdFactory.LOG) {
                                Log.e("IDMOBILE", "LeadboltApiNativeAdView.load.doInBackground: "
                                        + "Exception parsing ad response", e);
                            }
                            error = e.getMessage();
                        } catch (ParseException e) {
                            if (AdFactory.LOG) {
                                Log.e("IDMOBILE", "LeadboltApiNativeAdView.load.doInBackground: "
                                        + "Exception parsing ad response", e);
                            }
                            error = e.getMessage();
                        } catch (IllegalStateException e) {
                            if (AdFactory.LOG) {
                                Log.e("IDMOBILE", "LeadboltApiNativeAdView.load.doInBackground: "
                                        + "Exception parsing ad response", e);
                            }
                            // toString is used here so the error text carries the exception type
                            // as well as its message.
                            error = e.toString();
                        }
                    }

                    if (AdFactory.LOG) {
                        Log.v("IDMOBILE", "LeadboltApiNativeAdView.load: error=" + error);
                    }
                    // The result is delivered through onProgressUpdate, which runs on the UI
                    // thread where views can be touched.
                    publishProgress();
                    return null;
                }

                @Override
                protected void onProgressUpdate(Object... values) {
                    if (AdFactory.LOG) {
                        Log.i("IDMOBILE", "LeadboltApiNativeAdView.load.onProgressUpdate: error=" + error
                                + " listener=" + listener + " isCancelled=" + isCancelled());
                    }
                    // A cancelled task reports nothing to the listener or analytics.
                    if (!isCancelled()) {
                        // Success inflates the layout before onAdLoaded, so the listener sees a
                        // view that already holds title and body.
                        if (error == null) {
                            Analytics.getInstance(getContext()).onEvent("leadbolt-native-loaded");
                            try {
                                addNativeLayout();
                                if (listener != null) {
                                    listener.onAdLoaded(LeadboltApiNativeAdView.this);
                                }
                            } catch (IOException e) {
                                error = e.getMessage();
                                Analytics.getInstance(getContext()).onEvent("leadbolt-native-failed", error);
                                if (listener != null) {
                                    listener.onAdFailedToLoad(0, error);
                                }
                            }
                        } else {
                            Analytics.getInstance(getContext()).onEvent("leadbolt-native-failed", error);
                            if (listener != null) {
                                listener.onAdFailedToLoad(0, error);
                            }
                        }
                    }
                    // Clearing the task allows the next load() call; this runs whether or not the
                    // task was cancelled.
                    loadTask = null;
                }
            };
            // Starts the task with no parameters; all inputs are read from fields.
            loadTask.execute();
        }
    }

    /**
     * Fills the ad layout with the parsed text at once, while the images follow later from a
     * worker thread.
     */
    private void addNativeLayout() throws IOException {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "LeadboltApiNativeAdView.addNativeLayout");
        }

        // Setup layout
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // Inflated with this view as parent for layout params but not attached, then added
        // explicitly below.
        adLayout = (RelativeLayout) mInflater.inflate(R.layout.view_leadbolt_native_ad, this, false);
        addView(adLayout);

        // The image views are final so the posted runnables can update them once downloads finish.
        final ImageView nativeAdIcon = (ImageView) adLayout.findViewById(R.id.native_ad_icon);
        final ImageView nativeAdMedia = (ImageView) adLayout.findViewById(R.id.native_ad_media);
        TextView nativeAdTitle = (TextView) adLayout.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = (TextView) adLayout.findViewById(R.id.native_ad_body);
        nativeAdTitle.setText(title);
        nativeAdBody.setText(description);

        // Set icon and image
        final Handler handler = new Handler();
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Creates the cache folder before any image is written into it.
                if (!directory.exists()) {
                    directory.mkdir();
                }
                try {
                    if (AdFactory.LOG) { Log.v("IDMOBILE", "LeadboltApiNativeAdView.addNativeLayout: setting image media"); }
                    // Downloads the media image first; if this throws, the icon and registration
                    // steps below are skipped.
                    final File mediaFile = loadMissingImage(srcUrl);
                    // The handler was created on the UI thread in onProgressUpdate, so bitmap
                    // decoding and view updates run there; a null file leaves the view empty.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = mediaFile != null ? BitmapFactory.decodeFile(mediaFile.getAbsolutePath()) : null;
                            nativeAdMedia.setImageBitmap(bitmap);
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nativeAdMedia.getLayoutParams();
                            DisplayMetrics metrics = getResources().getDisplayMetrics();
                            // Converts the dp ad size back to pixels, e.g. 320 dp at density 2.625
                            // gives 840 px.
                            params.width = (int) Math.round(adWidth * (double) metrics.density);
                            params.height = (int) Math.round(adHeight * (double) metrics.density);
                        }
                    });

                    if (AdFactory.LOG) { Log.v("IDMOBILE", "LeadboltApiNativeAdView.addNativeLayout: setting icon"); }
                    // The icon is downloaded after the media image, so the two downloads run one
                    // after the other.
                    final File iconFile = loadMissingImage(iconUrl);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = iconFile != null ? BitmapFactory.decodeFile(iconFile.getAbsolutePath()) : null;
                            nativeAdIcon.setImageBitmap(bitmap);
                        }
                    });
                    // Posted last, so the handler's queue runs it after both image updates, and
                    // the click handler and impression come only once images are set.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            registerViewForInteraction();
                        }
                    });
                } catch (IOException e) {
                    if (AdFactory.LOG) {
                        Log.e("IDMOBILE", "LeadboltApiNativeAdView.addNativeLayout: IOException", e);
                    }

                }
            }
        })).start();
    }

    /**
     * Needs both the layout and an impression URL; without them neither the click handler nor the
     * impression is set up.
     */
    private void registerViewForInteraction() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "LeadboltApiNativeAdView.registerViewForInteraction: impressSent="+impressSent
                    + " impressUrl=" + impressUrl);
        }

        // Register View for interaction
        if (adLayout != null && impressUrl != null) {
            // A click opens the parsed click URL through an intent built by AppUtil and records an
            // analytics event.
            adLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = AppUtil.getUrlIntent(clickUrl);
                    getContext().startActivity(intent);
                    Analytics.getInstance(getContext()).onEvent("leadbolt-native-clicked");
                }
            });

            // The flag is set on the UI thread before the ping thread starts, so repeated resume
            // calls cannot send a second impression.
            if (!impressSent) {
                impressSent = true;
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        InputStream is = null;
                        try {
                            if (AdFactory.LOG) {
                                Log.i("IDMOBILE", "LeadboltApiNativeAdView.registerViewForInteraction: calling " + impressUrl);
                            }
                            // The impression is sent by opening the URL and getting its input
                            // stream; the body is never read.
                            URL url = new URL(impressUrl);
                            URLConnection connection = url.openConnection();
                            is = connection.getInputStream();
                            // The analytics event is only recorded when the connection returned a
                            // stream without an IOException.
                            Analytics.getInstance(getContext()).onEvent("leadbolt-native-shown");
                        } catch (IOException e) {
                            if (AdFactory.LOG) {
                                Log.e("IDMOBILE", "LeadboltApiNativeAdView.registerViewForInteraction: IOExceptions closing InputStream", e);
                            }
                        } finally {
                            // Closes the stream whether or not the ping succeeded, and only logs a
                            // failing close.
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    if (AdFactory.LOG) {
                                        Log.e("IDMOBILE", "LeadboltApiNativeAdView.registerViewForInteraction: IOExceptions closing InputStream", e);
                                    }
                                }
                            }
                        }
                    }
                })).start();
            }
        }
    }

    /**
     * Only removes the click handler; the layout stays visible and the impression state is kept.
     */
    private void unregisterViewForInteraction() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "LeadboltApiNativeAdView.unregisterViewForInteraction: adLayout=" + adLayout);
        }
        // Before addNativeLayout has run there is no layout and nothing to detach.
        if (adLayout != null) {
            adLayout.setOnClickListener(null);
        }
    }

    /**
     * Downloads the image at url into the cache folder and returns its file, returns null for a
     * null url, and rethrows download errors.
     */
    private File loadMissingImage(String url) throws IOException {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "LeadboltApiNativeAdView.loadMissingImage: url=" + url);
        }
        File image = null;
        if (url != null) {
            // The file name comes from MdUtil.md5 of the URL, so the same URL always maps to the
            // same file.
            String filename = MdUtil.md5(url);
            InputStream is = null;
            OutputStream os = null;
            image = new File(directory, filename);
            if (AdFactory.LOG) { Log.v("IDMOBILE", "LeadboltApiNativeAdView.loadMissingImage: image=" + image); }
            // With CACHE_IMAGES false this branch is never taken, so every call downloads and
            // overwrites the file.
            if (CACHE_IMAGES && image.exists()) {
                // Skip loading if it is already cached
                if (AdFactory.LOG) { Log.i("IDMOBILE", "LeadboltApiNativeAdView.loadMissingImage: using cached image"); }
            } else {
                if (AdFactory.LOG) { Log.i("IDMOBILE", "LeadboltApiNativeAdView.loadMissingImage: loading " + url); }
                try {
                    URL urlObject = new URL(url);
                    URLConnection connection = urlObject.openConnection();
                    is = connection.getInputStream();
                    // Opened only after the connection succeeds, so a failed connection creates no
                    // new file.
                    os = new FileOutputStream(image);

                    // Copies the body in 1024-byte chunks until read returns -1 at end of stream.
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = is.read(buffer)) != -1) {
                        os.write(buffer, 0, bytesRead);
                    }
                } catch (IOException e) {
                    if (AdFactory.LOG) { Log.e("IDMOBILE", "LeadboltApiNativeAdView.loadMissingImage: IOExceptions loading image", e); }
                    // Rethrown so the worker thread in addNativeLayout stops before it posts any
                    // further image or registration step.
                    throw e;
                } finally {
                    // Both streams are closed on every path, and a failing close is only logged.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            if (AdFactory.LOG) {
                                Log.e("IDMOBILE", "LeadboltApiNativeAdView.loadMissingImage: IOExceptions closing InputStream", e);
                            }
                        }
                    }
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            if (AdFactory.LOG) {
                                Log.e("IDMOBILE", "LeadboltApiNativeAdView.loadMissingImage: IOExceptions closing OutputStream", e);
                            }
                        }
                    }
                }
            }
        }
        // Returns the file even when it was just written, so callers decode it from disk.
        return image;
    }
}
