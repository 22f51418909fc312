package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ixdalio.meteocommon.Config;

/**
 * Reads and writes the user's display options in the shared package-named preferences file.
 */
public class OptionDao {

	private SharedPreferences preferences;

	public final static String AUTO_LOCATION_PREFERENCE = "auto_location";

	public final static String LOCALE_PREFERENCE = "current_locale";

	public final static String SPEED_UNIT_PREFERENCE = "speed_unit";

	public final static String TEMPERATURE_UNIT_PREFERENCE = "temperature_unit";

	public final static String PRECIPITATION_UNIT_PREFERENCE = "precipitation_unit";

	public OptionDao(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public String getLocale() {
		// Returns null until a locale has been saved.
		return preferences.getString(LOCALE_PREFERENCE, null);
	}

	public void saveLocale(String language) {
		Editor editor = preferences.edit();
		editor.putString(LOCALE_PREFERENCE, language);
		editor.commit();
	}

	public int getSpeedUnit() {
		return preferences.getInt(SPEED_UNIT_PREFERENCE, Config.DEFAULT_SPEED_UNIT);
	}

	public void saveSpeedUnit(int speedUnit) {
		Editor editor = preferences.edit();
		editor.putInt(SPEED_UNIT_PREFERENCE, speedUnit);
		editor.commit();
	}

	public void saveTemperatureUnit(int temperatureUnit) {
		Editor editor = preferences.edit();
		editor.putInt(TEMPERATURE_UNIT_PREFERENCE, temperatureUnit);
		editor.commit();
	}

	public int getTemperatureUnit() {
		return preferences.getInt(TEMPERATURE_UNIT_PREFERENCE, Config.DEFAULT_TEMPERATURE_UNIT);
	}

	public void saveAutoLocation(boolean autolocate) {
		Editor editor = preferences.edit();
		editor.putBoolean(AUTO_LOCATION_PREFERENCE, autolocate);
		editor.commit();
	}

	public boolean getAutolocation() {
		// Auto-location is off until it is explicitly saved.
		return preferences.getBoolean(AUTO_LOCATION_PREFERENCE, false);
	}

	public int getPrecipitationUnit() {
		// Defaults to 0, whereas speed and temperature fall back to Config defaults.
		return preferences.getInt(PRECIPITATION_UNIT_PREFERENCE, 0);
	}

	public void savePrecipitationUnit(int precipitationUnit) {
		Editor editor = preferences.edit();
		editor.putInt(PRECIPITATION_UNIT_PREFERENCE, precipitationUnit);
		editor.commit();
	}

	/**
	 * @return 1 if either the speed or the temperature unit is 1, otherwise 0
	 */
	public int getElevationUnit() {
		// Derived, never stored. For example, speed unit 1 with temperature unit 0 gives 1, and
		// both at 0 gives 0.
		if (getSpeedUnit() == 1 || getTemperatureUnit() == 1)
			return 1;
		return 0;
	}
}
