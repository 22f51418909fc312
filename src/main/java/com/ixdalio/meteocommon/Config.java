/*
 * Holds app-wide static settings. Final fields are fixed at compile time. Non-final ones, such as
 * the hostname, store, country and default language and units, can be overwritten by the app's
 * activity, as MeteoActivity's static initializer does.
 */
package com.ixdalio.meteocommon;

import com.ixdalio.android.ad.common.AdNetwork;

public class Config {
	
	/**
	 * This library's BuildConfig.DEBUG is false, so the Log.d calls guarded by LOG in OnUpdate and
	 * OnUpdateNotification are skipped.
	 */
	public static final boolean LOG = BuildConfig.DEBUG;
	
	public static String METEO_HOSTNAME = "forecast-server.example";
	
	public static final String SCHEMA = "http://schemas.android.com/apk/lib/com.ixdalio.meteolib";
	
	public static final String METEO_HOME = "/meteo";
	
	public static int STORE = 0;
	
	/**
	 * While this is null, OnUpdate leaves the country parameter out of its notification query.
	 */
	public static String COUNTRY_ISO2 = null;
	
	public static String DEFAULT_LANGUAGE = "en_US";
	
	public static int DEFAULT_TEMPERATURE_UNIT = 0;
	
	public static int DEFAULT_SPEED_UNIT = 0;

	public static final int DEFAULT_PRECIPITATION_UNIT = 0;
	
	public static final boolean DEFAULT_AUTOGPS = false;
	
	public static final AdNetwork[] FORCE_NATIVE_CASCADE = null;
	public static final AdNetwork[] FORCE_BANNER_CASCADE = null;
	public static final AdNetwork[] FORCE_INTERSTITIAL_CASCADE = null;

	public static final String MOGOENGINE_SECRETKEY = "MOGOENGINE_SECRET_KEY";
	
}
