/*
 * Persists advertising state in the app's package-named SharedPreferences file: a paid flag, the
 * last device location, one ad code per placement and a comma-separated cascade of network codes
 * per placement. A location for ad targeting comes either from a saved address with a fixed
 * accuracy, or from the last saved fix with the current city from AddressDao as fallback. Cascades
 * written by updateAdCascade are read back by getAdCascade, which maps each code to an AdNetwork
 * for Config.STORE unless AdUtil supplies a forced cascade for that placement.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;
import android.util.Log;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.AdUtil;

import java.util.ArrayList;
import java.util.List;

public class AdDao {

	/**
	 * Base of the four location keys, which are this value plus "_provider", "_latitude",
	 * "_longitude" and "_accuracy".
	 */
	public final static String LAST_LOCATION_PREFERENCE = "last_location";

	/**
	 * The same package-named file is opened by the other DAOs, so key names here must stay
	 * distinct from theirs.
	 */
	private SharedPreferences preferences;
	private AddressDao addressDao;

	/**
	 * Numeric network codes as they appear in stored ad-code and cascade values; 6 and 7 have no
	 * constant here.
	 */
	public final static int ADS_CODE_NONE = 0;
	public final static int ADS_CODE_MOGOADS = 1;
	public final static int ADS_CODE_ADMOB = 2;
	public final static int ADS_CODE_INMOBI = 3;
	public final static int ADS_CODE_MOBFOX = 4;
	public final static int ADS_CODE_FACEBOOK = 5;
	public final static int ADS_CODE_TEADS = 8;
	public final static int ADS_CODE_AMAZON = 9;
	public final static int ADS_CODE_DFP = 10;
	public final static int ADS_CODE_ADX = 11;
	public final static int ADS_CODE_LEADBOLT = 12;
	public final static int ADS_CODE_YEAHMOBI = 13;
	public final static int ADS_CODE_TENCENT = 14;
	public final static int ADS_CODE_OGURY = 15;
	public final static int ADS_CODE_SMAATO = 16;

	private static final String PREFIX_ADCODE = "adcode_";
	private static final String PREFIX_CASCADE = "adcascade_";

	public AdDao(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		addressDao = new AddressDao(context);
	}

	public void savePaid(boolean paid) {
		if (AdFactory.LOG)
			Log.i("IDMOBILE", "AdDao.savePaid: paid=" + paid);
		// getPaid reads the same "paid" key and treats an unsaved flag as false.
		preferences.edit().putBoolean("paid", paid).commit();
	}

	public boolean getPaid() {
		if (AdFactory.LOG)
			Log.i("IDMOBILE", "AdDao.getPaid: returns " + preferences.getBoolean("paid", false));
		return preferences.getBoolean("paid", false);
	}

	public void saveLastLocation(Location location) {
		Editor editor = preferences.edit();
		editor.putString(LAST_LOCATION_PREFERENCE + "_provider", location.getProvider());
		// Each coordinate is narrowed to float through its decimal text, so only float precision
		// is stored.
		editor.putFloat(LAST_LOCATION_PREFERENCE + "_latitude", Float.parseFloat(String.valueOf(location.getLatitude())));
		editor.putFloat(LAST_LOCATION_PREFERENCE + "_longitude", Float.parseFloat(String.valueOf(location.getLongitude())));
		editor.putFloat(LAST_LOCATION_PREFERENCE + "_accuracy", Float.parseFloat(String.valueOf(location.getAccuracy())));
		editor.commit();
	}

	public Location getLastLocation() {
		float lat = preferences.getFloat(LAST_LOCATION_PREFERENCE + "_latitude", -99f);
		// -99f marks a latitude that was never saved; saveLastLocation writes all four keys
		// together, so no latitude means no stored location.
		if (lat == -99f) {
			if (AdFactory.LOG)
				Log.v("IDMOBILE", "AdDao.getLastLocation: returns null");
			return null;
		}
		Location location = new Location(preferences.getString(LAST_LOCATION_PREFERENCE + "_provider", null));
		location.setLatitude(lat);
		location.setLongitude(preferences.getFloat(LAST_LOCATION_PREFERENCE + "_longitude", -1f));
		location.setAccuracy(preferences.getFloat(LAST_LOCATION_PREFERENCE + "_accuracy", -1f));
		if (AdFactory.LOG)
			Log.v("IDMOBILE", "AdDao.getLastLocation: returns location=" + location);
		return location;
	}

	public Location getLocationForAd(MeteoAddress address) {
		if (address == null)
			return null;

		Location location = new Location("forecasts");
		location.setLatitude(address.getLatitude().floatValue());
		location.setLongitude(address.getLongitude().floatValue());
		// Accuracy is a fixed 1000 metres whatever the address.
		location.setAccuracy(1000);

		return location;
	}

	@Deprecated
	public Location getLocationForAd() {
		// A saved device fix takes priority; the current city is used only when none is stored,
		// and the result is null when neither exists.
		Location location = getLastLocation();
		if (AdFactory.LOG)
			Log.v("IDMOBILE", "AdDao.getLocationForAd: getLastLocation=" + location);
		if (location == null) {
			location = getLocationForAd(addressDao.getCurrentCity());
		}
		return location;
	}

	public void updateAdCodes(int[] adCodes) {
		Editor editor = preferences.edit();
		// Only the first three entries are read, so adCodes needs at least three elements; for
		// example {2, 5, 0} writes adcode_1=2, adcode_2=5 and adcode_3=0.
		for (int i = 0; i < 3; i++) {
			if (AdFactory.LOG)
				Log.d("IDMOBILE", "AdDao.updateAdCodes: i=" + i + " adCodes[i]=" + adCodes[i]);
			editor.putInt(PREFIX_ADCODE + (i + 1), adCodes[i]);
		}
		editor.commit();
	}

	public int getAdCode(int place) {
		// Places are 1-based to match updateAdCodes; an unsaved place gives ADS_CODE_NONE.
		return preferences.getInt(PREFIX_ADCODE + place, ADS_CODE_NONE);
	}

	public List<AdNetwork> getAdCascade(int place) {
		// check forced mode
		List<AdNetwork> cascade = AdUtil.getForcedCascade(place);
		// A non-null forced cascade from AdUtil wins over anything saved.
		if (cascade != null)
			return cascade;

		// saved cascade
		String value = preferences.getString(PREFIX_CASCADE + place, null);
		// No saved cascade for the place gives null, not an empty list.
		if (value == null)
			return null;

		String[] codes = value.split(",");
		cascade = new ArrayList<AdNetwork>();
		for (int i = 0; i < codes.length; i++) {
			// Each entry must be an integer, or parseInt throws NumberFormatException.
			AdNetwork adNetwork = AdUtil.getAdNetworkForAdCode(Config.STORE, Integer.parseInt(codes[i]));
			if (AdFactory.LOG)
				Log.i("IDMOBILE", "AdDao.getAdCascade: codes[i]=" + codes[i] + " adNetwork=" + adNetwork);
			// Keeps the first occurrence of each network, so "2,5,2" yields the networks for codes
			// 2 and 5 in that order; two codes that map to the same network also collapse to one.
			if (!cascade.contains(adNetwork))
				cascade.add(adNetwork);
		}

		return cascade;
	}

	public void updateAdCascade(int place, int[] cascade) {
		String value = "";
		// Joins the codes with commas, e.g. {2, 5, 8} becomes "2,5,8".
		for (int i = 0; i < cascade.length; i++) {
			if (value.length() > 0)
				value += ",";
			value += cascade[i];
		}

		// An empty array leaves any previously saved cascade for the place unchanged.
		if (value.length() == 0) {
			if (AdFactory.LOG)
				Log.i("IDMOBILE", "AdDao.updateAdCascade: not updating cause empty cascade, place=" + place);
			return;
		}

		if (AdFactory.LOG)
			Log.v("IDMOBILE", "AdDao.updateAdCascade: place=" + place + " value=" + value);

		preferences.edit().putString(PREFIX_CASCADE + place, value).commit();
	}

}
