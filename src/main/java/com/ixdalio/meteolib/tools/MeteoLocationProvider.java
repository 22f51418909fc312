/*
 * Asks Android for one location fix and passes it to an OnLocationFoundListener. The constructor
 * picks the first enabled provider, registers a listener for updates and starts a background
 * thread that waits up to TIMEOUT_MILLISEC. The first update is saved through AdDao, the listener
 * is removed and the location is reported. If the wait ends with no update, a Runnable posted to
 * the constructing thread's Handler reports the last known location instead. The manager, listener
 * and mProcessing flag are static, so every instance shares them, and clean() resets all three.
 */
package com.ixdalio.meteolib.tools;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.meteocommon.dao.AdDao;

import java.util.ArrayList;
import java.util.List;

public class MeteoLocationProvider {

	private static final boolean LOG = false;
	
	private static LocationManager mLocationManager;
	private static LocationListener mLocationListener;
	/**
	 * True only while an update request is pending; volatile because the timeout thread polls it
	 * while callbacks on other threads clear it.
	 */
	private static volatile boolean mProcessing = false;
	
	public static interface OnLocationFoundListener {
		public void onLocationFound(Location loc);
	}
	
	/**
	 * The timeout thread checks this in one-second sleeps, so an arriving update stops the wait
	 * within about a second.
	 */
	public static final int TIMEOUT_MILLISEC = 5000;
	
	/**
	 * Clears mProcessing first so an already posted timeout Runnable returns without reporting;
	 * the listener is unregistered only when a manager is still held.
	 */
	public static void clean() {
		mProcessing = false;
		if (mLocationManager != null) {
			if (mLocationListener != null) {
				mLocationManager.removeUpdates(mLocationListener);
			}
			mLocationManager = null;
			mLocationListener = null;
		}
	}
	
	/**
	 * Network is checked before GPS, so when both are enabled the constructor requests updates
	 * from network. An empty list means neither is on. Needs mLocationManager to be set.
	 */
	private List<String> getEnabledLocationProviders() {
		List<String> providers = new ArrayList<String>();
		if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			providers.add(LocationManager.NETWORK_PROVIDER);
		}
		if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		return providers;
	}
	
	/**
	 * If there is no location manager or no enabled provider, listener gets null straight away.
	 * Otherwise it gets the first update, or after the timeout the last known location, which may
	 * be null.
	 */
	public MeteoLocationProvider(final Context context, final OnLocationFoundListener listener) {
		// Replaces the shared static manager, so a newer instance takes over the state of any
		// earlier one.
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Analytics.getInstance(context).onEvent("localization-request");
		if (mLocationManager == null) {
			listener.onLocationFound(null);
			clean();
			Analytics.getInstance(context).onEvent("localization-unavailable");
		} else {
			List<String> locationProviders = getEnabledLocationProviders();

			// Use the first enabled provider for updates and keep the first
			// last known location as a fallback.
			String locationProvider = null;
			List<Location> lastKnownLocations = new ArrayList<Location>();

			// Last known fixes are gathered from every enabled provider in list order, skipping
			// nulls. For example, network with no fix and GPS with one gives a one-element list
			// holding the GPS fix, which becomes the fallback.
			if (locationProviders.size() > 0) {
				locationProvider = locationProviders.get(0);
				for (int i = 0; i < locationProviders.size(); i++) {
					Location lastKnownLocation = mLocationManager.getLastKnownLocation(locationProviders.get(i));
					if (lastKnownLocation != null) {
						lastKnownLocations.add(lastKnownLocation);
					}
				}
			}

			Location lastKnownLocation = null;
			if (lastKnownLocations.size() > 0) {
				lastKnownLocation = lastKnownLocations.get(0);
			}
			final Location finalLastKnownLocation = lastKnownLocation;

			// Null here only when no provider is enabled.
			if (locationProvider == null) {
				clean();
				Analytics.getInstance(context).onEvent("localization-disabled");
				listener.onLocationFound(null);
			} else {
				Analytics.getInstance(context).onEvent("localization-enabled");

				mLocationListener = new LocationListener() {

					public void onStatusChanged(String provider, int status, Bundle extras) {
						// ignored
					}
					public void onProviderEnabled(String provider) {
						// ignored
					}
					public void onProviderDisabled(String provider) {
						// ignored
					}
					public void onLocationChanged(Location location) {
						// Clearing the flag stops the timeout loop and makes any Runnable it
						// already posted return early.
						mProcessing = false;
						new AdDao(context).saveLastLocation(location);
						clean();
						listener.onLocationFound(location);
						Analytics.getInstance(context).onEvent("localization-updated");
					}
				};

				// Must be true before the timeout thread starts, or its loop exits at once and no
				// fallback is ever posted.
				mProcessing = true;
				// A zero minimum time and zero distance ask for an update as soon as the provider
				// has one.
				mLocationManager.requestLocationUpdates(locationProvider, 0, 0, mLocationListener);

				// Bound to the constructor's thread, so that thread needs a Looper, and the
				// fallback Runnable runs there.
				final Handler handler = new Handler();
				// falls back to the last known location if no update arrives in time
				Thread timeoutThread = new Thread() {
					@Override
					public void run() {
						long startTime = System.currentTimeMillis();
						while (mProcessing && System.currentTimeMillis() - startTime < TIMEOUT_MILLISEC) {
							try {
								sleep(1000);
							} catch (Exception e) {
							}
						}
						if (mProcessing) {
							handler.post(new Runnable() {
								public void run() {
									// Checked again on the Handler's thread because an update may
									// arrive between the last poll and this post.
									if (!mProcessing) {
										return;
									}
									mProcessing = false;
									clean();
									Analytics.getInstance(context).onEvent("localization-timeout");
									if (finalLastKnownLocation == null) {
										Analytics.getInstance(context).onEvent("localization-last-unavailable");
									} else {
										Analytics.getInstance(context).onEvent("localization-last-available");
									}
									listener.onLocationFound(finalLastKnownLocation);
								}
							});
						}
					}
				};
				timeoutThread.start();
			}
		}
	}		
	
	
}
