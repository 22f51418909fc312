/*
 * Wraps an SDK banner in a BannerAdView so the app's generic ad code can drive it. The constructor
 * builds the banner, attaches a listener that passes load success and load errors on to the
 * inherited listener, and adds the banner as a child view. load, pause, resume and destroy each
 * hand off to the banner, and load uses the same publisher id that getAdId reports. The
 * constructor registers the listener, so it has run before any load result can arrive.
 */
package com.ixdalio.android.ad.mobfox;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.mobfox.sdk.Banner;
import com.mobfox.sdk.BannerListener;

import org.json.JSONArray;

public class MobfoxSdkBannerAdView extends BannerAdView {

    /**
     * Kept so the error callback can post its report to the UI thread.
     */
    private Activity activity;
    private String publisherId;

    private Banner banner;

    public MobfoxSdkBannerAdView(Activity activity, String publisherId) {
        super(activity);
        this.activity = activity;
        this.publisherId = publisherId;

        // Width 320 and height 50 are passed as given, and nothing in this class resizes the
        // banner afterwards.
        banner = new Banner(activity, 320, 50);
        BannerListener bannerListener = new BannerListener() {
            @Override
            public void onBannerLoaded(View v) {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "MobfoxSdkBannerAdView.onBannerLoaded");
                }
                // The listener is read when the callback fires, not when it is built, so a
                // listener set after construction still gets the result, with this ad view passed
                // back.
                if (listener != null) {
                    listener.onAdLoaded(MobfoxSdkBannerAdView.this);
                }
            }

            @Override
            public void onBannerFinished() {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "MobfoxSdkBannerAdView.onBannerFinished");
                }
            }

            @Override
            public void onBannerError(View v, Exception exception) {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "MobfoxSdkBannerAdView.onBannerError", exception);
                }
                final String message = exception.getMessage();
                if (listener != null) {
                    // Unlike onBannerLoaded, a failure is reported through runOnUiThread, so
                    // listener code may touch views; the message is taken from the exception
                    // first, so the posted task captures only the string and always reports code
                    // 0.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AdFactory.LOG) {
                                Log.i("IDMOBILE", "MobfoxSdkBannerAdView.onBannerError.run: calling onAdFailedToLoad on UI thread");
                            }
                            listener.onAdFailedToLoad(0, message);
                        }
                    });
                }
            }

            @Override
            public void onBannerClosed(View v) {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "MobfoxSdkBannerAdView.onBannerLoaded");
                }

            }

            @Override
            public void onBannerClicked(View v) {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "MobfoxSdkBannerAdView.onBannerClicked");
                }
            }

            @Override
            public boolean onCustomEvent(JSONArray parameters) {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "MobfoxSdkBannerAdView.onCustomEvent");
                }
                // Returns false for every event, and the parameters are not read.
                return false;
            }
        };
        banner.setListener(bannerListener);

        addView(banner);
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.MOBFOX;
    }

    @Override
    public void destroy() {
        // banner is assigned in the constructor and never reset in this class, so these checks
        // pass whenever the constructor completed.
        if (banner != null) {
            banner.onDestroy();
        }
    }

    @Override
    public void resume() {
        if (banner != null) {
            banner.onResume();
        }
    }

    @Override
    public void pause() {
        if (banner != null) {
            banner.onPause();
        }
    }

    @Override
    public String getAdId() {
        return publisherId;
    }

    @Override
    public void load() {
        if (banner != null) {
            // Each call starts a new request with the same publisher id, and the outcome arrives
            // through the listener set in the constructor.
            banner.load(publisherId);
        }
    }
}
