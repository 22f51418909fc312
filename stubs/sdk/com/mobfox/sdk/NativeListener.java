/*
 * Stand-in for NativeListener of the MobFox SDK.
 */
package com.mobfox.sdk;

import android.graphics.Bitmap;

public interface NativeListener {

    void onNativeReady(Native nativeAd, MobFoxNativeObject nativeObject);

    void onNativeError(MobFoxNativeObject nativeObject, Exception e);

    void onNativeClick(MobFoxNativeObject nativeObject);

    void onNativeIcon(Bitmap icon);

    void onNativeMain(Bitmap main);
}
