/*
 * Wraps the SDK's BannerView in an ad view that requests a banner only once two conditions are
 * met: load() has been called, and a measure pass has reported a nonzero size. onMeasure converts
 * the offered size to dp and picks the configuration, while load() raises the doLoad flag. Both
 * then funnel into doLoadIfNeeded, which turns the chosen configuration into an adspace id, an
 * AdDimension and a pixel layout size before starting the async load. SDK callbacks are forwarded
 * to the shared listener and recorded as analytics events.
 */
package com.ixdalio.android.ad.smaato;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.util.Log;
import android.widget.RelativeLayout;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;
import com.smaato.soma.AdDimension;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.BaseView;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.exception.ClosingLandingPageFailed;

import java.util.ArrayList;
import java.util.List;

public class SmaatoBannerAdView extends BannerAdView {

	/**
	 * Handed to setAutoReloadFrequency, so after the first request the SDK refreshes the banner
	 * itself, and this class issues at most one request.
	 */
	private static final int RELOAD_INTERVAL = 60;
	
	private List<AdViewConfiguration> configurations = new ArrayList<AdViewConfiguration>();
	
	private BannerView bannerView = null;
	
	private AdViewConfiguration configuration;
	
	/**
	 * Set by the first onMeasure with nonzero width and height; until then load() only records the
	 * request in doLoad.
	 */
	private boolean measured = false;
	
	/**
	 * doLoad is a pending request from load(). loadingStarted becomes true after the SDK call and
	 * is never cleared, so at most one load is started per instance.
	 */
	private boolean doLoad = false;
	private boolean loadingStarted = false;
	
