/*
 * Caches flashes as JSON under keys of the form flash_<type>_<name>, in the package-named shared
 * preferences that the other DAOs also use. saveFlash also records, for each type, the country,
 * language and save time under flash_<type>_country, flash_<type>_updated and
 * flash_<type>_language. getFlashes lists entries by type prefix and skips those metadata keys for
 * the types flash and animation. deleteFlashes removes entries and metadata together by prefix.
 * The country, language and date getters read the metadata of the types flash and animation
 * specifically.
 */
package com.ixdalio.meteolib.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.ixdalio.meteolib.model.Flash;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for caching flashes and animations
 */
public class FlashDao {

    public static final String FLASHES_DIRECTORY = "flashes";

    private final static String PREFIX_FLASH = "flash_";

    private Context context;

    public FlashDao(Context context) {
        this.context = context;
    }

    /**
     * The preferences are looked up on every call rather than kept in a field, so each method
     * reads them through the stored context.
     */
    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Get all flashes of a type, or all flashes if type is null.
     */
    public List<Flash> getFlashes(String type) {

        List<Flash> results = new ArrayList<>();

        // This is a prefix match: type flash gives the filter flash_flash, which also matches that
        // type's metadata keys, hence the skip list below.
        String filter = PREFIX_FLASH + type;
        // For a null type the concatenation above yields flash_null, so the filter is reset to the
        // bare prefix to take every type.
        if (type == null) {
            filter = PREFIX_FLASH;
        }

        Map<String, ?> keys = getPreferences().getAll();

        for (String key : keys.keySet()) {
            if (key.startsWith(filter)) {
                // Skips the metadata keys that saveFlash writes for the types flash and animation,
                // e.g. flash_flash_updated; only the remaining keys are parsed as Flash JSON.
                if (key.startsWith(PREFIX_FLASH + "flash_country")) {
                    // skip
                } else if (key.startsWith(PREFIX_FLASH + "flash_updated")) {
                    // skip
                } else if (key.startsWith(PREFIX_FLASH + "flash_language")) {
                    // skip
                } else if (key.startsWith(PREFIX_FLASH + "animation_country")) {
                    // skip
                } else if (key.startsWith(PREFIX_FLASH + "animation_updated")) {
                    // skip
                } else if (key.startsWith(PREFIX_FLASH + "animation_language")) {
                    // skip
                } else {
                    // A value that fails to parse is logged and left out, so the list can be
                    // shorter than the number of stored entries.
                    String flashString = getPreferences().getString(key, null);

                    try {
                        JSONObject flashJson = new JSONObject(flashString);
                        Flash flash = new Flash(flashJson);
                        results.add(flash);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("FlashDao", "JSONException getting flash", e);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Log.e("FlashDao", "ParseException getting flash", e);
                    }
                }
            }
        }

        // Order follows the preferences map's iteration, not save order or name.
        return results;
    }

    /**
     * Save flash in preferences
     * @param country  country
     * @param flash flash
     * @param language original language
     */
    public void saveFlash(String country, Flash flash, String language) {

        SimpleDateFormat dateFormatJson = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        Editor editor = getPreferences().edit();

        // Saving a flash with the same type and name replaces the earlier entry.
        String key = PREFIX_FLASH + flash.getType() + "_" + flash.getName();

        try {
            editor.putString(key, flash.getJson().toString());
            // Metadata is kept per type, so the latest save of a type sets the country, time and
            // language for every flash of that type.
            editor.putString(PREFIX_FLASH + flash.getType() + "_country", country);
            editor.putString(PREFIX_FLASH + flash.getType() + "_updated", dateFormatJson.format(new Date()));
            editor.putString(PREFIX_FLASH + flash.getType() + "_language", language);
        } catch (JSONException e) {
            Log.e("FlashDao", "JSONException saving flash", e);
            e.printStackTrace();
        }

        // If getJson throws, nothing has been staged, so this commit leaves the store unchanged.
        editor.commit();
    }

    /**
     * Delete flashes of cache
     */
    public void deleteFlashes(String type) {

        // Same prefix rule as getFlashes, but here the type's metadata keys are removed as well; a
        // null type removes every flash_ key.
        String filter = PREFIX_FLASH + type;
        if (type == null) {
            filter = PREFIX_FLASH;
        }

        Editor editor = getPreferences().edit();

        Map<String, ?> keys = getPreferences().getAll();

        for (String key : keys.keySet()) {
            if (key.startsWith(filter)) {
                editor.remove(key);
            }
        }

        editor.commit();
    }

    /**
     * Get date of last update of the flashes cache
     */
    public Date getFlashesUpdatedDate() {
        Date result = null;

        SimpleDateFormat dateFormatJson = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        // flash_flash_updated is the key saveFlash writes for the type flash, so this is the time
        // of the latest save of that type, or null.
        String sdateFlashUpdated = getPreferences().getString(PREFIX_FLASH + "flash_updated", null);
        if (sdateFlashUpdated != null) {
            try {
                result = dateFormatJson.parse(sdateFlashUpdated);
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e("FlashDao", "ParseException parsing date " + sdateFlashUpdated, e);
            }
        }

        return result;
    }

    public String getFlashesCountry() {
        // Country from the latest saveFlash with type flash, or null.
        return getPreferences().getString(PREFIX_FLASH + "flash_country", null);
    }

    public String getFlashesLanguage() {
        // Language from the latest saveFlash with type flash, or null.
        return getPreferences().getString(PREFIX_FLASH + "flash_language", null);
    }

    public Date getAnimationsUpdatedDate() {
        Date result = null;

        SimpleDateFormat dateFormatJson = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        // Same scheme for the type animation: saveFlash writes this key for flashes of that type.
        String sdateAnimationUpdated = getPreferences().getString(PREFIX_FLASH + "animation_updated", null);
        if (sdateAnimationUpdated != null) {
            try {
                result = dateFormatJson.parse(sdateAnimationUpdated);
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e("FlashDao", "ParseException parsing date " + sdateAnimationUpdated, e);
            }
        }

        return result;
    }

    public String getAnimationCountry() {
        // Country from the latest saveFlash with type animation, or null.
        return getPreferences().getString(PREFIX_FLASH + "animation_country", null);
    }


}
