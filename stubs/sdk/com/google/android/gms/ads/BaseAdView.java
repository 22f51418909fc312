/*
 * Stand-in for BaseAdView of the Google Mobile Ads SDK (play-services-ads), the parent of its ad
 * views. It fetches nothing: a load is answered on the main looper, never inside the call, and a
 * loaded view shows a plain grey block with the word "Ad".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class BaseAdView extends TextView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public BaseAdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Sizes the placeholder to the ad size, given in dp.
     */
    protected void setPlaceholderSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinWidth(Math.round(adSize.getWidth() * density));
        setMinHeight(Math.round(adSize.getHeight() * density));
    }

    protected void load(final boolean noFill) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!noFill) {
                    setBackgroundColor(Color.GRAY);
                    setTextColor(Color.BLACK);
                    setText("Ad");
                }
                if (adListener != null) {
                    if (noFill) {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    } else {
                        adListener.onAdLoaded();
                    }
                }
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    public void pause() {
    }

    public void resume() {
    }
}
