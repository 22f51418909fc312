/*
 * Keeps process-wide objects that other code shares through getters and setters: the ad factory,
 * interstitial and native ad views, a media player, the popup manager, a web view, the running
 * async task and a chosen forecast period. The constructor stores the new object in a static
 * field, so any code can reach these values through getInstance() once Android has created the
 * application. Every reference stays null until some caller sets it, and nothing here clears or
 * releases them.
 */
package com.ixdalio.meteolib;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.popup.PopupManager;
import com.ixdalio.android.widget.SimpleWebView;
import com.ixdalio.meteocommon.model.PeriodForecast;

import java.util.Calendar;

public class MeteoApplication extends Application {

	/**
	 * Assigned in the constructor and never reset, so getInstance() returns null only before
	 * Android has constructed the application object.
	 */
	private static MeteoApplication INSTANCE;

	private AdFactory adFactory;

	private InterstitialAd interstitialAd;

	private MediaPlayer player;

	private PopupManager popupManager;

	private SimpleWebView simpleWebView;

	private NativeAdView nativeAdView;

	/**
	 * Holds a raw AsyncTask; it is only stored here, and callers decide when to set, replace or
	 * cancel it.
	 */
	private AsyncTask currentTask;

	/**
	 * Boxed so that null can mean no period was chosen; no shown code sets it back to null, so
	 * once set, getCurrentPeriod() stops following the clock.
	 */
	private Integer currentPeriod;

	public MeteoApplication() {
		INSTANCE = this;
	}

	public static MeteoApplication getInstance() {
		return INSTANCE;
	}

	public void setAdFactory(AdFactory adFactory) {
		this.adFactory = adFactory;
	}

	public AdFactory getAdFactory() {
		return adFactory;
	}

	public void setInterstitialAd(InterstitialAd interstitialAd) {
		this.interstitialAd = interstitialAd;
	}

	public InterstitialAd getInterstitialAd() {
		return interstitialAd;
	}

	public MediaPlayer getPlayer() {
		return player;
	}

	public void setPlayer(MediaPlayer player) {
		this.player = player;
	}

	public PopupManager getPopupManager() {
		return popupManager;
	}

	public void setPopupManager(PopupManager popupManager) {
		this.popupManager = popupManager;
	}

	public SimpleWebView getSimpleWebView() {
		return simpleWebView;
	}

	public void setSimpleWebView(SimpleWebView simpleWebView) {
		this.simpleWebView = simpleWebView;
	}
	
	public NativeAdView getNativeAdView() {
		return nativeAdView;
	}
	
	public void setNativeAdView(NativeAdView nativeAdView) {
		this.nativeAdView = nativeAdView;
	}

	public AsyncTask getCurrentTask() {
		return currentTask;
	}

	public void setCurrentTask(AsyncTask currentTask) {
		this.currentTask = currentTask;
	}

	/**
	 * Set current period
	 * 
	 * @param period
	 *            1 (morning), 2 (afternoon) or 3 (evening)
	 */
	public void setCurrentPeriod(int period) {
		// The value is autoboxed and stored without checking that it is one of the three periods,
		// so getCurrentPeriod() returns any int that was set.
		currentPeriod = period;
	}

	/**
	 * Get current period, derived from the hour of day when none was set
	 * 
	 * @return PeriodForecast.MORNING, AFTERNOON or EVENING
	 */
	public int getCurrentPeriod() {
		// With no period set, the device's local hour decides: 0-11 gives MORNING, 12-17
		// AFTERNOON, 18-23 EVENING. For example, 17:59 gives AFTERNOON and 18:00 EVENING.
		if (currentPeriod == null) {
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

			if (hour < 12) {
				return PeriodForecast.MORNING;
			} else if (hour >= 12 && hour < 18) {
				return PeriodForecast.AFTERNOON;
			} else {
				return PeriodForecast.EVENING;
			}
		} else {
			// Unboxes the stored period, which is never null on this branch.
			return currentPeriod;
		}
	}

}
