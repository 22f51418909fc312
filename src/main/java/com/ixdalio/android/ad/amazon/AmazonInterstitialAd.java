/*
 * Wraps an Amazon full-screen interstitial behind common load, show and destroy calls. The
 * constructor registers the app key once. Each load builds a new SDK interstitial, attaches a
 * listener and requests an ad, and show displays whichever interstitial the last load created.
 * Callbacks record analytics events and forward success or failure to the inherited listener.
 * destroy only drops references, so later show calls do nothing and later loads report a missing
 * key.
 */
package com.ixdalio.android.ad.amazon;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;

public class AmazonInterstitialAd extends InterstitialAd implements Ad {
	
	private Activity activity;
    private String appKey;
    /**
     * Created anew by each load and replaced on the next; null until the first load and after
     * destroy.
     */
    private com.amazon.device.ads.InterstitialAd interstitial;
	
	public AmazonInterstitialAd(final Activity activity, final String appKey) {
		super(activity);

		this.activity = activity;
		this.appKey = appKey;

		init();
	}
		
	/**
	 * Registration is skipped silently for a missing key; load reports that case to the listener
	 * instead.
	 */
	private void init() {
		// register app
		if (appKey == null || "".equals(appKey)) {
			return;
		}
		AdRegistration.setAppKey(appKey);
		AdRegistration.enableTesting(AdFactory.TEST_ADS);
		AdRegistration.enableLogging(false);
		AdRegistration.registerApp(activity);
	}
       
    @Override
	public void load() {
    	// Checked again because init only skips; this is where code 1 reaches the listener, and
    	// after destroy the key is null, so this path is taken.
    	if (appKey == null || "".equals(appKey)) {
			if (listener != null) {
				listener.onAdFailedToLoad(1, "Amazon Application Key must not be null or empty");
			}
			return;
		}
    	
    	// A fresh SDK object per load; any previous one is dropped without further calls.
    	interstitial = new com.amazon.device.ads.InterstitialAd(activity);

		AdTargetingOptions opt = new AdTargetingOptions()
			.enableGeoLocation(true);  

		interstitial.setListener(new AdListener() {

			@Override
			public void onAdLoaded(com.amazon.device.ads.Ad ad, AdProperties properties) {
				if (AdFactory.LOG)
					Log.i("IDMOBILE", "AmazonInterstitialAd.load.onAdLoaded: listener=" + listener);
				Analytics.getInstance(activity).onEvent("amazon-interstitial-loaded");

				if (listener != null) {
					listener.onAdLoaded(AmazonInterstitialAd.this);
				}
			}

			@Override
			public void onAdFailedToLoad(com.amazon.device.ads.Ad ad, AdError error) {
				if (AdFactory.LOG)
					Log.e("IDMOBILE", "AmazonInterstitialAd.load.onAdFailedToLoad: ad=" + ad + " error=" + error);
				
				String message = "unknown";
				// The name chosen here feeds both analytics and the listener message; unlisted
				// codes stay "unknown".
				switch (error.getCode()) {
					case NO_FILL : 
						message = "NO_FILL";
						break;
					case INTERNAL_ERROR : 
						message = "INTERNAL_ERROR";
						break;
					case NETWORK_ERROR: 
						message = "NETWORK_ERROR";
						break;
					case NETWORK_TIMEOUT: 
						message = "NETWORK_TIMEOUT";
						break;
					case REQUEST_ERROR: 
						message = "REQUEST_ERROR";
						break;
				}
				if (AdFactory.LOG)
					Log.e("IDMOBILE", "AmazonInterstitialAd.load.onAdFailedToLoad: " + message + ", " + error.getMessage());
				Analytics.getInstance(activity).onEvent("amazon-interstitial-failed", message);

				if (listener != null) {
					// Unlike the banner and native views, the listener gets the enum ordinal of
					// the SDK code and a message such as "NO_FILL, " followed by the SDK text.
					listener.onAdFailedToLoad(error.getCode().ordinal(), message + ", " + error.getMessage());
				}
			}

			@Override
			public void onAdExpanded(com.amazon.device.ads.Ad ad) {
				if (AdFactory.LOG)
					Log.i("IDMOBILE", "AmazonInterstitialAd.load.onAdExpanded: ad=" + ad);
			}

			@Override
			public void onAdDismissed(com.amazon.device.ads.Ad ad) {
				if (AdFactory.LOG)
					Log.i("IDMOBILE", "AmazonInterstitialAd.load.onAdDismissed: ad=" + ad);
			}

			@Override
			public void onAdCollapsed(com.amazon.device.ads.Ad ad) {
				if (AdFactory.LOG)
					Log.i("IDMOBILE", "AmazonInterstitialAd.load.onAdCollapsed: ad=" + ad);
			}
		});
		interstitial.loadAd(opt);
		Analytics.getInstance(activity).onEvent("amazon-interstitial-loading");
	} 
    
    @Override
	public void show() {
    	// Acts only once load has created an interstitial; the analytics event is recorded after
    	// showAd returns.
    	if (interstitial != null) {
    		interstitial.showAd();
    		Analytics.getInstance(activity).onEvent("amazon-interstitial-showing");
    	}
    }

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.AMAZON;
	}
	
    @Override
    public void destroy() {
    	interstitial = null;
    	activity = null;
    	appKey = null;
    }

}
