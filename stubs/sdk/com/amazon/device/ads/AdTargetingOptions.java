/*
 * Stand-in for AdTargetingOptions of the Amazon Mobile Ads SDK. Nothing is fetched, so nothing is
 * targeted.
 */
package com.amazon.device.ads;

public class AdTargetingOptions {

    public AdTargetingOptions enableGeoLocation(boolean enabled) {
        return this;
    }
}
