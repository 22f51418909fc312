/*
 * Caches one Live per location under live_<geonameid>, and maps app widget ids to addresses under
 * appwidget_<id>, in the package-named shared preferences shared with the other DAOs. Live entries
 * are read, written and deleted by exact key. Widget addresses are stored as JSON.
 * getAppwidgetAddress can still read an older entry kept under the bare widget id; it rewrites
 * that entry under the prefixed key and removes the old one, so later reads take the prefixed
 * path.
 */
package com.ixdalio.meteolib.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteolib.model.Live;

import java.text.ParseException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for caching data of a live display
 */
public class LiveDao {

    /**
     * Widget keys are this prefix followed directly by the widget id, e.g. appwidget_12.
     */
    public static final String PREFIX_APPWIDGET = "appwidget_";

    private final static String PREFIX_LIVE = "live_";

    private SharedPreferences preferences;

    public LiveDao(Context ctx) {
        preferences = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * One key per geoname id, so saving a second Live for the same location replaces the first.
     */
    private String getKey(MeteoAddress address) {
        return  PREFIX_LIVE + address.getGeonameid();
    }

    public Live getLive(MeteoAddress address) {

        Live live = null;

        String searchedKey = getKey(address);

        Map<String, ?> keys = preferences.getAll();

        // Compares each key for an exact match, so at most one entry is parsed; live stays null if
        // no key matches or parsing fails.
        for(String key: keys.keySet()) {
            if (key.equals(searchedKey)) {
                String liveString = preferences.getString(key, null);

                try {
                    JSONObject liveJson = new JSONObject(liveString);
                    live = new Live(liveJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("IDMOBILE", "LiveDao.JSONException getting live", e);
                } catch (ParseException e) {
                    e.printStackTrace();
                    Log.e("IDMOBILE", "LiveDao.ParseException getting live", e);
                }
            }
        }

        return live;
    }

    public void saveLive(Live live) {

        Editor editor = preferences.edit();

        String key = getKey(live.getAddress());

        try {
            // If getJson throws, nothing is staged, and the commit below leaves the store
            // unchanged.
            editor.putString(key, live.getJson().toString());
        } catch (JSONException e) {
            Log.e("IDMOBILE", "LiveDao.JSONException saving live", e);
            e.printStackTrace();
        }

        editor.commit();
    }

    /**
     * For an address with no cached Live, the loop removes nothing and the commit changes nothing.
     */
    public void deleteLive(MeteoAddress address) {

        Editor editor = preferences.edit();

        Map<String, ?> keys = preferences.getAll();

        for(String key: keys.keySet()) {
            // Exact match, so only the key for this geoname id is removed.
            if (key.equals(getKey(address))) {
                editor.remove(key);
            }
        }

        editor.commit();
    }

    /**
     * Get weather address for an app widget.
     * @param appwidgetid app widget id.
     */
    public MeteoAddress getAppwidgetAddress(int appwidgetid) {

        String key = PREFIX_APPWIDGET + appwidgetid;

        MeteoAddress result = null;

        String value = preferences.getString(key, null);
        Log.i("IDMOBILE", "LiveDao.getAppWidgetAddress: " + key + " => " + value);
        // A JSONException leaves result null, which sends control to the legacy lookup below.
        if (value != null) {
            try {
                JSONObject json = new JSONObject(value);
                result = new MeteoAddress(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Fall back to the legacy key (the bare widget id) and migrate it to the prefixed key
        if (result == null) {
            // The legacy value is a plain string handed to the MeteoAddress string constructor,
            // not JSON.
            value = preferences.getString(String.valueOf(appwidgetid), null);
            Log.w("IDMOBILE", "LiveDao.getAppWidgetAddress: " + appwidgetid + " => " + value);
            if (value != null) {
                result = new MeteoAddress(value);

                // The address is written under the prefixed key before the old key is removed.
                saveAppwidgetAddress(appwidgetid, result);

                // After this removal, later calls for this widget find nothing under the bare id.
                preferences.edit()
                        .remove(String.valueOf(appwidgetid))
                        .commit();
            }
        }

        Log.v("IDMOBILE", "LiveDao.getAppWidgetAddress: returns " + result);
        return result;
    }

    public void saveAppwidgetAddress(int appWidgetId, MeteoAddress address) {
        Log.i("IDMOBILE", "LiveDao.saveAppWidgetAddress: appWidgetId=" + appWidgetId
                + " address=" + address);

        try {
            String key = PREFIX_APPWIDGET + appWidgetId;
            String value = address.getJson().toString();
            Log.d("IDMOBILE", "LiveDao.saveAppWidgetAddress: key=" + key + " json=" + value);
            // Overwrites any address already stored for this widget id; if getJson throws, nothing
            // is written and the error is only printed.
            preferences.edit()
                    .putString(key, value)
                    .commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void deleteAppwidgetAddress(int appwidgetid) {
        // Removes only the prefixed key; an entry still stored under the bare id stays where it
        // is.
        preferences.edit()
                .remove(PREFIX_APPWIDGET + appwidgetid)
                .commit();
    }

}
