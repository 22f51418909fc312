/*
 * Keeps a single most recent forecast as JSON under one key in the package-named SharedPreferences
 * file and keeps the city list in step through AddressDao. Saving a forecast with a known address
 * puts that city in the saved list and makes it the current city; loading a forecast stored
 * without an address fills it from the current city.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ForecastDao {

	private final static String TAG = "IDMOBILE";

	private static final boolean LOG = false;

	public ForecastDao(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		addressDao = new AddressDao(context);
	}

	private SharedPreferences preferences;
	private AddressDao addressDao;

	private static final String FORECAST_PREFERENCE = "forecast";

	public void saveForecasts(Forecasts forecasts) {
		Editor editor = preferences.edit();
		// Null clears the stored forecast and leaves the cities untouched.
		if (forecasts == null) {
			editor.remove(FORECAST_PREFERENCE);
			editor.commit();
		} else {
			try {
				editor.putString(FORECAST_PREFERENCE, forecasts.getJson().toString());
				editor.commit();
				/** also save corresponding city if we know it */
				MeteoAddress city = forecasts.getAddress();
				if (city != null) {
					// An already saved city keeps its list position; a new one is put first, which
					// also sets it as current.
					if (!addressDao.isAddressSaved(city))
						addressDao.saveAddressInFirstPosition(city);
					addressDao.saveCurrentCity(city);
				}
			} catch (JSONException e) {
			}
		}
	}

	public Forecasts getForecasts() {
		String forecastString = preferences.getString(FORECAST_PREFERENCE, null);
		if (forecastString != null) {
			try {
				// The stored text must be a JSON object; any other JSON value fails the cast.
				JSONObject json = (JSONObject) new JSONTokener(forecastString).nextValue();
				Forecasts forecasts = new Forecasts(json);
				if (forecasts.getAddress() == null) {
					// The address stays null if no current city is saved either.
					MeteoAddress city = addressDao.getCurrentCity();
					forecasts.setAddress(city);
				}
				return forecasts;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
