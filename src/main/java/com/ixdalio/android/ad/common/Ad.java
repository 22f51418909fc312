package com.ixdalio.android.ad.common;

/**
 * Common type of every banner, interstitial and native ad, whatever its network.
 */
public interface Ad {

    public AdNetwork getAdNetwork();
}
