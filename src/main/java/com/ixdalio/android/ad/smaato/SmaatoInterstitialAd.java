/*
 * Sets up an SDK interstitial whose adspace is chosen from the configurations by the screen size
 * in dp, measured once in the constructor. When no configuration fits, the constructor stops
 * early, leaving no interstitial and no adspace id, and load() then reports a failure instead of
 * making a request. Otherwise load() starts one async request, the SDK callbacks report loaded or
 * failed to the shared listener, and show() displays the ad. Every analytics event carries the
 * screen size as a suffix, such as 360x640.
 */
package com.ixdalio.android.ad.smaato;

import android.app.Activity;
import android.location.Location;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;

import java.util.List;

public class SmaatoInterstitialAd extends InterstitialAd {
	
	private Interstitial interstitial = null;
	
	private boolean loadingStarted = false;
	
	/**
	 * Null doubles as the marker that no configuration matched the screen.
	 */
	private Long adspaceId = null;
	
	private int screenWidth = 0, screenHeight = 0;
	
	public SmaatoInterstitialAd(Activity activity, List<AdViewConfiguration> configurations, Location location, String keywords) {
		super(activity);
		if (Smaato.PUBLISHER_ID == null || Smaato.PUBLISHER_ID.equals(""))
			throw new IllegalStateException("Smaato.PUBLISHER_ID must be set");
		
		if (AdFactory.LOG) Log.i("IDMOBILE", "SmaatoInterstitialAd.new: " + configurations.size() + " configurations");
		
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Pixels to dp, rounded: 1080x1920 px at density 3.0 gives 360x640.
		screenWidth = Math.round(metrics.widthPixels / metrics.density);
		screenHeight = Math.round(metrics.heightPixels / metrics.density);
		Log.d("IDMOBILE", "SmaatoInterstitialAd.new: metrics.widthPixels=" + metrics.widthPixels + " screenWidth=" + screenWidth);
		Log.d("IDMOBILE", "SmaatoInterstitialAd.new: metrics.heightPixels=" + metrics.heightPixels + " screenHeight=" + screenHeight);
		
		AdViewConfiguration configuration = AdViewConfiguration.getBiggestConfiguration(configurations, screenWidth, screenHeight);
		Log.d("IDMOBILE", "SmaatoInterstitialAd.new: configuration=" + configuration);
		if (configuration == null) {	
			Log.e("IDMOBILE", "SmaatoInterstitialAd.new: no configuration found for " + screenWidth + "x" + screenHeight);
			// Returning here leaves interstitial and adspaceId null, which load() and show() both
			// check.
			return;
		}
		// Throws NumberFormatException when adId is not a decimal number.
		adspaceId = Long.parseLong(configuration.adId);
		if (AdFactory.LOG) Log.i("IDMOBILE", "SmaatoInterstitialAd.new: adspaceId=" + adspaceId);
		
		interstitial = new Interstitial(activity);
		// let the SDK locate the user only when no location is given
		interstitial.setLocationUpdateEnabled(location == null);
		if (location != null) {
			interstitial.getUserSettings().setLatitude(location.getLatitude());
			interstitial.getUserSettings().setLongitude(location.getLongitude());
		}
		
		// Keywords are applied only when they are non-null and non-empty.
		if (keywords != null && !"".equals(keywords)) {
			interstitial.getUserSettings().setKeywordList(keywords);
		}
	   
	    
		interstitial.setInterstitialAdListener(new InterstitialAdListener() {

			@Override
			public void onReadyToShow() {
				if (AdFactory.LOG)
					Log.i("IDMOBILE", "SmaatoInterstitialAd.onReadyToShow: listener=" +  listener);				
				Analytics.getInstance(context).onEvent("smaato-interstitial-loaded-" + screenWidth + "x" + screenHeight);
				if (listener != null) listener.onAdLoaded(SmaatoInterstitialAd.this);
			}

			@Override
			public void onWillShow() {		
				if (AdFactory.LOG) Log.i("IDMOBILE", "SmaatoInterstitialAd.onWillShow");
				Analytics.getInstance(context).onEvent("smaato-interstitial-shown-" + screenWidth + "x" + screenHeight);
			}

			@Override
			public void onWillOpenLandingPage() {
				if (AdFactory.LOG) Log.i("IDMOBILE", "SmaatoInterstitialAd.onWillOpenLandingPage");
				Analytics.getInstance(context).onEvent("smaato-interstitial-clicked-" + screenWidth + "x" + screenHeight);
			}

			@Override
			public void onWillClose() {
				if (AdFactory.LOG) Log.i("IDMOBILE", "SmaatoInterstitialAd.onWillClose");
			}

			@Override
			public void onFailedToLoadAd() {
				if (AdFactory.LOG) Log.e("IDMOBILE", "SmaatoInterstitialAd.onFailedToLoadAd");
				Analytics.getInstance(context).onEvent("smaato-interstitial-failed-" + screenWidth + "x" + screenHeight);
				// The SDK callback supplies no detail, so the message passed on is null.
				if (listener != null) listener.onAdFailedToLoad(0, null);
			}
		});
	    interstitial.getAdSettings().setPublisherId(Smaato.PUBLISHER_ID);
	    interstitial.getAdSettings().setAdspaceId(adspaceId);
	}

	@Override
	public void load() {
		// One-shot: the flag is set before either branch, so even a no-config failure is reported
		// only once, and later calls do nothing.
		if (!loadingStarted) {
			loadingStarted = true;
			if (adspaceId == null) {
				// With no listener, the no-config case stays silent and records no event.
				if (listener != null) {
					Analytics.getInstance(context).onEvent("smaato-interstitial-failed-noconfig-" + screenWidth + "x" + screenHeight);
					listener.onAdFailedToLoad(0, "no suitable configuration");
				}
			} else {
				Analytics.getInstance(context).onEvent("smaato-interstitial-loading-" + screenWidth + "x" + screenHeight);
				interstitial.asyncLoadNewBanner();
			}
		}
	}

	@Override
	public void show() {
		// Does nothing before load() or when the constructor found no configuration; it does not
		// check whether onReadyToShow has fired.
		if (loadingStarted && interstitial != null) {
			Analytics.getInstance(context).onEvent("smaato-interstitial-showing-" + screenWidth + "x" + screenHeight);
			interstitial.show();
	    }		
	}

	@Override
	public void destroy() {
		if (interstitial != null) interstitial.destroy();
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.SMAATO;
	}	
}
