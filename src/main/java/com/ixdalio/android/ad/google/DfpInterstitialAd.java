/*
 * Wraps a Google Mobile Ads publisher interstitial behind the common InterstitialAd contract. The
 * constructor only stores the ad unit id and optional location. load() builds a fresh publisher
 * interstitial and attaches a listener that forwards load success and failure to the inherited
 * listener and records analytics events; it then starts the request. show() displays the ad only
 * once it reports loaded. destroy() drops the reference, so a later show() does nothing until
 * load() runs again.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;

public class DfpInterstitialAd extends InterstitialAd {

	private PublisherInterstitialAd interstitial = null;
	private String adUnitId;
	/**
	 * May be null; the request builder then leaves location off the request.
	 */
	private Location location;
	
	public DfpInterstitialAd(Context context, String adUnitId, Location location) {
		super(context);
		if (AdFactory.LOG) Log.i("IDMOBILE", "DfpInterstitialAd.new: adUnitId=" + adUnitId);
		this.adUnitId = adUnitId;
		this.location = location;
	}
	
	@Override
	public void load() {
		if (AdFactory.LOG) Log.i("IDMOBILE", "DfpInterstitialAd.load");
		
		// Each call replaces any previous interstitial, so the loaded state and callbacks that
		// matter belong only to the latest request.
		interstitial = new PublisherInterstitialAd(context);
		interstitial.setAdUnitId(adUnitId);
		final PublisherAdRequest adRequest = Google.getPublisherAdRequest(location);
		// Attached before loadAd below so the load callbacks reach this listener.
		interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
				if (AdFactory.LOG) Log.i("IDMOBILE", "DfpInterstitialAd.load.onAdLoaded: listener=" + listener);
		    	Analytics.getInstance(context).onEvent("dfp-interstitial-loaded");
				if (listener != null) listener.onAdLoaded(DfpInterstitialAd.this);
			}
			public void onAdFailedToLoad(int errorCode) {
				if (AdFactory.LOG) Log.e("IDMOBILE", "DfpInterstitialAd.load.onAdFailedToLoad: errorCode=" + errorCode);
		    	Analytics.getInstance(context).onEvent("dfp-interstitial-failed", String.valueOf(errorCode));
		    	// The failure code is turned into short text, for example "no fill", before both
		    	// code and text go to the listener.
		    	String message = Google.getAdmobErrorMessage(errorCode);
		    	if (AdFactory.LOG) Log.e("IDMOBILE", "DfpInterstitialAd.load.onAdFailedToLoad: errorCode=" + errorCode + " message=" + message);
				if (listener != null) listener.onAdFailedToLoad(errorCode, message);
			}
			public void onAdOpened() {
				if (AdFactory.LOG) Log.i("IDMOBILE", "DfpInterstitialAd.load.onAdOpened");
		    	Analytics.getInstance(context).onEvent("dfp-interstitial-shown");
			}
			public void onAdClosed() {
				if (AdFactory.LOG) Log.i("IDMOBILE", "DfpInterstitialAd.load.onAdClosed");
			}
			public void onAdLeftApplication() {
				if (AdFactory.LOG) Log.i("IDMOBILE", "DfpInterstitialAd.load.onAdLeftApplication");
		    	Analytics.getInstance(context).onEvent("dfp-interstitial-clicked");
			}
		});
		interstitial.loadAd(adRequest);
    	// The "loading" event is recorded as soon as the request is issued, whatever its outcome.
    	Analytics.getInstance(context).onEvent("dfp-interstitial-loading");
	}

	@Override
	public void show() {
		if (AdFactory.LOG) Log.i("IDMOBILE", "DfpInterstitialAd.show: interstitial=" + interstitial + " isLoaded=" + (interstitial != null && interstitial.isLoaded()));
		// A show() before the ad has loaded, or after destroy(), is silently ignored and records
		// no event.
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
	    	Analytics.getInstance(context).onEvent("dfp-interstitial-showing");
		}
	}

	@Override
	public void destroy() {
		if (AdFactory.LOG) Log.i("IDMOBILE", "DfpInterstitialAd.destroy");
		interstitial = null;
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.DFP;
	}

}
