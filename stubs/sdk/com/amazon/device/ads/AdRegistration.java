/*
 * Stand-in for AdRegistration of the Amazon Mobile Ads SDK, which no registry here serves. No app
 * is registered anywhere.
 */
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {

    public static void setAppKey(String appKey) {
    }

    public static void enableTesting(boolean enabled) {
    }

    public static void enableLogging(boolean enabled) {
    }

    public static void registerApp(Context context) {
    }
}
