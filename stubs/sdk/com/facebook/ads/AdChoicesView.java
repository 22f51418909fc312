/*
 * Stand-in for AdChoicesView of the Facebook Audience Network SDK: the ad's AdChoices badge, which
 * a stand-in ad shows empty.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {

    public AdChoicesView(Context context, NativeAd nativeAd) {
        super(context);
    }
}
