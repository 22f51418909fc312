/*
 * Stand-in for AppTracker of the Leadbolt AppTracker SDK, which no registry here serves. It fetches
 * nothing: caching a placement is answered on the main looper, never inside the call, and once
 * shown a cached placement reports itself loaded and then closed.
 */
package com.apptracker.android.track;

import android.content.Context;

import com.apptracker.android.listener.AppModuleListener;

import java.util.HashSet;
import java.util.Set;

import standin.sdk.AdPlaceholder;

public class AppTracker {

    private static final Set<String> CACHED = new HashSet<String>();
    private static AppModuleListener listener;

    public static void setModuleListener(AppModuleListener moduleListener) {
        listener = moduleListener;
    }

    public static void startSession(Context context, String appKey) {
    }

    public static void loadModuleToCache(Context context, final String placement) {
        AdPlaceholder.post(AppTracker.class, () -> {
            CACHED.add(placement);
            if (listener != null) {
                listener.onModuleCached(placement);
            }
        });
    }

    public static boolean isAdReady(String placement) {
        return CACHED.contains(placement);
    }

    public static void loadModule(Context context, final String placement) {
        if (!CACHED.remove(placement)) {
            return;
        }
        AdPlaceholder.post(AppTracker.class, () -> {
            if (listener != null) {
                listener.onModuleLoaded(placement);
                listener.onModuleClosed(placement);
            }
        });
    }
}
