/*
 * Stand-in for Native of the MobFox SDK, which no registry here serves. It fetches nothing: a load
 * is answered on the main looper, never inside the call, with a placeholder MobFoxNativeObject.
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
        AdPlaceholder.post(this, () -> {
            if (listener != null) {
                listener.onNativeReady(this, new MobFoxNativeObject());
            }
        });
    }

    public void registerViewForInteraction(View view) {
    }
}
