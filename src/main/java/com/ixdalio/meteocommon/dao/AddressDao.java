/*
 * Stores the user's saved city list, the current city and the last search text in the
 * package-named SharedPreferences file, each address as its JSON text. The list lives under
 * numbered keys; every change reads the whole list, edits it in memory and rewrites it through
 * saveAddresses, which first removes all list keys. saveAddressInFirstPosition also records the
 * address as the current city, which AdDao and ForecastDao read back.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressDao {

	public final static String LAST_SEARCH_PREFERENCE = "last_search";
	/**
	 * Followed by a zero-based index; indexes must run contiguously from 0 because reading stops
	 * at the first missing one.
	 */
	public final static String SAVED_CITIES_PREFERENCE = "saved_cities_";
	public final static String CURRENT_ADDRESS_PREFERENCE = "current_address";
	private final static String TAG = "IDMOBILE";

	private SharedPreferences preferences;

	private static final boolean LOG_DATA = false;

	public AddressDao(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public void setLastSearch(String lastSearch) {
		Editor editor = preferences.edit();
		editor.putString(LAST_SEARCH_PREFERENCE, lastSearch);
		editor.commit();
	}

	public String getLastSearch() {
		return preferences.getString(LAST_SEARCH_PREFERENCE, null);
	}

	/**
	 * @return the list of {@link #SAVED_CITIES_PREFERENCE} json serialized
	 *         objects
	 */
	public List<MeteoAddress> getAddresses() {
		List<MeteoAddress> addressList = new ArrayList<MeteoAddress>();
		int index = 0;
		String cur = preferences.getString(SAVED_CITIES_PREFERENCE + index, null);
		// An empty list comes back when index 0 is absent, and entries after any gap are not
		// returned.
		while (cur != null) {
			try {
				JSONObject json = new JSONObject(cur);
				MeteoAddress address = new MeteoAddress(json);
				addressList.add(address);
			} catch (JSONException e) {
				// A malformed entry is skipped but the index still advances, so later entries are
				// still read.
				e.printStackTrace();
			}
			index++;
			cur = preferences.getString(SAVED_CITIES_PREFERENCE + index, null);
		}
		return addressList;
	}

	public void deleteAddress(MeteoAddress address) {
		List<MeteoAddress> addressList = getAddresses();
		// Removal and the contains checks below rely on MeteoAddress equality; an address not in
		// the list leaves it as it was, though it is still rewritten.
		addressList.remove(address);
		saveAddresses(addressList);
	}

	public boolean isAnAddressSaved() {
		List<MeteoAddress> addresses = getAddresses();
		return addresses.size() > 0;
	}

	public boolean isAddressSaved(MeteoAddress address) {
		List<MeteoAddress> addresses = getAddresses();
		return addresses.contains(address);
	}

	public void saveAddressInFirstPosition(MeteoAddress address) {
		List<MeteoAddress> addresses = getAddresses();
		// Moving rather than adding keeps each address once; for example [A, B, C] with B saved
		// becomes [B, A, C].
		if (addresses.contains(address)) {
			addresses.remove(address);
		}
		addresses.add(0, address);
		saveAddresses(addresses);
		saveCurrentCity(address);
	}

	public void deleteAllAddresses() {
		String key;
		Map<String, ?> allEntries = preferences.getAll();
		Editor editor = preferences.edit();
		for (Iterator<String> iterator = allEntries.keySet().iterator(); iterator.hasNext();) {
			key = iterator.next();
			// Matches every list key whatever its index, so higher indexes left from a longer
			// earlier list are removed too.
			if (key.startsWith(SAVED_CITIES_PREFERENCE)) {
				editor.remove(key);
			}
		}
		editor.commit();
	}

	public void saveAddresses(List<MeteoAddress> addresses) {
		// Clearing first means a shorter list leaves no entries past its end; this commit happens
		// separately before the new entries are written.
		deleteAllAddresses();
		Editor editor = preferences.edit();
		for (int i = 0; i < addresses.size(); i++) {
			try {
				editor.putString(SAVED_CITIES_PREFERENCE + i, addresses.get(i).getJson().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		editor.commit();
	}

	public void saveCurrentCity(MeteoAddress address) {
		try {
			preferences.edit().putString(CURRENT_ADDRESS_PREFERENCE, address.getJson().toString()).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public MeteoAddress getCurrentCity() {
		// Null when no current city was saved or its JSON cannot be parsed.
		String city = preferences.getString(CURRENT_ADDRESS_PREFERENCE, null);
		if (city != null) {
			try {
				JSONObject json = new JSONObject(city);
				return new MeteoAddress(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
