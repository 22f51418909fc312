/*
 * Caches a list of webcams as JSON under webcam_<index> keys, together with a location id and a
 * save time, in the package-named shared preferences shared with the other DAOs. It also maps
 * webcam image URLs to files in a webcams folder of the app cache directory. saveWebcams writes
 * the entries and metadata in one commit. getWebcams parses back every webcam_ key except the two
 * metadata keys, and deleteWebcams clears both the keys and the files in that folder.
 */
package com.ixdalio.meteolib.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.ixdalio.android.util.MdUtil;
import com.ixdalio.meteolib.model.Webcam;

import java.io.File;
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
 * Class for caching Webcams
 */
public class WebcamDao {

    public static final String WEBCAMS_DIRECTORY = "webcams";

    /**
     * The index entries and the two metadata keys, webcam_geonameid and webcam_updated, all share
     * this prefix.
     */
    private final static String PREFIX_WEBCAM = "webcam_";

    private Context context;

    public WebcamDao(Context context) {
        this.context = context;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Get webcams of the cache
     * @return webcams
     */
    public List<Webcam> getWebcams() {

        List<Webcam> results = new ArrayList<>();

        Map<String, ?> keys = getPreferences().getAll();

        for (String key : keys.keySet()) {
            if (key.startsWith(PREFIX_WEBCAM)) {
                // Index keys are digits after the prefix, so these two metadata keys are the only
                // ones that need skipping.
                if (key.startsWith(PREFIX_WEBCAM + "geonameid")) {
                    // skip
                } else if (key.startsWith(PREFIX_WEBCAM + "updated")) {
                    // skip
                } else {
                    // Entries that fail to parse are logged and dropped; results follow the map's
                    // iteration order, not the numeric index.
                    String webcamString = getPreferences().getString(key, null);

                    try {
                        JSONObject webcamJson = new JSONObject(webcamString);
                        Webcam webcam = new Webcam(webcamJson);
                        results.add(webcam);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("IDMOBILE", "WebcamDao.JSONException getting flash", e);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Log.e("IDMOBILE", "WebcamDao.ParseException getting flash", e);
                    }
                }
            }
        }

        return results;
    }

    /**
     * Save webcams in cache
     * @param geonameid Geoname id
     * @param webcams webcams
     */
    public void saveWebcams(String geonameid, List<Webcam> webcams) {

        SimpleDateFormat dateFormatJson = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        Editor editor = getPreferences().edit();

        try {
            for (int i = 0; i < webcams.size(); i++) {
                // Keys run from webcam_0 to webcam_<n-1> in list order; an empty list writes only
                // the metadata.
                String key = PREFIX_WEBCAM + i;

                editor.putString(key, webcams.get(i).getJson().toString());
            }
            editor.putString(PREFIX_WEBCAM + "updated", dateFormatJson.format(new Date()));
            editor.putString(PREFIX_WEBCAM + "geonameid", geonameid);
        } catch (JSONException e) {
            Log.e("IDMOBILE", "WebcamDao.JSONException saving flash", e);
            e.printStackTrace();
        }

        editor.commit();
    }

    /**
     * Delete webcams of cache.
     */
    public void deleteWebcams() {

        Editor editor = getPreferences().edit();

        Map<String, ?> keys = getPreferences().getAll();

        for (String key : keys.keySet()) {
            // The metadata keys share the prefix, so they are removed along with the entries.
            if (key.startsWith(PREFIX_WEBCAM)) {
                editor.remove(key);
            }
        }

        editor.commit();

        // The image files are cleared after the preferences commit.
        File directory = new File(context.getCacheDir(), WEBCAMS_DIRECTORY);
        // Only files directly inside the folder are deleted; the folder itself is kept.
        if (directory.exists()) {
            File[] files = directory.listFiles();
            for (int i = 0; i < files.length; i++) {
                Log.v("IDMOBILE", "WebcamDao.deleteThumbnailsAndWebcamImages: deleting " + files[i]);
                files[i].delete();
            }
        }
    }

    public Date getWebcamsUpdatedDate() {

        Date result = null;

        SimpleDateFormat dateFormatJson = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        // Written only by saveWebcams; null before the first save and after deleteWebcams.
        String sdateWebcamsUpdated = getPreferences().getString(PREFIX_WEBCAM + "updated", null);
        if (sdateWebcamsUpdated != null) {
            try {
                result = dateFormatJson.parse(sdateWebcamsUpdated);
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e("IDMOBILE", "WebcamDao.ParseException parsing date " + sdateWebcamsUpdated, e);
            }
        }

        return result;
    }

    public String getWebcamsGeonameid() {
        // Id passed to the latest saveWebcams, or null.
        return getPreferences().getString(PREFIX_WEBCAM + "geonameid", null);
    }

    public File getFileForWebcamImage(String url) {
        String[] split = url.split("/");
        // The filename is a digest of the whole URL followed by the last path segment, e.g.
        // "a/b/cam1.jpg" gives <digest>_cam1.jpg. split drops a trailing empty part, so "a/b/"
        // ends in b. Distinct URLs map to distinct files.
        String filename = MdUtil.md5(url) + "_" + split[split.length - 1];

        // This only builds the path; neither the folder nor the file is created here.
        File directory = new File(context.getCacheDir(), WEBCAMS_DIRECTORY);

        return new File(directory, filename);
    }

}
