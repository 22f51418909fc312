/*
 * Stand-in for AdRequest of the Google Mobile Ads SDK (play-services-ads), which no registry here
 * serves. A request carries nothing: no ad is fetched.
 */
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
