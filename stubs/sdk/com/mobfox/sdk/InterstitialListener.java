/*
 * Stand-in for InterstitialListener of the MobFox SDK.
 */
package com.mobfox.sdk;

public interface InterstitialListener {

    void onInterstitialLoaded(Interstitial interstitial);

    void onInterstitialFailed(Interstitial interstitial, Exception e);

    void onInterstitialShown(Interstitial interstitial);

    void onInterstitialClosed(Interstitial interstitial);

    void onInterstitialFinished();

    void onInterstitialClicked(Interstitial interstitial);
}
