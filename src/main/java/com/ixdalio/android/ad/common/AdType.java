package com.ixdalio.android.ad.common;

/**
 * Kinds of ad an AdFactory builds.
 */
public enum AdType {
    BANNER,
    INTERSTITIAL,
    NATIVE
}
