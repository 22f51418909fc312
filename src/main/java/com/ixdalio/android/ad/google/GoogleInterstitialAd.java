/*
 * Wraps the standard Google Mobile Ads interstitial behind the common InterstitialAd contract. It
 * mirrors DfpInterstitialAd but uses the plain AdRequest and admob- analytics event names. load()
 * creates a fresh interstitial and attaches a listener that forwards load results to the inherited
 * listener and records events; it then starts the request. show() acts only on a loaded ad, and
 * destroy() drops the reference.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;

public class GoogleInterstitialAd extends InterstitialAd {

	/**
	 * Null until the first load() and again after destroy().
	 */
	private com.google.android.gms.ads.InterstitialAd interstitial = null;
	private String adUnitId;
	private Location location;
	
	public GoogleInterstitialAd(Context context, String adUnitId, Location location) {
		super(context);
		if (AdFactory.LOG) Log.i("IDMOBILE", "GoogleInterstitialAd.new: adUnitId=" + adUnitId);
		this.adUnitId = adUnitId;
		this.location = location;
	}
	
	@Override
	public void load() {
		// Each load() discards any previous interstitial, so only the latest request's callbacks
		// and loaded state count.
		interstitial = new com.google.android.gms.ads.InterstitialAd(context);
		interstitial.setAdUnitId(adUnitId);
	    final AdRequest adRequest = Google.getAdRequest(location);
		interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
				if (AdFactory.LOG) Log.i("IDMOBILE", "GoogleInterstitialAd.load.onAdLoaded: listener=" + listener);
		    	Analytics.getInstance(context).onEvent("admob-interstitial-loaded");
				if (listener != null) listener.onAdLoaded(GoogleInterstitialAd.this);
			}
			public void onAdFailedToLoad(int errorCode) {
				if (AdFactory.LOG) Log.e("IDMOBILE", "GoogleInterstitialAd.load.onAdFailedToLoad: errorCode=" + errorCode);
		    	// The raw error code goes to analytics as the label. The listener receives the
		    	// code together with its text from Google.getAdmobErrorMessage.
		    	Analytics.getInstance(context).onEvent("admob-interstitial-failed", String.valueOf(errorCode));
		    	String message = Google.getAdmobErrorMessage(errorCode);
		    	if (AdFactory.LOG) Log.e("IDMOBILE", "GoogleInterstitialAd.load.onAdFailedToLoad: errorCode=" + errorCode + " message=" + message);
				if (listener != null) listener.onAdFailedToLoad(errorCode, message);
			}
			public void onAdOpened() {
				if (AdFactory.LOG) Log.i("IDMOBILE", "GoogleInterstitialAd.load.onAdOpened");
		    	Analytics.getInstance(context).onEvent("admob-interstitial-shown");
			}
			public void onAdClosed() {
				if (AdFactory.LOG) Log.i("IDMOBILE", "GoogleInterstitialAd.load.onAdClosed");
			}
			public void onAdLeftApplication() {
				if (AdFactory.LOG) Log.i("IDMOBILE", "GoogleInterstitialAd.load.onAdLeftApplication");
		    	Analytics.getInstance(context).onEvent("admob-interstitial-clicked");
			}
		});
		interstitial.loadAd(adRequest);
    	Analytics.getInstance(context).onEvent("admob-interstitial-loading");
	}

	@Override
	public void show() {
		if (AdFactory.LOG) Log.i("IDMOBILE", "GoogleInterstitialAd.show");
		// An ad that is still loading, has failed or was destroyed is not shown, and no showing
		// event is recorded.
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
	    	Analytics.getInstance(context).onEvent("admob-interstitial-showing");
		}
	}

	@Override
	public void destroy() {
		interstitial = null;
	}

	@Override
	public AdNetwork getAdNetwork() {
		// Reported as ADMOB; the publisher variant reports DFP.
		return AdNetwork.ADMOB;
	}

}
