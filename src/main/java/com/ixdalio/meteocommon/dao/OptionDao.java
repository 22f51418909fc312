/*
 * Reads and writes user display options in the package-named SharedPreferences file: locale,
 * auto-location and the speed, temperature and precipitation units. Each setter commits its one
 * key immediately, unit getters fall back to Config defaults when nothing was saved, and
 * getElevationUnit derives its value from the speed and temperature settings.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.util.UnitUtil;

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
		// Null until saveLocale has been called.
		return preferences.getString(LOCALE_PREFERENCE, null);
	}

	public void saveLocale(String language) {
		Editor editor = preferences.edit();
		editor.putString(LOCALE_PREFERENCE, language);
		editor.commit();
	}

	public int getSpeedUnit() {
		// Speed values share the UnitUtil constants that getElevationUnit compares against, such
		// as MPH_UNIT.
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
		// Auto-location is off until a value is saved.
		return preferences.getBoolean(AUTO_LOCATION_PREFERENCE, false);
	}

	public int getPrecipitationUnit() {
		// Like speed and temperature, falls back to its Config default.
		return preferences.getInt(PRECIPITATION_UNIT_PREFERENCE, Config.DEFAULT_PRECIPITATION_UNIT);
	}

	public void savePrecipitationUnit(int precipitationUnit) {
		Editor editor = preferences.edit();
		editor.putInt(PRECIPITATION_UNIT_PREFERENCE, precipitationUnit);
		editor.commit();
	}

	/**
	 * @return FEET_UNIT if the speed unit is MPH_UNIT or the temperature unit is FARENTHEIT_UNIT,
	 *         otherwise METER_UNIT
	 */
	public int getElevationUnit() {
		// Derived, never stored. For example, MPH_UNIT with CELSIUS_UNIT gives FEET_UNIT, and
		// KMH_UNIT with CELSIUS_UNIT gives METER_UNIT.
		if (getSpeedUnit() == UnitUtil.MPH_UNIT || getTemperatureUnit() == UnitUtil.FARENTHEIT_UNIT)
			return UnitUtil.FEET_UNIT;
		// Reached only when neither the speed nor the temperature setting is imperial.
		return UnitUtil.METER_UNIT;
	}
}
