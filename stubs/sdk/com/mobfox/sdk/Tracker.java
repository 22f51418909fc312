/*
 * Stand-in for Tracker of the MobFox SDK: an impression URL of a native ad. A stand-in ad has
 * none.
 */
package com.mobfox.sdk;

public class Tracker {

    private final String url;

    Tracker(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
