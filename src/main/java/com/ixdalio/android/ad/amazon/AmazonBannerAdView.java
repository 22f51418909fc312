/*
 * Shows an Amazon banner in one of three named sizes, centred in this layout. Construction only
 * builds the AdLayout through Amazon.parseAmazon, so an unknown size fails in the constructor.
 * load then registers the key, attaches the SDK listener and requests an ad. Callbacks record
 * analytics events and report to the inherited listener. destroy releases the SDK view and clears
 * the key, which getAdId also returns.
 */
package com.ixdalio.android.ad.amazon;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;

public class AmazonBannerAdView extends BannerAdView implements Ad {
	
    private String appKey;

	
	/**
	 * Created in the constructor; null after destroy.
	 */
	private AdLayout adView;
	
	/**
	 * @param adSize one of "BANNER", "FULL_BANNER", "LEADERBOARD"
	 */
	public AmazonBannerAdView(final Activity activity, final String appKey, final String adSize) {
		super(activity);
		
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "AmazonBannerAdView: new instance: appKey=" + appKey);
		}

		this.appKey = appKey;
        
		init(adSize);
	}

	/**
	 * The application key is the ad id
	 */
	@Override
	public String getAdId() {
		// Returns null once destroy has run.
		return appKey;
	}
        
	private void init(final String adSize) {		
		// Throws IllegalArgumentException for sizes other than the three names, before any view is
		// added.
		AdSize amazonAdSize = Amazon.parseAmazon(adSize);

		// create ad view
		adView = new AdLayout((Activity) getContext(), amazonAdSize);
		// Full width with wrapped height, unlike the native view, which fills both ways.
		adView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER);
		addView(adView);
	}

	@Override
	public void destroy() {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "AmazonBannerAdView.destroy: adView=" + adView);
		}
		// Guarded so repeated destroy calls release the SDK view only once.
		if (adView != null) {
    		adView.destroy();
    		adView = null;
    		removeAllViews();
    	}
    	appKey = null;
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.AMAZON;
	}

	@Override
	public void load() {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "AmazonBannerAdView.init: appKey=" + appKey + " listener=" + listener);
		}
		// Also covers a load after destroy: appKey is then null, so failure code 1 is reported
		// before the nulled adView is touched.
		if (appKey == null || "".equals(appKey)) {
			if (listener != null) {
				listener.onAdFailedToLoad(1, "Amazon Application Key must not be null or empty");
			}
			return;
		}
		// Registration repeats on every load call, setting the key and flags before registerApp.
		AdRegistration.setAppKey(appKey);
		AdRegistration.enableTesting(AdFactory.TEST_ADS);
		AdRegistration.enableLogging(false);
		AdRegistration.registerApp(getContext());
		
		AdTargetingOptions opt = new AdTargetingOptions()
			.enableGeoLocation(true);  

		adView.setListener(new AdListener() {

			@Override
			public void onAdLoaded(com.amazon.device.ads.Ad ad, AdProperties properties) {
				if (AdFactory.LOG)
					Log.d("IDMOBILE", "AmazonBannerAdView.onAdLoaded");
				Analytics.getInstance(getContext()).onEvent("amazon-banner-loaded");

				if (listener != null) {
					listener.onAdLoaded(AmazonBannerAdView.this);
				}
			}

			@Override
			public void onAdFailedToLoad(com.amazon.device.ads.Ad ad, AdError error) {
				if (AdFactory.LOG)
					Log.e("IDMOBILE", "AmazonBannerAdView.onAdFailedToLoad: ad=" + ad + " error=" + error);
				
				String message = "unknown";
				// Names the SDK error only for the analytics event; unlisted codes stay "unknown".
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
					Log.e("IDMOBILE", "AmazonBannerAdView.onAdFailedToLoad: " + message + ", " + error.getMessage() + " listener=" + listener);
				Analytics.getInstance(getContext()).onEvent("amazon-banner-failed", message);

				if (listener != null) {
					// Reports -1 with the SDK message rather than the named code.
					listener.onAdFailedToLoad(-1, error.getMessage());
				}
			}

			@Override
			public void onAdExpanded(com.amazon.device.ads.Ad ad) {
				if (AdFactory.LOG)
					Log.i("IDMOBILE", "AmazonBannerAdView.onAdExpanded: ad=" + ad);
			}

			@Override
			public void onAdDismissed(com.amazon.device.ads.Ad ad) {
				if (AdFactory.LOG)
					Log.i("IDMOBILE", "AmazonBannerAdView.onAdDismissed: ad=" + ad);
			}

			@Override
			public void onAdCollapsed(com.amazon.device.ads.Ad ad) {
				if (AdFactory.LOG)
					Log.i("IDMOBILE", "AmazonBannerAdView.onAdCollapsed: ad=" + ad);
			}
		});
		// The request goes out after the listener is attached, and the loading event is logged
		// right after issuing it.
		adView.loadAd(opt);
		Analytics.getInstance(getContext()).onEvent("amazon-banner-loading");		
	}

}
