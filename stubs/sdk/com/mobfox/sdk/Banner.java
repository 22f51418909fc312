/*
 * Stand-in for Banner of the MobFox SDK, which no registry here serves. It fetches nothing: a load
 * is answered on the main looper, never inside the call, and a loaded banner shows a plain grey
 * block with the word "Ad".
 */
package com.mobfox.sdk;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import standin.sdk.AdPlaceholder;

public class Banner extends TextView {

    /**
     * Set only by tests: every MobFox ad (banner, interstitial and native) then answers no fill.
     */
    public static boolean NO_FILL = false;

    private BannerListener listener;

    /**
     * The size is in dp.
     */
    public Banner(Context context, int width, int height) {
        super(context);
        AdPlaceholder.size(this, width, height);
        setGravity(Gravity.CENTER);
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    public void load(String publisherId) {
        final boolean noFill = NO_FILL;
        AdPlaceholder.post(this, () -> {
            if (!noFill) {
                AdPlaceholder.show(this);
            }
            if (listener != null) {
                if (noFill) {
                    listener.onBannerError(this, new Exception("no fill"));
                } else {
                    listener.onBannerLoaded(this);
                }
            }
        });
    }

    public void onDestroy() {
        AdPlaceholder.cancel(this);
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
