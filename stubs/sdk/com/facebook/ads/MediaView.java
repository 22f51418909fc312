/*
 * Stand-in for MediaView of the Facebook Audience Network SDK: it shows a plain grey block with
 * the word "Ad" for a loaded native ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import standin.sdk.AdPlaceholder;

public class MediaView extends TextView {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setNativeAd(NativeAd nativeAd) {
        if (nativeAd.isAdLoaded()) {
            AdPlaceholder.show(this);
        }
    }
}
