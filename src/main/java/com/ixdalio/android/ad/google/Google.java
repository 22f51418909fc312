/*
 * Shared helpers for the Google ad wrappers in this package. parse maps a configured size name to
 * an AdSize for the banner view. The two request builders produce the same settings for the AdMob
 * and publisher request types. getAdmobErrorMessage turns failure codes into short text for the
 * interstitial wrappers, and checkPlayServices reports Play services availability both to
 * analytics and to its caller.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.analytics.Analytics;

public class Google {

	/**
	 * Matching is exact and case-sensitive; a null sizeName throws NullPointerException, and any
	 * other name throws IllegalArgumentException.
	 */
	public static AdSize parse(String sizeName) {
		AdSize adSize;
		if (sizeName.equals("BANNER")) 
			adSize = AdSize.BANNER;
		else if (sizeName.equals("FULL_BANNER"))
			adSize = AdSize.FULL_BANNER;
		else if (sizeName.equals("LEADERBOARD"))
			adSize = AdSize.LEADERBOARD;
		else
			throw new IllegalArgumentException("unsupported AdSize " + sizeName);
		
		return adSize;
	}
	
	public static AdRequest getAdRequest(Location location) {
		// The emulator is always registered as a test device, so emulator runs get test ads
		// whatever TEST_ADS says.
		AdRequest.Builder adReqBuilder = new AdRequest.Builder();
		adReqBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		// Only when the TEST_ADS flag is on are the fixed device ids below also registered as test
		// devices.
		if (AdFactory.TEST_ADS) {
			adReqBuilder.addTestDevice("87055F4623C4340FDA41D0C59EC849C8");
			adReqBuilder.addTestDevice("A1981A2966CBB80067C3FFE785E45757");
			adReqBuilder.addTestDevice("D2AF94CB6AD7A902BF4508A32E38F6E1");
			adReqBuilder.addTestDevice("B3C0CFC61DCE207A24CD84F2F206C77F");
			adReqBuilder.addTestDevice("F052DA8C1D74799A88B77B83AD1822CC");
		}
		// A null location leaves location targeting off the request.
		if (location != null) {
			adReqBuilder.setLocation(location);
		}
		return adReqBuilder.build();
	}
	
	/**
	 * Mirrors getAdRequest step for step but builds the publisher request type used by
	 * DfpInterstitialAd; the two lists of test devices must be kept the same by hand.
	 */
	public static PublisherAdRequest getPublisherAdRequest(Location location) {
		PublisherAdRequest.Builder adReqBuilder = new PublisherAdRequest.Builder();
		adReqBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		if (AdFactory.TEST_ADS) {
			adReqBuilder.addTestDevice("87055F4623C4340FDA41D0C59EC849C8");
			adReqBuilder.addTestDevice("A1981A2966CBB80067C3FFE785E45757");
			adReqBuilder.addTestDevice("D2AF94CB6AD7A902BF4508A32E38F6E1");
			adReqBuilder.addTestDevice("B3C0CFC61DCE207A24CD84F2F206C77F");
			adReqBuilder.addTestDevice("F052DA8C1D74799A88B77B83AD1822CC");
		}
		if (location != null) {
			adReqBuilder.setLocation(location);
		}
		return adReqBuilder.build();
	}
	
	/**
	 * Only the four standard request error codes get specific text; any other code, for example
	 * 42, falls through to "unknown error".
	 */
	public static String getAdmobErrorMessage(int errorCode) {
		String message;
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			message = "internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			message = "invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			message = "network error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			message = "no fill";
			break;
		default:
			message = "unknown error";
			break;
		}
		return message;
	}
	
	/**
	 * Records an analytics event in both cases, with the raw result code as its value, and returns
	 * true only for SUCCESS.
	 */
	public static boolean checkPlayServices(Context context) {
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (result == ConnectionResult.SUCCESS) {
			Analytics.getInstance(context).onEvent("play-services", "available", result);
		} else {
			Analytics.getInstance(context).onEvent("play-services", "unavailable", result);
		}
		return result == ConnectionResult.SUCCESS;
	}
	
}
