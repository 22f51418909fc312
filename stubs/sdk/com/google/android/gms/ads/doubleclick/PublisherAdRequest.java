/*
 * Stand-in for PublisherAdRequest (DFP) of the Google Mobile Ads SDK (play-services-ads), which
 * no registry here serves. A request carries nothing: no ad is fetched.
 */
package com.google.android.gms.ads.doubleclick;

import android.location.Location;

public class PublisherAdRequest {

    /**
     * Set only by tests: every DFP request then answers no fill.
     */
    public static boolean NO_FILL = false;

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
