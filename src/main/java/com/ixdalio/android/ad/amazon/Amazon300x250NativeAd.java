/*
 * Shows one fixed 300x250 Amazon ad centred in this layout. The constructor stores the key and
 * calls init, which builds the AdLayout, registers the key and starts loading straight away, so
 * there is no separate load step. SDK callbacks send analytics events and forward success or
 * failure to the inherited listener. destroy releases the SDK view and empties the layout; resume
 * and pause do nothing.
 */
package com.ixdalio.android.ad.amazon;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;

public class Amazon300x250NativeAd extends NativeAdView {
	
    private String appKey;

	
	/**
	 * SDK ad view created in init and set to null once destroyed.
	 */
	private AdLayout adView;
	
	public Amazon300x250NativeAd(final Activity activity, final String appKey) {
		super(activity);
		
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "Amazon300x250NativeAd: new instance: appKey=" + appKey);
		}

		this.appKey = appKey;
        
		init();
	}




	/**
	 * Runs once from the constructor, so any listener callback made directly from here reaches
	 * only a listener already set at that point.
	 */
	private void init() {
		AdSize amazonAdSize = AdSize.SIZE_300x250;

		// create ad view
		adView = new AdLayout((Activity) getContext(), amazonAdSize);
		// Fills the parent in both directions, unlike the banner view, which wraps its height.
		adView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		setGravity(Gravity.CENTER);
		addView(adView);
		
		// load it
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "Amazon300x250NativeAd.init: appKey=" + appKey + " listener=" + listener);
		}
		// A null or empty key stops here with error code 1; the empty view stays attached but
		// nothing is registered or requested.
		if (appKey == null || "".equals(appKey)) {
			if (listener != null) {
				listener.onAdFailedToLoad(1, "Amazon Application Key must not be null or empty");
			}
			return;
		}
		// Sets the key and the test and logging flags before registerApp is called with this
		// view's context.
		AdRegistration.setAppKey(appKey);
		AdRegistration.enableTesting(AdFactory.TEST_ADS);
		AdRegistration.enableLogging(false);
		AdRegistration.registerApp(getContext());

		// Geo-location targeting is switched on for this request.
		AdTargetingOptions opt = new AdTargetingOptions()
			.enableGeoLocation(true);  

		adView.setListener(new AdListener() {

			@Override
			public void onAdLoaded(Ad ad, AdProperties properties) {
				if (AdFactory.LOG)
					Log.d("IDMOBILE", "Amazon300x250NativeAd.onAdLoaded");
				Analytics.getInstance(getContext()).onEvent("amazon-native-loaded");

				if (listener != null) {
					listener.onAdLoaded(Amazon300x250NativeAd.this);
				}
			}

			@Override
			public void onAdFailedToLoad(Ad ad, AdError error) {
				if (AdFactory.LOG)
					Log.e("IDMOBILE", "Amazon300x250NativeAd.onAdFailedToLoad: ad=" + ad + " error=" + error);
				
				String message = "unknown";
				// Turns the SDK error code into a name for the analytics event; any code not
				// listed keeps "unknown".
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
					Log.e("IDMOBILE", "Amazon300x250NativeAd.onAdFailedToLoad: " + message + ", " + error.getMessage() + " listener=" + listener);
				Analytics.getInstance(getContext()).onEvent("amazon-native-failed", message);

				if (listener != null) {
					// The listener gets -1 rather than the SDK code, plus the SDK's own message.
					listener.onAdFailedToLoad(-1, error.getMessage());
				}
			}

			@Override
			public void onAdExpanded(Ad ad) {
				if (AdFactory.LOG)
					Log.i("IDMOBILE", "Amazon300x250NativeAd.onAdExpanded: ad=" + ad);
			}

			@Override
			public void onAdDismissed(Ad ad) {
				if (AdFactory.LOG)
					Log.i("IDMOBILE", "Amazon300x250NativeAd.onAdDismissed: ad=" + ad);
			}

			@Override
			public void onAdCollapsed(Ad ad) {
				if (AdFactory.LOG)
					Log.i("IDMOBILE", "Amazon300x250NativeAd.onAdCollapsed: ad=" + ad);
			}
		});
		// The request is issued only after the listener is attached, so the callbacks above handle
		// it.
		adView.loadAd(opt);
		Analytics.getInstance(getContext()).onEvent("amazon-native-loading");
	}
	   
    @Override
    public void destroy() {
    	if (AdFactory.LOG)
    		Log.i("IDMOBILE", "Amazon300x250NativeAd.destroy: adView=" + adView);
    	// The null check makes a second destroy skip the SDK view; removeAllViews detaches it from
    	// this layout.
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

}
