/*
 * Stand-in for Tracker of the Google Analytics v4 SDK (play-services-analytics). It sends nothing
 * and keeps nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void setScreenName(String screenName) {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(Map<String, String> params) {
    }
}
