/*
 * Embeds a Google Mobile Ads banner in the common BannerAdView layout. The constructor stores the
 * ad unit id and location and calls init. init parses the size name, creates the inner AdView
 * centred horizontally, and attaches a listener that turns load results into analytics events and
 * calls on the inherited listener. load() uses the inner view directly, so it needs to run between
 * construction and destroy(). pause(), resume() and destroy() pass lifecycle calls through while
 * the inner view exists.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;

import java.util.Locale;

public class GoogleBannerAdView extends BannerAdView {

    private AdView adView;
    private String adUnitId;
    private Location location;
    
    public GoogleBannerAdView(Context context, String adUnitId, String adSize, Location location) {
    	super(context);
		if (AdFactory.LOG) Log.i("IDMOBILE", "GoogleBannerAdView.new: adUnitId=" + adUnitId);
    	this.adUnitId = adUnitId;
    	this.location = location;
    	// init runs after the fields are assigned because it sets adUnitId on the inner view.
    	init(adSize);
    }
    
    @Override
	public String getAdId() {
		return adUnitId;
	}
    
    private void init(String sizeName) {
		if (AdFactory.LOG) Log.i("IDMOBILE", "GoogleBannerAdView.init");
		
        setGravity(Gravity.CENTER_HORIZONTAL);
        
	    adView = new AdView(getContext());
	    adView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
	    // An unsupported or null size name throws here, so construction fails instead of yielding
	    // a banner with no size.
	    final AdSize adSize = Google.parse(sizeName);
	    adView.setAdSize(adSize);
	    adView.setAdUnitId(adUnitId);
	    addView(adView);
	    
		if (AdFactory.LOG) Log.d("IDMOBILE", "UIBuilder.setAdmob: size=" + adSize + " adId=" + adUnitId);
		
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (AdFactory.LOG) Log.i("IDMOBILE", "UIBuilder.onAdLoaded");
			    // The inner view is null only after destroy(). A late load callback then records a
			    // size-less event and does not notify the listener.
			    if (adView == null) {
			    	Analytics.getInstance(getContext()).onEvent("admob-banner-loaded");
			    } else {
			    	// The event name carries the banner size in dp, so a BANNER load records
			    	// admob-banner-loaded-320x50.
			    	Analytics.getInstance(getContext()).onEvent("admob-banner-loaded-" + adView.getAdSize().getWidth() + "x" + adView.getAdSize().getHeight());
			    	if (listener != null) listener.onAdLoaded(GoogleBannerAdView.this);
			    }
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				if (AdFactory.LOG) Log.e("IDMOBILE", "UIBuilder.setAdmobBanner.onAdFailedToLoad: errorCode=" + errorCode);
				String message;
				// Unlike Google.getAdmobErrorMessage, this maps codes to upper-case names. The
				// listener receives the name as is, while analytics receives it lower-cased, for
				// example admob-banner-failed-no_fill.
				switch (errorCode) {
				case AdRequest.ERROR_CODE_INTERNAL_ERROR:
					if (AdFactory.LOG) Log.e("IDMOBILE", "UIBuilder.setAdmobBanner.onAdFailedToLoad: ERROR_CODE_INTERNAL_ERROR");
					message = "INTERNAL_ERROR";
					break;
				case AdRequest.ERROR_CODE_INVALID_REQUEST:
					if (AdFactory.LOG) Log.e("IDMOBILE", "UIBuilder.setAdmobBanner.onAdFailedToLoad: ERROR_CODE_INVALID_REQUEST");
					message = "INVALID_REQUEST";
					break;
				case AdRequest.ERROR_CODE_NETWORK_ERROR:
					if (AdFactory.LOG) Log.e("IDMOBILE", "UIBuilder.setAdmobBanner.onAdFailedToLoad: ERROR_CODE_NETWORK_ERROR");
					message = "NETWORK_ERROR";
					break;
				case AdRequest.ERROR_CODE_NO_FILL:
					if (AdFactory.LOG) Log.e("IDMOBILE", "UIBuilder.setAdmobBanner.onAdFailedToLoad: ERROR_CODE_NO_FILL");
					message = "NO_FILL";
					break;
				default:
					if (AdFactory.LOG) Log.e("IDMOBILE", "UIBuilder.setAdmobBanner.onAdFailedToLoad: unknown error " + errorCode);
					message = "UNKNOWN";
					break;
				}

		    	// Locale.US keeps the lower-casing independent of the device language.
		    	Analytics.getInstance(getContext()).onEvent("admob-banner-failed-" + message.toLowerCase(Locale.US));
				if (listener != null) listener.onAdFailedToLoad(errorCode, message);
			}
			
			@Override
			public void onAdOpened() {
				if (AdFactory.LOG) Log.i("IDMOBILE", "UIBuilder.setAdmobBanner.onAdOpened");
			}
			
			@Override
			public void onAdClosed() {
				if (AdFactory.LOG) Log.i("IDMOBILE", "UIBuilder.setAdmobBanner.onAdClosed");
			}
			
			@Override
			public void onAdLeftApplication() {
				if (AdFactory.LOG) Log.i("IDMOBILE", "UIBuilder.setAdmobBanner.onAdLeftApplication");
				Analytics.getInstance(getContext()).onEvent("admob-banner-clicked");
			}
		});
	}
    
	@Override
	public void destroy() {
		if (AdFactory.LOG) Log.i("IDMOBILE", "GoogleBannerAdView.destroy: adView=" + adView);
		if (adView != null) {
			// The inner view is detached from this layout before it is destroyed. Clearing the
			// reference makes a repeated destroy() a no-op.
			removeAllViews();
			adView.destroy();
			adView = null;
		}
	}

	@Override
	public void resume() {
		// After destroy() the lifecycle calls do nothing.
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void pause() {
		if (adView != null) {
			adView.pause();
		}
	}
	
	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.ADMOB;
	}
	
	@Override
	public void load() {
	    // Each call issues a new request on the same inner view; the loading event name carries
	    // the size just as the loaded event does.
	    AdRequest adReq = Google.getAdRequest(location);
	    adView.loadAd(adReq);
	    Analytics.getInstance(getContext()).onEvent("admob-banner-loading-" + adView.getAdSize().getWidth() + "x" + adView.getAdSize().getHeight());
	}
}
