/*
 * Waits on its own background thread for onMeasure to pick an ad configuration, then builds and
 * loads a LeadboltHtmlFixedBannerAdView child on the constructing thread. The thread polls config
 * once per second until onMeasure sets it or destroy() sets doCancel. It then posts to a Handler
 * that adds and loads the child if a config exists, and otherwise reports failure to the listener.
 * Unlike LeadboltHtmlBannerAdView, there is no fixed delay, and the child loads as soon as it is
 * created. pause, resume and destroy are passed on to the child once it exists.
 */
package com.ixdalio.android.ad.leadbolt;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.ad.common.NativeAdView;

import java.util.ArrayList;
import java.util.List;

public class LeadboltHtmlNativeAdView extends NativeAdView {

    private BannerAdView adView;

    private float density = 1f;

    /**
     * Set by destroy on the UI thread and read by the polling thread, hence volatile.
     */
    private volatile boolean doCancel = false;

    List<AdViewConfiguration> configurations = null;
    private String autoStretchingSectionId = null;

    /**
     * Written by onMeasure on the UI thread and read by the polling thread, hence volatile.
     */
    private volatile AdViewConfiguration config = null;


    public LeadboltHtmlNativeAdView(Context context, String autoStretchingSectionId, String bannerName, List<AdViewConfiguration> configurations, AdListener adListener) {
        super(context);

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
        setGravity(Gravity.CENTER);

        // Listener
        final Handler handler = new Handler();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // For example, if onMeasure sets config at t=2.3s, the next check near t=3s ends
                // the loop.
                while (config == null && !doCancel) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        if (AdFactory.LOG)
                            Log.e("IDMOBILE", "LeadboltHtmlNativeAdView.new.run: InterruptedException while sleeping");
                    }
                }

                // In case it's autostretching
                if (config == null) {
                    if (LeadboltHtmlNativeAdView.this.autoStretchingSectionId != null && !LeadboltHtmlNativeAdView.this.autoStretchingSectionId.equals("")) {
                        if (AdFactory.LOG)
                            Log.v("IDMOBILE", "run: setting autostreching");
                        config = new AdViewConfiguration(LeadboltHtmlNativeAdView.this.autoStretchingSectionId, 0, 0);
                    }
                }

                // UI changes in main thread
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (AdFactory.LOG)
                            Log.i("IDMOBILE", "run: config=" + config + " listener=" + listener);

                        if (config == null) {
                            if (listener != null) {
                                listener.onAdFailedToLoad(0, "AdViewConfiguration not resolved");
                            }
                        }
                        else {
                            if (AdFactory.LOG)
                                Log.v("IDMOBILE", "run: adding adView, config=" + config);
                            // Created inside the posted runnable because views must be built and
                            // added on the UI thread.
                            adView = new LeadboltHtmlFixedBannerAdView(getContext(), config.adId, config.minWidth, config.minHeight, finalName, listener);
                            addView(adView);
                            // Loads at once; there is no separate load() step for the child.
                            adView.load();
                        }
                    }

                });

            }

        }).start();

    }

    /**
     * Additions affect only later onMeasure calls.
     */
    public void addAdViewConfiguration(AdViewConfiguration adViewConfiguration) {
        if (configurations == null) {
            configurations = new ArrayList<AdViewConfiguration>();
        }
        configurations.add(adViewConfiguration);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        if (AdFactory.LOG)
            Log.i("IDMOBILE", "onMeasure: widthSize=" + widthSize + " heightSize=" + heightSize);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (widthSize > 0 && heightSize > 0) {
            int width = (int) Math.round((double) widthSize / (double) density);
            int height = (int) Math.round((double) heightSize / (double) density);
            if (AdFactory.LOG)
                Log.v("IDMOBILE", "onMeasure: width=" + width + " height=" + height);
            // Recomputed on each measure with a positive size. The polling thread stops at the
            // first non-null value, so later measures do not replace the child.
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
        if (adView != null) {
            adView.destroy();
        }
        autoStretchingSectionId = null;
        configurations = null;
        config = null;
        // This ends the polling loop. Because autoStretchingSectionId is now null, the posted task
        // finds no config and reports failure to the listener, which is not cleared.
        doCancel = true;
    }

    @Override
    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

}
