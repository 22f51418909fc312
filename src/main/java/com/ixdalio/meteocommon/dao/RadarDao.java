package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ixdalio.meteocommon.model.Radar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the last loaded radar of each type, under "radar_" plus the type name.
 */
public class RadarDao {

	private static final String PREFIX_RADAR = "radar_";

	private SharedPreferences preferences;

	public RadarDao(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/**
	 * Returns null when nothing is cached for that type or the entry fails to parse.
	 */
	public Radar getRadar(String radarType) {
		String json = preferences.getString(PREFIX_RADAR + Radar.getRadarTypeName(radarType), null);
		if (json != null) {
			try {
				return new Radar(new JSONObject(json));
			} catch (JSONException e) {
			}
		}
		return null;
	}

	public void saveRadar(Radar radar) {
		Editor editor = preferences.edit();
		try {
			editor.putString(PREFIX_RADAR + radar.getRadarTypeName(), radar.getJson().toString());
		} catch (JSONException e) {
		}
		editor.commit();
	}
}
