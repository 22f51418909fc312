/*
 * Shows an ad whose size is chosen from layout. onMeasure converts the measured pixels to dp and
 * keeps the largest fitting configuration. A single Handler task, run two seconds after
 * construction, uses whatever config is set by then, falling back to a full-size config for the
 * auto-stretching section id. With a config, the task adds a LeadboltHtmlFixedBannerAdView child
 * and loads it through doLoadIfNeeded; without one, it reports failure to the listener. Because
 * doLoad starts true, the task loads the child whether or not load() was called, and a later
 * load() finds loadingStarted set and does nothing.
 */
package com.ixdalio.android.ad.leadbolt;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.BannerAdView;

import java.util.ArrayList;
import java.util.List;

public class LeadboltHtmlBannerAdView extends BannerAdView {

    /**
     * The two-second wait lets onMeasure set config before the task reads it. If measuring has not
     * happened by then, the fallback or the failure path is taken instead.
     */
    private static final int DELAY_MILLIS = 2000;

    private BannerAdView adView;
    private float density = 1f;
    private boolean doLoad;
    private boolean loadingStarted;

    /**
     * May be null until one of the add methods creates a list.
     */
    List<AdViewConfiguration> configurations = null;
    private String autoStretchingSectionId = null;

    private AdViewConfiguration config = null;

    public LeadboltHtmlBannerAdView(Context context, String autoStretchingSectionId, String bannerName, List<AdViewConfiguration> configurations, AdListener adListener) {
        super(context);

        doLoad = true;
        loadingStarted = false;

        // Configuration
        this.autoStretchingSectionId = autoStretchingSectionId;
        this.configurations = configurations;
        this.listener = adListener;
        // Create
        String name = bannerName;
        if (name == null || "".equals(name)) {
            name = "banner";
        }
        final String finalName = name;
        density = getResources().getDisplayMetrics().density;

        // A Handler created without a Looper argument binds to the constructing thread, so this
        // view must be built on a thread with a Looper, normally the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (AdFactory.LOG)
                    Log.v("IDMOBILE", "run: config="+config);
                if (config == null) {
                    if (autoStretchingSectionId != null && !autoStretchingSectionId.equals("")) {
                        if (AdFactory.LOG)
                            Log.v("IDMOBILE", "run: setting autostreching");
                        // Zero width and height make the child's WebView fill its parent.
                        config = new AdViewConfiguration(autoStretchingSectionId, 0, 0);
                    }
                }
                if (config == null) {
                    if (listener != null) {
                        listener.onAdFailedToLoad(0, "AdViewConfiguration not resolved");
                    }
                }
                else {
                    if (AdFactory.LOG)
                        Log.v("IDMOBILE", "run: adding adView, config="+config);
                    adView = new LeadboltHtmlFixedBannerAdView(getContext(), config.adId, config.minWidth, config.minHeight, finalName, listener);
                    addView(adView);
                    doLoadIfNeeded();
                }

            }
        }, DELAY_MILLIS);

    }

    private void doLoadIfNeeded() {
        if (AdFactory.LOG)
            Log.i("IDMOBILE", "doLoadIfNeeded: doLoad=" + doLoad + " loadingStarted=" + loadingStarted + " adView=" + adView + " config=" + config);
        // All three conditions are needed: the child must exist, loading must still be wanted, and
        // loading must not have started, so the child is loaded at most once.
        if (doLoad && !loadingStarted && adView != null) {
            doLoad = false;
            adView.load();
            loadingStarted = true;
        }
    }

    public void addAdViewConfiguration(AdViewConfiguration adViewConfiguration) {
        if (configurations == null) {
            configurations = new ArrayList<AdViewConfiguration>();
        }
        configurations.add(adViewConfiguration);
    }

    public void setAdViewConfigurations(List<AdViewConfiguration> adViewConfigurations) {
        // Keeps the caller's list itself, so later addAdViewConfiguration calls add to that list.
        configurations = adViewConfigurations;
    }

    public void addAdViewConfigurations(List<AdViewConfiguration> adViewConfigurations) {
        if (configurations == null) {
            configurations = new ArrayList<AdViewConfiguration>();
        }
        configurations.addAll(adViewConfigurations);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        if (AdFactory.LOG)
            Log.v("IDMOBILE", "onMeasure: widthSize=" + widthSize + " heightSize=" + heightSize);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (widthSize > 0 && heightSize > 0) {
            // Converts pixels to dp; for example, 720 px at density 2.0 gives 360 dp.
            int width = (int) Math.round((double) widthSize / (double) density);
            int height = (int) Math.round((double) heightSize / (double) density);
            if (AdFactory.LOG)
                Log.v("IDMOBILE", "onMeasure: width=" + width + " height=" + height);
            // Only the config set when the delayed task runs decides the child. Later measures
            // change only what getAdId returns.
            config = AdViewConfiguration.getBiggestConfiguration(configurations, width, height);
            if (AdFactory.LOG)
                Log.v("IDMOBILE", "onMeasure: config=" + config);
        }
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.LEADBOLT;
    }

    @Override
    public void destroy() {
        //no-op
    }

    @Override
    public void resume() {
        //no-op
    }

    @Override
    public void pause() {
        //no-op
    }

    @Override
    public String getAdId() {
        // Returns null until a measure or the auto-stretch fallback supplies a config.
        return config == null ? null : config.adId;
    }

    @Override
    public void load() {
        if (AdFactory.LOG)
            Log.i("IDMOBILE", "load: loadingStarted=" + loadingStarted);
        doLoadIfNeeded();
    }

}
