/*
 * Stand-in for Native of the MobFox SDK, which no registry here serves. It fetches nothing: a load
 * is answered on the main looper, never inside the call, with a placeholder MobFoxNativeObject.
 * Banner.NO_FILL makes it answer no fill.
 */
package com.mobfox.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Native {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private NativeListener listener;

    public Native(Context context) {
    }

    public void setListener(NativeListener listener) {
        this.listener = listener;
    }

    public void load(String publisherId) {
        final boolean noFill = Banner.NO_FILL;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    if (noFill) {
                        listener.onNativeError(null, new Exception("no fill"));
                    } else {
                        listener.onNativeReady(Native.this, new MobFoxNativeObject());
                    }
                }
            }
        });
    }

    public void registerViewForInteraction(View view) {
    }
}
