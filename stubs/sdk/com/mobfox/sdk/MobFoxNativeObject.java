/*
 * Stand-in for MobFoxNativeObject of the MobFox SDK: the content of a native ad. A stand-in ad is a
 * plain placeholder: its headline is the word "Ad", and it has no tracker and no image to fetch.
 */
package com.mobfox.sdk;

import java.util.ArrayList;
import java.util.List;

public class MobFoxNativeObject {

    private final List<Tracker> trackers = new ArrayList<Tracker>();

    public List<Tracker> getTrackerList() {
        return trackers;
    }

    public String getText_headline() {
        return "Ad";
    }

    /**
     * There is no icon URL, so nothing is fetched and the listener is not called.
     */
    public void getIconFromURL(NativeListener listener) {
    }

    public void getMainFromURL(NativeListener listener) {
    }
}
