/*
 * Stand-in for Native of the MobFox SDK, which no registry here serves. It fetches nothing: a load
 * is answered on the main looper, never inside the call, with a placeholder MobFoxNativeObject.
 * Banner.NO_FILL makes it answer no fill.
 */
package com.mobfox.sdk;

import android.content.Context;
import android.view.View;

import standin.sdk.AdPlaceholder;

public class Native {

    private NativeListener listener;

    public Native(Context context) {
    }

    public void setListener(NativeListener listener) {
        this.listener = listener;
    }

    public void load(String publisherId) {
        final boolean noFill = Banner.NO_FILL;
        AdPlaceholder.post(this, () -> {
            if (listener != null) {
                if (noFill) {
                    listener.onNativeError(null, new Exception("no fill"));
                } else {
                    listener.onNativeReady(this, new MobFoxNativeObject());
                }
            }
        });
    }

    public void registerViewForInteraction(View view) {
    }
}