	public SmaatoBannerAdView(Context context, List<AdViewConfiguration> configurations, Location location) {
		super(context);
		
		if (Smaato.PUBLISHER_ID == null || Smaato.PUBLISHER_ID.equals(""))
			throw new IllegalStateException("Smaato.PUBLISHER_ID must be set");
		
		if (AdFactory.LOG) Log.i("IDMOBILE", "SmaatoBannerAdView.new: " + configurations.size() + " configurations");
		this.configurations = configurations;
	
		bannerView = new BannerView(context);
		bannerView.getAdSettings().setPublisherId(Smaato.PUBLISHER_ID);
		// let the SDK locate the user only when no location is given
		bannerView.setLocationUpdateEnabled(location == null);
		if (location != null) {
			bannerView.getUserSettings().setLatitude(location.getLatitude());
			bannerView.getUserSettings().setLongitude(location.getLongitude());
		}
		bannerView.getUserSettings().setKeywordList("Android,weather");
		bannerView.addAdListener(new AdListenerInterface() {

			@Override
			public void onReceiveAd(AdDownloaderInterface adDownloaderInterface, ReceivedBannerInterface receivedBannerInterface) {
				// An ERROR status is reported with code 0 and the SDK's error code and message
				// joined by a space; any other status counts as loaded.
				if (receivedBannerInterface.getStatus() == BannerStatus.ERROR) {
					Log.e("IDMOBILE", "SmaatoBannerAdView.onReceiveAd: ERROR, code=" + receivedBannerInterface.getErrorCode() + " message=" + receivedBannerInterface.getErrorMessage());
					Analytics.getInstance(getContext()).onEvent("smaato-banner-failed");
					if (listener != null) listener.onAdFailedToLoad(0, receivedBannerInterface.getErrorCode() + " " + receivedBannerInterface.getErrorMessage());
				} else {
					Log.d("IDMOBILE", "SmaatoBannerAdView.onReceiveAd: success, adDownloaderInterface=" + adDownloaderInterface + " banner=" + receivedBannerInterface);
					Analytics.getInstance(getContext()).onEvent("smaato-banner-loaded");
					if (listener != null) listener.onAdLoaded(SmaatoBannerAdView.this);
				}
			}
		});

		bannerView.setBannerStateListener(new BannerStateListener() {

			@Override
			public void onWillOpenLandingPage(BaseView baseView) {
				Analytics.getInstance(getContext()).onEvent("smaato-banner-clicked");
			}

			@Override
			public void onWillCloseLandingPage(BaseView baseView) throws ClosingLandingPageFailed {
			}
		});
		
		bannerView.setAutoReloadFrequency(RELOAD_INTERVAL);
		bannerView.setBackgroundColor(Color.TRANSPARENT);
		
		addView(bannerView);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		if (AdFactory.LOG) Log.v("IDMOBILE", "SmaatoBannerAdView.onMeasure: widthSize=" + widthSize + " heightSize=" + heightSize);
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Passes offering zero width or height are ignored, so they neither select a configuration
		// nor mark the view measured.
		if (widthSize > 0 && heightSize > 0) {
			float density = getResources().getDisplayMetrics().density;
			// Pixels to dp, rounded: a 720x100 px offer at density 2.0 becomes 360x50 dp.
			int width = (int) Math.round((double) widthSize / density);
			int height = (int) Math.round((double) heightSize / density); 
			if (AdFactory.LOG) Log.v("IDMOBILE", "SmaatoBannerAdView.onMeasure: width=" + width + " height=" + height);
			
			// Re-picked on every measure pass and may be null when nothing fits. Once loading has
			// started, the loaded configuration is kept.
			if (!loadingStarted)
				configuration = AdViewConfiguration.getBiggestConfiguration(configurations, width, height);
		
			measured = true;
			
			if (AdFactory.LOG) Log.v("IDMOBILE", "SmaatoBannerAdView.onMeasure: configuration=" + configuration);
			
			// Lets a load() that arrived before measurement start now.
			doLoadIfNeeded();
		}
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (AdFactory.LOG) 
			Log.i("IDMOBILE", "SmaatoBannerAdView.onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Called from both load() and onMeasure, so whichever of the two happens last triggers the
	 * request.
	 */
	private void doLoadIfNeeded() {
		if (AdFactory.LOG)
			Log.i("IDMOBILE", "SmaatoBannerAdView.doLoadIfNeeded: doLoad=" + doLoad + " loadingStarted=" + loadingStarted + " measured=" + measured);
		
		if (doLoad && !loadingStarted && measured) {
			// Cleared before the checks, so a missing configuration or dimension is reported once
			// per load() call, not again on every later measure pass.
			doLoad = false;
			
			if (AdFactory.LOG) Log.d("IDMOBILE", "SmaatoBannerAdView.doLoadIfNeeded: configuration=" + configuration);
			
			if (configuration == null) {
				if (listener != null) listener.onAdFailedToLoad(0, "no configuration maches");
				return;
			}
			// The configuration's minimum size doubles as the requested ad size: minWidth 320 and
			// minHeight 50 give "320x50", which maps to AdDimension.DEFAULT.
			String size = configuration.minWidth + "x" + configuration.minHeight;		
			AdDimension adDimension = Smaato.parseAdDimension(size);
			// adId must be a decimal number, otherwise Long.parseLong throws NumberFormatException
			// out of this method.
			long adspaceId = Long.parseLong(configuration.adId);
						
			if (AdFactory.LOG) 
				Log.d("IDMOBILE", "SmaatoBannerAdView.doLoadIfNeeded: size=" + size + " adspaceId=" + adspaceId + " adDimension=" + adDimension);
			
			if (adDimension == null) {
				if (listener != null) listener.onAdFailedToLoad(0, "no AdDimension matches " + size);
				return;
			}

			bannerView.getAdSettings().setAdspaceId(adspaceId);
			bannerView.getAdSettings().setAdDimension(adDimension);

			float density = getResources().getDisplayMetrics().density;
			// Converts dp back to pixels so the banner is sized to the ad: 320x50 dp at density
			// 2.0 gives a 640x100 px layout.
			int width = Math.round(configuration.minWidth * density);
			int height = Math.round(configuration.minHeight * density);
			
			if (AdFactory.LOG)
				Log.i("IDMOBILE", "SmaatoBannerAdView.doLoadIfNeeded: setting banner dimensions to " + width + "x" + height);			
			bannerView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

			if (AdFactory.LOG) Log.i("IDMOBILE", "SmaatoBannerAdView.doLoadIfNeeded: loading");
			Analytics.getInstance(getContext()).onEvent("smaato-banner-loading-" + size);
			bannerView.asyncLoadNewBanner();
			
			// Set only after the request is issued. The early returns above leave it false, so a
			// later load() can retry with a configuration picked on a newer measure pass.
			loadingStarted = true;
		}
	}
	
	@Override
	public void destroy() {
		if (AdFactory.LOG) Log.i("IDMOBILE", "SmaatoBannerAdView.destroy: bannerView=" + bannerView + " configurations=" + configurations);
		// Drops any pending request, so a later measure pass does not start a load on the released
		// banner.
		doLoad = false;
		if (bannerView != null) {
			bannerView.destroy();
			removeAllViews();
			bannerView = null;
		}
		configurations = null;
		configuration = null;
	}

	@Override
	public void resume() {
		if (AdFactory.LOG) Log.i("IDMOBILE", "SmaatoBannerAdView.resume");
	}
	@Override
	public void pause() {
		if (AdFactory.LOG) Log.i("IDMOBILE", "SmaatoBannerAdView.pause");
	}

	@Override
	public String getAdId() {
		// Null until a measure pass picks a configuration, and again after destroy.
		return configuration == null ? null : configuration.adId;
	}
	
	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.SMAATO;
	}	
	
	@Override
	public void load() {
		if (AdFactory.LOG) Log.i("IDMOBILE", "SmaatoBannerAdView.load");
		doLoad = true;
		doLoadIfNeeded();
	}

}
