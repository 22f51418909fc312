/*
 * Stand-in for InterstitialAdListener of the Smaato SOMA SDK.
 */
package com.smaato.soma.interstitial;

public interface InterstitialAdListener {

    void onReadyToShow();

    void onWillShow();

    void onWillOpenLandingPage();

    void onWillClose();

    void onFailedToLoadAd();
}
