/*
 * Caches one weather bulletin per address and locale as JSON in the package-named
 * SharedPreferences file, along with the time each was last requested. Keys combine the address
 * geonameid and the locale string, with separate prefixes for bulletins and request dates.
 * cleanupBulletins scans all stored keys and removes bulletins that report themselves expired,
 * leaving request dates in place.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ixdalio.meteocommon.model.Bulletin;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BulletinDao {

	private final static String TAG = "IDMOBILE";

	private static final boolean LOG = false;

	private SharedPreferences preferences;

	private static final String PREFIX_BULLETIN = "bulletin_";
	/**
	 * "bulletinrequest_" does not start with "bulletin_", so cleanupBulletins never matches
	 * request-date keys.
	 */
	private static final String PREFIX_BULLETIN_REQUEST = "bulletinrequest_";
	/**
	 * Request dates are written and read back as text in this pattern, in the formatter's default
	 * time zone.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	public BulletinDao(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/**
	 * The address argument must be non-null. For example, geonameid 2660646 with "fr"
	 * gives "bulletin_2660646_fr".
	 */
	private String getKey(MeteoAddress address, String locale) {
		return PREFIX_BULLETIN + address.getGeonameid() + "_" + locale;
	}

	private String getRequestKey(MeteoAddress address, String locale) {
		return PREFIX_BULLETIN_REQUEST + address.getGeonameid() + "_" + locale;
	}

	public Bulletin getBulletin(MeteoAddress address, String locale) {
		String key = getKey(address, locale);
		String json = preferences.getString(key, null);
		Bulletin bulletin = null;
		// An absent entry and text that fails JSON or date parsing all give null, with no error
		// reported.
		if (json != null) {
			try {
				bulletin = new Bulletin(new JSONObject(json));
			} catch (JSONException e) {
			} catch (ParseException e) {
			}
		}
		return bulletin;
	}

	public Date getRequestDate(MeteoAddress address, String locale) {
		Date requestDate = null;
		String key = getRequestKey(address, locale);
		String dateText = preferences.getString(key, null);
		// Null when no request was recorded or its text does not match the pattern.
		if (dateText != null) {
			try {
				requestDate = sdf.parse(dateText);
			} catch (ParseException e) {
			}
		}
		return requestDate;
	}

	public void setRequestDate(MeteoAddress address, String locale, Date now) {
		String key = getRequestKey(address, locale);
		Editor editor = preferences.edit();
		editor.putString(key, sdf.format(now));
		editor.commit();
	}

	public void cleanupBulletins() {
		List<String> toDelete = new ArrayList<String>();

		Map<String, ?> map = preferences.getAll();
		// Keys are collected first and removed in one later commit rather than while iterating the
		// map.
		for (String key : map.keySet()) {
			if (key.startsWith(PREFIX_BULLETIN)) {
				String json = preferences.getString(key, null);
				try {
					Bulletin bulletin = new Bulletin(new JSONObject(json));
					// Entries that fail to parse are never added here, so they stay in storage.
					if (bulletin.isExpired()) {
						toDelete.add(key);
					}
				} catch (JSONException e) {

				} catch (ParseException e) {

				}
			}
		}

		if (toDelete.size() > 0) {
			Editor editor = preferences.edit();
			for (int i = 0; i < toDelete.size(); i++) {
				editor.remove(toDelete.get(i));
			}
			editor.commit();
		}
	}

	public void saveBulletin(MeteoAddress address, Bulletin bulletin, String locale) {
		String key = getKey(address, locale);

		Editor editor = preferences.edit();
		try {
			// A null bulletin removes the cached entry; if serialising fails the key is left as it
			// was.
			if (bulletin == null)
				editor.remove(key);
			else
				editor.putString(key, bulletin.getJson().toString());
		} catch (JSONException e) {
		}
		editor.commit();
	}
}
