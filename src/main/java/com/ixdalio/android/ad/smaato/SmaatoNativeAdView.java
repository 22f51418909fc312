/*
 * Shows an SDK native ad inside a layout inflated from view_smaato_native_ad, whose
 * call-to-action, icon, media, body and title views are handed to the NativeAd to fill. The
 * constructor only sets publisher, adspace, location and the result listener. The request starts
 * in showAd, which onSizeChanged calls the first time the view gets a nonzero size. The inflated
 * layout stays invisible until the ad arrives, and a failed load is reported to the listener and
 * then tears the view down through destroy.
 */
package com.ixdalio.android.ad.smaato;

import android.app.Activity;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.R;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.exception.AdReceiveFailed;
import com.smaato.soma.nativead.NativeAd;

public class SmaatoNativeAdView extends NativeAdView {

	/**
	 * Cleared by destroy; showAd treats a null activity as the destroyed marker.
	 */
	private Activity activity = null;
	private NativeAd nativeAd = null;
	/**
	 * Set by showAd; while it is non-null, later size changes do not start another load.
	 */
	private RelativeLayout adView = null;
	
	public SmaatoNativeAdView(Activity activity, long adspaceId, Location location) {
		super(activity);
		
		if (Smaato.PUBLISHER_ID == null || Smaato.PUBLISHER_ID.equals(""))
			throw new IllegalStateException("Smaato.PUBLISHER_ID must be set");
		
		if (AdFactory.LOG) Log.i("IDMOBILE", "SmaatoNativeAdView.new");
		
		this.activity = activity;
		
		nativeAd = new NativeAd(activity);
		nativeAd.getAdSettings().setPublisherId(Smaato.PUBLISHER_ID);
		nativeAd.getAdSettings().setAdspaceId(adspaceId);
		// Only a given location is passed on; unlike the banner and the interstitial, location
		// updates are not switched here.
		if (location != null) {
			nativeAd.getUserSettings().setLatitude(location.getLatitude());
			nativeAd.getUserSettings().setLongitude(location.getLongitude());
		}
		
		nativeAd.setAdListener(new AdListenerInterface() {

			@Override
			public void onReceiveAd(AdDownloaderInterface adDownloaderInterface,
					ReceivedBannerInterface receivedBannerInterface) throws AdReceiveFailed
					{
				
					if (AdFactory.LOG)  Log.i("IDMOBILE", "SmaatoNativeAdView.onReceiveAd: adDownloaderInterface=" + adDownloaderInterface + " receivedBannerInterface=" + receivedBannerInterface);
					
					if (receivedBannerInterface.getStatus() == BannerStatus.ERROR) {
						Log.e("IDMOBILE", "SmaatoNativeAdView.onReceiveAd: ERROR, code=" + receivedBannerInterface.getErrorCode() + " message=" + receivedBannerInterface.getErrorMessage());
						Analytics.getInstance(getContext()).onEvent("smaato-native-failed");
						if (listener != null) listener.onAdFailedToLoad(0, receivedBannerInterface.getErrorCode() + " " + receivedBannerInterface.getErrorMessage());
						// Removes the inflated layout and clears activity, so a later size change
						// makes showAd return without loading again.
						destroy();
					} else {
						Log.d("IDMOBILE", "SmaatoNativeAdView.onReceiveAd: success, adDownloaderInterface=" + adDownloaderInterface + " receivedBannerInterface=" + receivedBannerInterface);
						Analytics.getInstance(getContext()).onEvent("smaato-native-loaded");
						if (listener != null) listener.onAdLoaded(SmaatoNativeAdView.this);
						// Reveals the layout that showAd added as INVISIBLE.
						if (adView != null) adView.setVisibility(View.VISIBLE);
					}

			}
		});

		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (AdFactory.LOG) Log.i("IDMOBILE", "SmaatoNativeAdView.onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
		super.onSizeChanged(w, h, oldw, oldh);
		// The first nonzero size triggers the load, and adView being set afterwards keeps further
		// resizes from repeating it.
		if (h > 0 && w > 0 && adView == null) {
			showAd();
		}
	}
	
	private void showAd() {
		if (activity == null) {
			if (AdFactory.LOG) Log.i("IDMOBILE", "SmaatoNativeAdView.showAd: doing nothing cause destroyed");
			return;
		}
		if (AdFactory.LOG) Log.i("IDMOBILE", "SmaatoNativeAdView.showAd");
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		// attachToRoot is false so the layout params can be replaced before the explicit addView
		// below.
		adView = (RelativeLayout) inflater.inflate(R.layout.view_smaato_native_ad, this, false);
		adView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// Hidden until onReceiveAd succeeds, so the empty placeholder views are not visible while
		// the request runs.
		adView.setVisibility(View.INVISIBLE);
		addView(adView);
			
		Button callToActionButton = (Button) adView
				.findViewById(R.id.native_ad_call_to_action);
		ImageView iconImageView = (ImageView) adView
				.findViewById(R.id.native_ad_icon);
		ImageView imageView = (ImageView) adView
				.findViewById(R.id.native_ad_media);
		TextView bodyTextView = (TextView) adView.findViewById(R.id.native_ad_body);
		TextView titleTextView = (TextView) adView
				.findViewById(R.id.native_ad_title);

		// Binds the layout's views to the NativeAd before the request starts, so the received ad
		// can be rendered into them.
		nativeAd
				.setClickToActionButton(callToActionButton)
				.setIconImageView(iconImageView).setMainImageView(imageView)
				.setTextView(bodyTextView).setTitleView(titleTextView)
				.setMainLayout(adView);
		
		
		Analytics.getInstance(getContext()).onEvent("smaato-native-loading");
	    nativeAd.asyncLoadNewBanner();			
	}
	
	@Override
	public void destroy() {
		if (AdFactory.LOG) Log.i("IDMOBILE", "SmaatoNativeAdView.destroy");
		if (adView != null) {
			removeAllViews();
			adView = null;
		}
		activity = null;
		nativeAd = null;
	}
	
	@Override
	public void resume() {
		if (AdFactory.LOG) Log.i("IDMOBILE", "SmaatoNativeAdView.resume");
	}
	@Override
	public void pause() {
		if (AdFactory.LOG) Log.i("IDMOBILE", "SmaatoNativeAdView.pause");
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.SMAATO;
	}	
	
}
