package com.ixdalio.android.ad.common;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * List this class as a parent of each network specific native ad view to ease common usage
 */
public abstract class NativeAdView extends RelativeLayout implements Ad {

    /**
     * common usage listener to be notified of native ad events
     */
    protected AdListener listener;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public abstract void destroy();

    public abstract void resume();

    public abstract void pause();
}
