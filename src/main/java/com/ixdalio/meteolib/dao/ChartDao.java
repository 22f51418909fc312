/*
 * Caches chart JSON in the app's package-named shared preferences, one entry per day offset, data
 * type and sample, plus one location id and one save timestamp shared by all entries. saveChart
 * derives the day offset from the chart date and writes the entry and metadata in one commit.
 * getChart rebuilds a Chart from an entry stored under the same key layout, and deleteCharts
 * removes every key with the chart prefix. The other DAOs in this package use the same preferences
 * file, so the prefix is what keeps these keys apart from theirs.
 */
package com.ixdalio.meteolib.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.ixdalio.meteolib.model.Chart;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for caching charts
 */
public class ChartDao {

    /**
     * Every key this class writes starts with this prefix, and deleteCharts removes keys by
     * matching on it.
     */
    private final static String PREFIX_CHART = "chart_";

    private SharedPreferences preferences;

    public ChartDao(Context ctx) {
        preferences = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Save a chart in shared preferences
     * @param geonameid Geoname id.
     * @param chart chart to save
     */
    public void saveChart(String geonameid, Chart chart) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads; the pattern must match the one getChartUpdatedDate parses.
        SimpleDateFormat dateFormatJson = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        Date today = new Date();
        // Midnight today in the device's local time zone, built with the deprecated year, month
        // and day constructor.
        Date dateWithoutTime = new Date(today.getYear(), today.getMonth(), today.getDate());
        // Whole days from that midnight to the chart time, truncated toward zero: a chart at 06:00
        // tomorrow gives 30 h / 24 h = 1, and one at 18:00 yesterday gives -6 h / 24 h = 0.
        int diffDays = (int) ((chart.getDate().getTime() - dateWithoutTime.getTime()) / (24 * 60 * 60 * 1000L));

        // Must match the key getChart builds; for example, offset 1, data type 3 and sample 2 give
        // chart_1_3_2.
        String key = PREFIX_CHART + diffDays + "_" + chart.getDataType() + "_" + chart.getSample();
        try {
            String json = chart.getJson().toString();
            Editor editor = preferences.edit();
            editor.putString(key, json);
            // The location id and timestamp are single keys, so each save overwrites them for the
            // whole chart cache.
            editor.putString(PREFIX_CHART + "geonameid", geonameid);
            editor.putString(PREFIX_CHART + "updated", dateFormatJson.format(new Date()));
            // commit writes synchronously, and it sits inside the try: if getJson throws, the
            // editor is never committed and nothing from this call is stored.
            editor.commit();
        } catch (JSONException e) {
            Log.e("IDMOBILE", "PreferencesStorage.JSONException getting json from chart", e);
        }
    }

    /**
     * Get chart from shared preferences
     * @param geonameid Geoname id.
     * @param dayOffset date of the chart to return
     * @param dataType type of chart to return
     * @param sample sample
     * @return the chart, or null if none is cached
     */
    public Chart getChart(String geonameid, int dayOffset, int dataType, int sample) {

        // Stays null when the key is absent or when the stored JSON cannot be turned into a Chart;
        // those errors are only logged.
        Chart result = null;

        String key = PREFIX_CHART + dayOffset + "_" +dataType + "_" + sample;

        String chartString = preferences.getString(key, null);

        if (chartString != null) {

            try {
                result = new Chart(new JSONObject(chartString));
            } catch (NumberFormatException e) {
                Log.e("IDMOBILE", "PreferencesStorage.NumberFormatException getting chart", e);
            } catch (JSONException e) {
                Log.e("IDMOBILE", "PreferencesStorage.JSONException getting chart", e);
            } catch (ParseException e) {
                Log.e("IDMOBILE", "PreferencesStorage.ParseException getting chart", e);
            }
        }

        return result;
    }

    /**
     * Delete all weather data charts
     */
    public void deleteCharts() {

        Editor editor = preferences.edit();

        Map<String, ?> keys = preferences.getAll();

        for(String key: keys.keySet()) {
            // The metadata keys chart_geonameid and chart_updated also start with the prefix, so
            // they match here as well.
            if (key.startsWith(PREFIX_CHART)) {
                // Removals are only staged on the editor; they take effect at the commit after the
                // loop.
                editor.remove(key);
            }
        }
        editor.remove(PREFIX_CHART + "geonameid");
        editor.remove(PREFIX_CHART + "updated");

        editor.commit();
    }

    /**
     * Get date of the last update of chart data
     */
    public Date getChartUpdatedDate() {
        Date result = null;

        SimpleDateFormat dateFormatJson = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        // Null until a chart has been saved, and again after deleteCharts.
        String sdateChartUpdated = preferences.getString(PREFIX_CHART + "updated", null);
        if (sdateChartUpdated != null) {
            try {
                result = dateFormatJson.parse(sdateChartUpdated);
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e("IDMOBILE", "PreferencesStorage.ParseException parsing date " + sdateChartUpdated, e);
            }
        }

        return result;
    }

    /**
     * Get geoname id of the cached chart data
     */
    public String getChartGeonameid() {
        // Null if nothing has been saved; otherwise the id passed to the most recent saveChart.
        return preferences.getString(PREFIX_CHART + "geonameid", null);
    }
}
