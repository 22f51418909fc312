/*
 * Stand-in for BaseAdView of the Google Mobile Ads SDK (play-services-ads), the parent of its ad
 * views. It fetches nothing: a load is answered on the main looper, never inside the call, and a
 * loaded view shows a plain grey block with the word "Ad".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import standin.sdk.AdPlaceholder;

public class BaseAdView extends TextView {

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

    protected void setPlaceholderSize(AdSize adSize) {
        AdPlaceholder.size(this, adSize.getWidth(), adSize.getHeight());
    }

    protected void load(final boolean noFill) {
        AdPlaceholder.post(this, () -> {
            if (!noFill) {
                AdPlaceholder.show(this);
            }
            if (adListener != null) {
                if (noFill) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                } else {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void destroy() {
        AdPlaceholder.cancel(this);
    }

    public void pause() {
    }

    public void resume() {
    }
}
