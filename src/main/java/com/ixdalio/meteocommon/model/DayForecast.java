/*
 * Holds the period forecasts of one day in order and converts them to and from JSON shaped as a
 * version number plus a "periodForecasts" array. Each array element is built or written by
 * PeriodForecast. Lookups match an entry's period number, not its position in the list.
 */
package com.ixdalio.meteocommon.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DayForecast implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The initialiser lets the JSON and array constructors add to the list directly. The list
	 * constructor replaces it with the caller's own list, so later changes by either side are
	 * shared.
	 */
	private List<PeriodForecast> periodForecasts = new ArrayList<PeriodForecast>();
	
	public DayForecast(List<PeriodForecast> periodForecasts){
		this.periodForecasts = periodForecasts;
	}
	
	public DayForecast(JSONObject json) throws JSONException{
		// optLong returns 0 for a missing key, so a missing version, 0 and 1 are all accepted. A
		// value of 2, for example, throws IllegalStateException.
		Long version = json.optLong("version");
		if (version != null && version != 0 && version != 1) {
			throw new IllegalStateException("DayForecast is version "
					+ version + " (should be 1)");
		}
		// getJSONArray throws JSONException when "periodForecasts" is missing, so that key is
		// required.
		JSONArray periodForecastsArray = json.getJSONArray("periodForecasts");
		for (int i = 0; i < periodForecastsArray.length(); i++) {
			periodForecasts.add(new PeriodForecast(periodForecastsArray.getJSONObject(i)));
		}
	}
	
	public DayForecast(PeriodForecast[] periods){
		for(int i=0; i<periods.length; i++){
			periodForecasts.add(periods[i]);
		}
	}
	
	public boolean addPeriodForecast(PeriodForecast periodForecast){
		return periodForecasts.add(periodForecast);
	}
	
	/**
	 * Inserts at index and shifts later entries up by one; it never replaces an entry.
	 */
	public void setPeriodForecast(int index, PeriodForecast periodForecast){
		periodForecasts.add(index,periodForecast);
	}

	public PeriodForecast getPeriodForecast(int period){
		// A linear scan that returns the first entry whose getPeriod equals period, or null when
		// none matches.
		for(int i=0; i<periodForecasts.size(); ++i){
			if(periodForecasts.get(i).getPeriod().intValue() == period)
				return periodForecasts.get(i);
		}
		return null;
	}
	
	public int getPeriodCount(){
		return periodForecasts.size();
	}

	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		// Always writes version 1, which the JSON constructor accepts when it reads the object
		// back.
		json.put("version", 1L);
		JSONArray periodForecastsArray = new JSONArray();
		for (int i = 0; i < periodForecasts.size(); i++) {
			periodForecastsArray.put(periodForecasts.get(i).getJson());
		}
		json.put("periodForecasts", periodForecastsArray);
		return json;
	}

	/**
	 * Ignores this instance and parses obj. It returns null when a JSONException occurs, while an
	 * IllegalStateException from the version check is still thrown to the caller.
	 */
	public Object getObjectFromJson(JSONObject obj) {
		DayForecast day = null;
		try {
			day = new DayForecast(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return day;
	}

}
