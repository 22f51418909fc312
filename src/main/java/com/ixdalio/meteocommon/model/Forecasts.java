/*
 * Bundles a list of DayForecast with the time it was loaded, an optional address, optional radar
 * availability flags and map names, and a winter flag. Everything round-trips through JSON via the
 * constructor and getJson. isOutOfDate decides whether data needs reloading, from the first day's
 * period count and the age of loadDate. The radar methods translate the int TYPE_ constants into
 * the string keys used in both maps.
 */
package com.ixdalio.meteocommon.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Forecasts implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String TAG = "IDMOBILE";
	private static final boolean LOG_DATA = false;

	/** Duration (in seconds) during which forecasts should be considered valid. */
	public static final long VALIDITY_TIME = 60 * 10; // 10 minutes

	/**
	 * Note the numbering: radar is 0, satellite is 1 and precipitation is 2. isRadarDisponible
	 * maps each of these to its string key below.
	 */
	public static final int TYPE_RADAR = 0;
	public static final int TYPE_PRECIPITATION = 2;
	public static final int TYPE_SATELLITE = 1;
	
	public static final String RADAR_RADAR = "radar";
	public static final String PRECIPITATION_RADAR = "precipitation";
	public static final String SATELLITE_RADAR = "satellite";

	private List<DayForecast> dayForecasts = new ArrayList<DayForecast>();
	private Calendar loadDate;
	private MeteoAddress address;
	/**
	 * Stays null when the JSON has no "radars" object, and every radar query then returns false.
	 */
	private Map<String, Boolean> radarDisponibility = null;
	private Map<String, String> radarMapNames = null;
	
	private boolean isWinter = false;

	public Forecasts() {
	}

	public Forecasts(JSONObject json) throws JSONException {
		// optLong gives 0 for a missing version, so a missing version is accepted just like 0 or
		// 1.
		Long version = json.optLong("version");
		if (version != null && version != 0 && version != 1) {
			throw new IllegalStateException("Forecasts is version " + version
					+ " (should be 1)");
		}

		String extra = json.optString("extra");
		// Only the exact string "winter" sets the flag. A missing or any other value leaves it
		// false.
		isWinter = "winter".equals(extra);
		
		// load date
		String loadDateStr = json.optString("loadDate");
		// optString returns an empty string, not null, for a missing key. A missing loadDate
		// therefore reaches parse and ends in the JSONException below.
		if (loadDateStr != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.US);
			loadDate = Calendar.getInstance();
			try {
				loadDate.setTime(sdf.parse(loadDateStr));
			} catch (ParseException e) {
				// Rethrowing the parse failure as JSONException means callers only need to handle
				// one exception type.
				throw new JSONException("loadDate cannot be parsed ["
						+ loadDateStr + "]");
			}
		}

		// daily forecasts
		JSONArray dayForecastsArray = json.getJSONArray("dayForecasts");
		// "dayForecasts" is required, because getJSONArray throws when it is absent.
		for (int i = 0; i < dayForecastsArray.length(); i++) {
			dayForecasts.add(new DayForecast(dayForecastsArray.getJSONObject(i)));
		}

		// address
		try {
			// The address is optional: if it is absent or unreadable, address stays null.
			address = new MeteoAddress(json.getJSONObject("address"));
		} catch (JSONException e) {
			// not found
		}
		
		// radars
		try {
			JSONObject radarObj = json.getJSONObject("radars");
			// The map is created before the three booleans are read. If one is missing, the map
			// keeps only the entries stored before it. For example, when only "satellite" is
			// present, the map ends up holding just that key.
			radarDisponibility = new HashMap<String, Boolean>();
			radarDisponibility.put(SATELLITE_RADAR, radarObj.getBoolean(SATELLITE_RADAR));
			radarDisponibility.put(PRECIPITATION_RADAR, radarObj.getBoolean(PRECIPITATION_RADAR));
			radarDisponibility.put(RADAR_RADAR, radarObj.getBoolean(RADAR_RADAR));
		} catch (JSONException e){
			// Not found
		}
		
		// radars maps names
		try {
			JSONObject mapObj = json.getJSONObject("maps");
			// Same partial-fill behaviour as the radar map: entries read before a missing name are
			// kept.
			radarMapNames = new HashMap<String, String>();
			radarMapNames.put(SATELLITE_RADAR, mapObj.getString(SATELLITE_RADAR));
			radarMapNames.put(PRECIPITATION_RADAR, mapObj.getString(PRECIPITATION_RADAR));
			radarMapNames.put(RADAR_RADAR, mapObj.getString(RADAR_RADAR));
		}
		catch (JSONException e){
			// Not found
		}
	}

	public boolean isOutOfDate() {
		// If the first day is null or does not have exactly 4 periods, the data counts as stale
		// whatever its age.
		if(dayForecasts != null && dayForecasts.size() > 0 && (dayForecasts.get(0) == null || dayForecasts.get(0).getPeriodCount() != 4)){
			return true;
		}
		// loadDate must be set before this point is reached. For example, data loaded 11 minutes
		// ago gives 660000 ms, which is more than 600000, so it is stale. Exactly 10 minutes is
		// not stale, because the comparison is strict.
		long loadDateTime = loadDate.getTimeInMillis();
		long nowTime = new Date().getTime();
		return nowTime - loadDateTime > VALIDITY_TIME * 1000;
	}
	
	public Map<String, String> getRadarMapNames() {
		return radarMapNames;
	}

	public void setRadarMapNames(Map<String, String> radarMapNames) {
		this.radarMapNames = radarMapNames;
	}

	public boolean isRadarDisponible(){
		// Returns true if at least one of the three sources is flagged available.
		return isRadarDisponible(TYPE_RADAR) || isRadarDisponible(TYPE_PRECIPITATION) || isRadarDisponible(TYPE_SATELLITE);
	}
	
	public boolean isRadarDisponible(int type){
		String key = null;
		switch (type) {
		case TYPE_RADAR:
			key = RADAR_RADAR;
			break;
		case TYPE_SATELLITE:
			key = SATELLITE_RADAR;
			break;
		case TYPE_PRECIPITATION:
			key = PRECIPITATION_RADAR;
			break;
		}
		
		// Any type outside the three constants, such as 3, leaves key null and returns false.
		if(key == null) return false;
		
		if(radarDisponibility == null) return false;
		Boolean disponible = radarDisponibility.get(key);
		// A missing key or a stored FALSE both give false. The null check avoids unboxing a null
		// value.
		return disponible != null && disponible;
	}
	
	/**
	 * Returns the type constant of the first available source, checked in the order TYPE_RADAR,
	 * TYPE_PRECIPITATION, TYPE_SATELLITE. Returns -1 when none is available.
	 */
	public int getFirstFrameRadarDisponible(){
		if(isRadarDisponible(TYPE_RADAR))
			return TYPE_RADAR;
		else if(isRadarDisponible(TYPE_PRECIPITATION))
			return TYPE_PRECIPITATION;
		else if(isRadarDisponible(TYPE_SATELLITE))
			return TYPE_SATELLITE;
		return -1;
	}
	
	public Map<String, Boolean> getRadarDisponibility() {
		return radarDisponibility;
	}

	public void setRadarDisponibility(Map<String, Boolean> radarDisponibility) {
		this.radarDisponibility = radarDisponibility;
	}

	public void setLoadDate(Calendar calendar) {
		this.loadDate = calendar;
	}

	public Calendar getLoadDate() {
		return loadDate;
	}

	public void setAddress(MeteoAddress address) {
		this.address = address;
	}

	public MeteoAddress getAddress() {
		return address;
	}

	public void addDayForecast(DayForecast day) {
		dayForecasts.add(day);
	}

	public DayForecast getDayForecast(int day) {
		// Indexes by position, so an out-of-range day throws IndexOutOfBoundsException.
		return dayForecasts.get(day);
	}

	public int getDayCount() {
		return dayForecasts.size();
	}

	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("version", 1L);

		// Uses the same pattern as the constructor, so the written loadDate parses back. loadDate
		// must be non-null here, and the winter flag is written as "winter" or "summer".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.US);

		// extra
		json.put("extra", isWinter ? "winter" : "summer");
		
		// load date
		json.put("loadDate", sdf.format(loadDate.getTime()));

		// address
		json.put("address", address == null ? null : address.getJson());

		// days
		JSONArray dayForecastsArray = new JSONArray();
		// Each day writes its own JSON through DayForecast.getJson.
		for (int i = 0; i < dayForecasts.size(); i++) {
			dayForecastsArray.put(dayForecasts.get(i).getJson());
		}
		json.put("dayForecasts", dayForecastsArray);

		// radar
		if(radarDisponibility != null){
			// Written only when the map exists. A key missing from a partially filled map is put
			// with a null value.
			JSONObject radar = new JSONObject();
			radar.put(RADAR_RADAR, radarDisponibility.get(RADAR_RADAR));
			radar.put(PRECIPITATION_RADAR, radarDisponibility.get(PRECIPITATION_RADAR));
			radar.put(SATELLITE_RADAR, radarDisponibility.get(SATELLITE_RADAR));
			json.put("radars", radar);
		}
		
		// radars maps
		if(radarMapNames != null){
			JSONObject maps = new JSONObject();
			maps.put(RADAR_RADAR, radarMapNames.get(RADAR_RADAR));
			maps.put(PRECIPITATION_RADAR, radarMapNames.get(PRECIPITATION_RADAR));
			maps.put(SATELLITE_RADAR, radarMapNames.get(SATELLITE_RADAR));
			json.put("maps", maps);
		}
		
		return json;
	}

	/**
	 * Ignores this instance and parses obj. It returns null on JSONException, while an
	 * IllegalStateException from the version check still propagates.
	 */
	public Object getObjectFromJson(JSONObject obj) {
		Forecasts forecast = null;
		try {
			forecast = new Forecasts(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return forecast;
	}

	public boolean isWinter() {
		return isWinter;
	}

	public void setIsWinter(boolean isWinter) {
		this.isWinter = isWinter;
	}

}
