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
        AdPlaceholder.post(this, () -> {
            AdPlaceholder.show(this);
            if (listener != null) {
                listener.onBannerLoaded(this);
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
