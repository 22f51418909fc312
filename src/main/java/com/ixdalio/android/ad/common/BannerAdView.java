package com.ixdalio.android.ad.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * List this class as a parent of each network specific implementation to ease common usage
 */
public abstract class BannerAdView extends RelativeLayout implements Ad {

    /**
     * common usage listener to be notified of banner ad events
     */
    protected AdListener listener;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Subclasses read the listener when each callback fires, so it may be set or replaced after
     * load(). Null means events are dropped.
     */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Subclass methods here may be called in any order by callers. Each implementation guards its
     * own state.
     */
    public abstract void destroy();

    public abstract String getAdId();

    public abstract void load();

    public abstract void pause();

    public abstract void resume();
}
