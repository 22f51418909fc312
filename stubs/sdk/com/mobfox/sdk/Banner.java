/*
 * Stand-in for Banner of the MobFox SDK, which no registry here serves. It fetches nothing: a load
 * is answered on the main looper, never inside the call, and a loaded banner shows a plain grey
 * block with the word "Ad".
 */
package com.mobfox.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class Banner extends TextView {

    /**
     * Set only by tests: every MobFox ad (banner, interstitial and native) then answers no fill.
     */
    public static boolean NO_FILL = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerListener listener;

    /**
     * The size is in dp.
     */
    public Banner(Context context, int width, int height) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        setMinWidth(Math.round(width * density));
        setMinHeight(Math.round(height * density));
        setGravity(Gravity.CENTER);
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    public void load(String publisherId) {
        final boolean noFill = NO_FILL;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!noFill) {
                    setBackgroundColor(Color.GRAY);
                    setTextColor(Color.BLACK);
                    setText("Ad");
                }
                if (listener != null) {
                    if (noFill) {
                        listener.onBannerError(Banner.this, new Exception("no fill"));
                    } else {
                        listener.onBannerLoaded(Banner.this);
                    }
                }
            }
        });
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
