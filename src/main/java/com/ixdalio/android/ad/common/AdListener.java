package com.ixdalio.android.ad.common;

/**
 * Common usage listener notified of ad events, on the UI thread.
 */
public interface AdListener {

    public void onAdLoaded(Ad ad);

    public void onAdFailedToLoad(int errorCode, String errorMessage);

    public void onAdSkipped(Ad ad);

    public void onAdEnded(Ad ad);
}
