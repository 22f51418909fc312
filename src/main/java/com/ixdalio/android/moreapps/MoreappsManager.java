/*
 * Fetches a per-language list of promoted apps from a JSON web service, caches it in
 * SharedPreferences with its images in a cache subdirectory, and opens either a list screen or the
 * store's developer page. load() starts one background task. If the stored timestamp for the
 * language is over an hour old (or loading is forced), the task calls loadFromNetwork; otherwise,
 * or on failure, it falls back to loadFromPreferences. A new version triggers image download,
 * saving and pruning of stale images. The result reaches the TaskListener on the UI thread through
 * onProgressUpdate. The fields moreapps, task, language and cancelled are shared between the UI
 * thread and that task, and the static image paths depend on init() having set directory.
 */
package com.ixdalio.android.moreapps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class MoreappsManager {

	/**
	 * Validity in seconds: 60 * 60 = 3600; isOutOfDate multiplies by 1000 to compare against
	 * milliseconds, so the cache lives 3,600,000 ms.
	 */
	public static final int VALIDITY_TIME = 60 * 60;
	/**
	 * Keys are prefix plus language, e.g. "moreapps_time_en"; item keys further append
	 * "_<index>_<field>", e.g. "moreapps_item_en_0_title".
	 */
	public static final String PREFERENCE_TIME_PREFIX = "moreapps_time_";
    public static final String PREFERENCE_VERSION_PREFIX = "moreapps_version_";
    public static final String PREFERENCE_ITEM_PREFIX = "moreapps_item_";

    /**
     * Subdirectory of the app cache dir where downloaded logos and visuals are written.
     */
    public static final String MOREAPPS_DIRECTORY = "moreapps";
    
    /**
     * Gates only the verbose logging; the error logs in catch blocks are written regardless.
     */
    public static boolean LOG_MOREAPPS = false;
    
    /**
     * set to true to ignore the one hour cache
     * useful for testing
     */
    public static boolean DEBUG_FORCE_LOADING = false;
    
	private Context context;
	private String language;
	/**
	 * Store code passed to AppUtil for the query parameter and the developer page, to Analytics,
	 * and to the activity as an extra.
	 */
	private int store;
	private SharedPreferences preferences;
	/**
	 * Last loaded list; written by the background task and read on the UI thread by isReady and
	 * showMoreapps.
	 */
	private Moreapps moreapps;
	/**
	 * Notified at most once per run, then cleared in onProgressUpdate.
	 */
	private TaskListener taskListener;
	/**
	 * Non-null while a load runs; load refuses to start a second task until this is cleared.
	 */
	private AsyncTask task = null;
	/**
	 * App version name, sent to the server as the "version" parameter.
	 */
	private String version;
	/**
	 * Set by cancel(); the next showMoreapps call consumes it and shows nothing.
	 */
	private boolean cancelled = false;
    /**
     * Static, so it is shared by every instance and by the static path helpers; the last manager
     * built sets it.
     */
    private static File directory;
    /**
     * Stays null with the two-argument constructor and is then passed to the activity as null.
     */
    private String analyticsId;
    /**
     * Defaults to the package name; used as the "app" query parameter and activity extra.
     */
    private String app;

    /**
     * Builds a manager without registering any analytics id.
     */
    public MoreappsManager(Context context, int store) {
        this.context = context;
        this.store = store;
        init();
    }

    /**
     * Registers the store and the same id for both the FLURRY and GOOGLE networks before the
     * shared init.
     */
    public MoreappsManager(Context context, int store, String analyticsId) {
        this.context = context;
        this.store = store;
        this.analyticsId = analyticsId;
        Analytics.setAppStore(store);
        Analytics.addId(Analytics.AnalyticsNetwork.FLURRY, analyticsId);
        Analytics.addId(Analytics.AnalyticsNetwork.GOOGLE, analyticsId);
        init();
    }

    public void addAnalyticsId(Analytics.AnalyticsNetwork type, String id) {
        Analytics.addId(type, id);
    }

    /**
     * Must run before any other method, since preferences, directory and version are only set
     * here.
     */
    private void init() {
		version = AppUtil.getVersionName(context);
        if (LOG_MOREAPPS) {
		    Log.i("IDMOBILE", "MoreappsManager.init: packageName=" + context.getPackageName());
        }
		// One private preferences file named after the package holds the data for every language.
		preferences = context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
        directory = new File(context.getCacheDir(), MOREAPPS_DIRECTORY);
        app = context.getPackageName();
	}
    
    /**
     * Only affects requests made after this call, since loadFromNetwork reads the field when
     * building the URL.
     */
    public void setApp(String app) {
        this.app = app;
    }

    /**
     * With no stored time the default 0 makes the difference huge, so the data counts as out of
     * date; e.g. a fetch 30 minutes ago gives 1,800,000 <= 3,600,000, so false. Before any load
     * sets language, the key becomes "moreapps_time_null".
     */
    public boolean isOutOfDate() {
        long timeFromPreferences = preferences.getLong(PREFERENCE_TIME_PREFIX + language, 0);
        long time = System.currentTimeMillis() - timeFromPreferences;
        if (LOG_MOREAPPS) {
            Log.v("IDMOBILE", "MoreappsManager.isOutOfDate: timeFromPreferences=" + timeFromPreferences + ", returns " + (time > VALIDITY_TIME * 1000));
        }
        return time > VALIDITY_TIME * 1000;
    }

    /**
     * True only when no task runs, the list is non-empty and still within the one-hour window.
     */
    public boolean isReady() {
        if (LOG_MOREAPPS) {
            Log.i("IDMOBILE", "MoreappsManager.isReady: task=" + task + " moreapps=" + moreapps + " isOutOfDate()=" + isOutOfDate());
        }
        return (task == null && moreapps != null && moreapps.size() > 0 && !isOutOfDate());
    }

    /**
     * Returns true when a new task was started; when one is already running it only swaps the
     * listener and returns false, keeping the earlier language.
     */
    public boolean load(String language, TaskListener listener) {
        boolean loadMoreapps = false;

        if (LOG_MOREAPPS) {
            Log.i("IDMOBILE", "MoreappsManager.load: task=" + task + " listener=" + listener);
        }

        if (task == null) {

            // run the task only if not already running
            taskListener = listener;
            this.language = language;

            // doInBackground runs off the UI thread; onProgressUpdate, reached through
            // publishProgress, serves as the completion callback on the UI thread.
            task = new AsyncTask() {
                @Override
                protected Object doInBackground(Object... params) {
                    // Read before any network call so it can be compared with the version the
                    // server returns.
                    int versionFromPreferences = preferences.getInt(PREFERENCE_VERSION_PREFIX + language, 0);
                    if (LOG_MOREAPPS) {
                        Log.i("IDMOBILE", "MoreappsManager.load: versionFromPreferences=" + versionFromPreferences);
                    }

                    if (!isCancelled()) {
                        // DEBUG_FORCE_LOADING bypasses the one-hour check, so every load hits the
                        // network.
                        if (isOutOfDate() || DEBUG_FORCE_LOADING) {
                            if (LOG_MOREAPPS) {
                                Log.v("IDMOBILE", "MoreappsManager.load: isOutOfDate() || DEBUG_FORCE_LOADING, moreapps=" + moreapps + ", calling loadFromNetwork");
                            }
                            moreapps = loadFromNetwork(language);
                            if (LOG_MOREAPPS) {
                                Log.e("IDMOBILE", "MoreappsManager.load: moreapps from network=" + moreapps);
                            }
                        } else {
                            if (LOG_MOREAPPS) {
                                Log.i("IDMOBILE", "MoreappsManager.load: moreapps is recent enough");
                            }
                            // Clearing the list here routes the next block to loadFromPreferences,
                            // so fresh data is always read back from storage.
                            moreapps = null;
                        }
                    }

                    if (LOG_MOREAPPS) {
                        Log.v("IDMOBILE", "MoreappsManager.load: moreapps=" + moreapps);
                    }

                    // Checked again because the network call may take long enough for cancel() to
                    // have been called.
                    if (!isCancelled()){
                        if (LOG_MOREAPPS) {
                            Log.v("IDMOBILE", "MoreappsManager.load: versionFromPreferences=" + versionFromPreferences);
                        }

                        if (LOG_MOREAPPS && moreapps != null) {
                            Log.v("IDMOBILE", "MoreappsManager.load: moreapps.getVersion()=" + moreapps.getVersion());
                        }

                        if (moreapps == null) {
                            // nothing from the network (failed or skipped) => fall back to the stored data
                            moreapps = loadFromPreferences(language);
                        } else if (moreapps.getVersion() == versionFromPreferences){
                            if (LOG_MOREAPPS) {
                                Log.i("IDMOBILE", "MoreappsManager.load: same version, versionFromPreferences=" + versionFromPreferences);
                            }
                            // same version as the stored one => reuse the stored data
                            // and refresh the time, to avoid trying to get moreapps next time
                            moreapps = loadFromPreferences(language);
                            if (LOG_MOREAPPS) {
                                Log.v("IDMOBILE", "MoreappsManager.load: updating versionFromPreferences");
                            }
                            // Only the time is rewritten; items and version are left as stored,
                            // which restarts the one-hour window.
                            preferences.edit()
                                       .putLong(PREFERENCE_TIME_PREFIX + language, System.currentTimeMillis())
                                       .commit();
                        } else {
                            // A different version: images are downloaded first, then the list is
                            // saved; saving and pruning are skipped when cancelled, leaving the
                            // previously stored data in place.
                            loadMissingImages(moreapps);
                            if (!isCancelled()){
                                saveInPreferences(moreapps);
                                // Pruning runs after saving so the files named by the new list are
                                // already on disk and kept.
                                deleteUnusedImages(moreapps);
                            }
                        }
                    }
                    
                    // cancel() clears task and a new load may have started its own; this check
                    // keeps an old run from clearing the newer task.
                    if (task == this) {
                        task = null;
                    }
                    
                    // Hands the outcome to the UI thread; there is no onPostExecute, and the
                    // return value is unused.
                    this.publishProgress();

                    return null;
                }

                @Override
                protected void onProgressUpdate(Object... values) {
                    if (LOG_MOREAPPS) {
                        Log.i("IDMOBILE", "MoreappsManager.onProgressUpdate: moreapps=" + moreapps + " moreapps.size=" + moreapps.size() + " listener=" + listener);
                    }
                    // A null or empty list is reported as a failure; the listener is dropped
                    // afterwards so it is called once.
                    if (taskListener != null){
                        if (isCancelled()){
                            taskListener.onCancelled();
                        } else if (moreapps == null || moreapps.size() == 0) {
                            taskListener.onFailed(null);
                        } else {
                            taskListener.onSucceed(moreapps);
                        }
                        taskListener = null;
                    }
                    // Resets the flag so a later showMoreapps is not swallowed after a run has
                    // finished.
                    cancelled = false;
                    super.onProgressUpdate(values);
                }
                
            };
            task.execute();

            loadMoreapps = true;

        } else {
            // the task is already running, only the listener is replaced
            taskListener = listener;
        }

        return loadMoreapps;
    }

    /**
     * cancel(true) may interrupt the running thread; clearing task at once lets load start a new
     * task immediately.
     */
    public void cancel() {
		cancelled = true;
		if (task != null){
			task.cancel(true);
			task = null;
		}
	}

    /**
     * Returns 0 when nothing was ever saved for the language.
     */
    public int getStoredMoreappsVersion(String language) {
        return preferences.getInt(PREFERENCE_VERSION_PREFIX + language, 0);
    }
    
    /**
     * Deletes all images from the disk cache which do not match with url
     * The goal is to keep only the images currently displayed between upgrades
     * 
     * @param url the full url of one image, whose file name looks like date_hash_name_logo.png
     */
    private void deleteUnusedImages(String url) {
        // first, get the filename of the folder
        String[] parts = url.split("/");
        String filename = parts[parts.length - 1]; // date_hash_name_logo.png
        
        // sometimes, only the date changes and as we don't want to throw away the new image
        // we delete only image which start with the same first 2 elements separated by _
        
        parts = filename.split("_"); // date, hash, name, logo.png
        String basename = parts[0] + "_" + parts[1]; // date_hash
        
        String[] files = directory.list();
        for (int j=0; j<files.length; j++){
            // Keeps the exact current file and deletes siblings sharing the prefix, e.g.
            // "a_b_old_logo.png" is removed while "a_b_c_logo.png" stays.
            if (files[j].startsWith(basename) && !files[j].equals(filename)){
                if (LOG_MOREAPPS) {
                    Log.i("IDMOBILE", "MoreappsManager.deleteUnusedImages: deleting " + files[j]);
                }
                new File(directory, files[j]).delete();
            }
        }
    }
    
    /**
     * Delete all unused pictures for this in memory Moreapps instance
     */
    private void deleteUnusedImages(Moreapps moreapps) {
        // Prunes around both the logo and the visual of each item; null or empty URLs are skipped.
        for (int i=0 ; i<moreapps.size() ; i++){
            String url = moreapps.get(i).getLogo();
            if (url != null && !url.equals("")){
                deleteUnusedImages(url);
            }
            url = moreapps.get(i).getVisual();
            if (url != null && !url.equals("")){
                deleteUnusedImages(url);
            }
        }
    }
    
    /**
     * Overwrites the stored data for the list's own language: removes old item keys, then writes
     * version, fetch time and every item in one commit.
     */
    private void saveInPreferences(Moreapps moreapps){
        if (LOG_MOREAPPS) {
            Log.i("IDMOBILE", "MoreappsManager.saveInPreferences");
        }

        // remove old data, but complicated with subkeys
        String language = moreapps.getLanguage();

        Map<String, ?> preferencesMap = preferences.getAll();
        SharedPreferences.Editor editor = preferences.edit();

        // Old items must go because loadFromPreferences reads indexes until the first missing
        // title; e.g. with 5 stored and 3 new items, indexes 3 and 4 would otherwise still load.
        for (String key : preferencesMap.keySet()){
            // The trailing "_" keeps e.g. "en" from also matching keys of a language whose code
            // starts with "en".
            if (key.startsWith(PREFERENCE_ITEM_PREFIX + language + "_")) {
                if (LOG_MOREAPPS) {
                    Log.v("IDMOBILE", "MoreappsManager.save: removing key=" + key);
                }
                editor.remove(key);
            }
        }
        
        editor.putInt(PREFERENCE_VERSION_PREFIX + language, moreapps.getVersion());

        if (LOG_MOREAPPS) {
            Log.w("IDMOBILE", "MoreappsManager.saveInPreferences: " + PREFERENCE_TIME_PREFIX + language + "=>" + moreapps.getTime());
        }
        // The fetch time set in loadFromNetwork, so the one-hour window starts from the download.
        editor.putLong(PREFERENCE_TIME_PREFIX + language, moreapps.getTime());

        // now place new data
        for (int i=0 ; i<moreapps.size() ; i++){
            editor.putString(PREFERENCE_ITEM_PREFIX + language + "_" + i + "_title", moreapps.get(i).getTitle());
            editor.putString(PREFERENCE_ITEM_PREFIX + language + "_" + i + "_text", moreapps.get(i).getText());
            editor.putString(PREFERENCE_ITEM_PREFIX + language + "_" + i + "_button_title", moreapps.get(i).getButtonTitle());
            editor.putString(PREFERENCE_ITEM_PREFIX + language + "_" + i + "_url", moreapps.get(i).getUrl());
            editor.putString(PREFERENCE_ITEM_PREFIX + language + "_" + i + "_logo", moreapps.get(i).getLogo());
            editor.putString(PREFERENCE_ITEM_PREFIX + language + "_" + i + "_visual", moreapps.get(i).getVisual());
        }

        editor.commit();
    }

    /**
     * Reads one JSON object into an item; null values and unknown keys are skipped, leaving that
     * field unset. On an IOException it returns null instead of a partly filled item.
     */
    private MoreappsItem nextItem(JsonReader reader) {
        MoreappsItem item = new MoreappsItem();
        String name;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                name = reader.nextName();
                if (name.equals("title")) {
                    if (reader.peek() != JsonToken.NULL) {
                        item.setTitle(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                } else if (name.equals("logo")) {
                    if (reader.peek() != JsonToken.NULL) {
                        item.setLogo(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                } else if (name.equals("buttonTitle")) {
                    if (reader.peek() != JsonToken.NULL) {
                        item.setButtonTitle(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                } else if (name.equals("text")) {
                    if (reader.peek() != JsonToken.NULL) {
                        item.setText(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                } else if (name.equals("visual")) {
                    if (reader.peek() != JsonToken.NULL) {
                        item.setVisual(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                } else if (name.equals("url")) {
                    if (reader.peek() != JsonToken.NULL) {
                        item.setUrl(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            // impossible to generate the item => return null
            Log.e("IDMOBILE", "MoreappsManager.moreapps item cannot be parsed", e);
            item = null;
        }

        return item;
    }

    /**
     * Returns null when no stream is obtained, the JSON cannot be parsed, or the response reports
     * success false; otherwise returns the parsed list stamped with the current time.
     */
    private Moreapps loadFromNetwork(String language){
        String url;
        Moreapps moreappsFromNetwork = null;
        
        // get moreapps list from the url
        int storedMoreappsVersion = getStoredMoreappsVersion(language);
        // The stored version is sent as the "moreapps" parameter alongside app, language, app
        // version and store name.
        url = "https://moreapps.example/moreapps.php?app=" + app + "&moreapps=" + storedMoreappsVersion + "&lang=" + language + "&version=" + version + "&store=" + AppUtil.getStoreName(store);
        
        if (LOG_MOREAPPS) {
            Log.i("IDMOBILE", "MoreappsManager.loadFromNetwork: url=" + url);
        }

        // first get the inputStream, then check it before using it (maybe 404 or another)
        InputStream in = null;
        // A failure here is only logged; in stays null and the method returns null.
        try {
            in = NetworkUtil.getInputStreamForUrl(url, false);
        } catch (IOException e) {
            Log.e("IDMOBILE", "MoreappsManager.cannot get InputStream for " + url, e);
        }

        if (in != null){
            // Created before parsing; fields are filled as their keys appear in the response.
            moreappsFromNetwork = new Moreapps(store, language);
            JsonReader reader = null;
            try {
                reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
                try {
                    // Defaults to true, so a response without a "success" key counts as
                    // successful.
                    boolean success = true;
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String name = reader.nextName();
                        if (name.equals("success")) {
                            // A non-boolean value makes nextBoolean throw, which the outer catch
                            // turns into a null result.
                            success = reader.nextBoolean();
                            moreappsFromNetwork.setSuccess(success);
                        } else if (name.equals("error")) {
                            if (reader.peek() != JsonToken.NULL) {
                                moreappsFromNetwork.setError(reader.nextString());
                            } else {
                                reader.skipValue();
                            }
                        } else if (name.equals("content")) {
                            if (reader.peek() == JsonToken.NULL) {
                                reader.skipValue();
                            } else {
                                // an optimization is done to parse the apps holding both details and order

                                String order = null;
                                // Items are collected by app identifier and combined with the
                                // order string by setOrder once the whole "content" object is
                                // read.
                                Map<String, MoreappsItem> map = new HashMap<String, MoreappsItem>();

                                reader.beginObject();
                                while (reader.hasNext()) {
                                    name = reader.nextName();
                                    if (name.equals("order")) {
                                        // first retrieve the packagename order
                                        order = reader.nextString();
                                    } else if (name.equals("apps")) {
                                        reader.beginObject();

                                        // go through all apps
                                        while (reader.hasNext()) {
                                            // Each key inside "apps" is an app identifier; an item
                                            // that fails to parse is stored as null.
                                            String app = reader.nextName();
                                            MoreappsItem item = nextItem(reader);
                                            map.put(app, item);
                                        }

                                        reader.endObject();
                                    } else if (name.equals("version")) {
                                        if (reader.peek() != JsonToken.NULL) {
                                            moreappsFromNetwork.setVersion(reader.nextInt());
                                        } else {
                                            reader.skipValue();
                                        }
                                    } else {
                                        reader.skipValue();
                                    }
                                }
                                reader.endObject();

                                // Called even when "order" or "apps" is absent, then with a null
                                // order or an empty map.
                                moreappsFromNetwork.setOrder(order, map);
                            }
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();

                    // when ended successfully, set the current time
                    moreappsFromNetwork.setTime(System.currentTimeMillis());
                    // A well-formed response with success false yields null, so load falls back to
                    // the stored data.
                    if (!success) {
                        moreappsFromNetwork = null;
                    }

                } catch (IOException e) {
                    Log.e("IDMOBILE", "MoreappsManager.error parsing moreapps json", e);
                    moreappsFromNetwork = null;
                }
            } catch (UnsupportedEncodingException e) {
                // Thrown by the InputStreamReader constructor if UTF-8 is unavailable.
                Log.e("IDMOBILE", "MoreappsManager.utf8 is not supported", e);
                moreappsFromNetwork = null;
            } finally {
                // Each close has its own try, so a failure closing the reader does not skip
                // closing the stream.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e("IDMOBILE", "MoreappsManager.error closing JsonReader", e);
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e("IDMOBILE", "MoreappsManager.error closing InputStream", e);
                    }
                }
            }
        }

        if (LOG_MOREAPPS) {
            Log.i("IDMOBILE", "MoreappsManager.loadFromNetwork: moreappsFromNetwork=" + moreappsFromNetwork);
        }

        return moreappsFromNetwork;
    }

    /**
     * return the path corresponding to the provided url
     * This path is not necessarily find on the disk
     */
    public static String getPathForImage(String url){
        String result = null;
        if (url != null && !url.equals("")){
            String[] parts = url.split("/");
           // A URL made only of slashes, such as "/", splits into an empty array, which this check
           // guards.
           if (parts.length != 0){
               String filename = parts[parts.length-1];
               result = (new File(directory, filename)).getAbsolutePath();
           }
        }
        return result;
    }

    /**
     * Null when the item has no visual.
     */
    public static String getVisualPath(MoreappsItem item){
        return getPathForImage(item.getVisual());
    }

    /**
     * Null when the item has no logo.
     */
    public static String getLogoPath(MoreappsItem item){
        return getPathForImage(item.getLogo());
    }

    /**
     * Downloads only when no file with that name exists, so an image whose URL keeps its file name
     * is never fetched again.
     */
    private void loadMissingImage(String url){
        if (url != null){
            String[] parts = url.split("/");
            String filename = parts[parts.length-1];
            File image = new File(directory, filename);

            if (LOG_MOREAPPS) {
                Log.v("IDMOBILE", "MoreappsManager.loadMissingImage: image=" + image);
            }
            // An empty URL yields the directory itself as the file, which exists after
            // loadMissingImages creates it, so nothing is fetched.
            if (!image.exists()){
                // load the logo from network
                if (LOG_MOREAPPS) {
                    Log.i("IDMOBILE", "MoreappsManager.loadMissingImage: loading " + url);
                }
                try {
                    URL imageUrl = new URL(url);
                    URLConnection ucon = imageUrl.openConnection();
                    InputStream is = ucon.getInputStream();
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }

                    // decodeStream returns null for data it cannot decode as an image; no file is
                    // written in that case.
                    if (bitmap == null){
                        Log.e("IDMOBILE", "MoreappsManager.loadMissingImage: cannot decode image stream, url=" + url);
                    } else {
                        FileOutputStream out = new FileOutputStream(image);
                        try {
                            // The bitmap is re-encoded as PNG whatever its source format; PNG is
                            // lossless, so the quality value has no effect.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        } finally {
                            out.close();
                        }
                    }
                } catch (MalformedURLException e) {
                    Log.e("IDMOBILE", "MoreappsManager.loadMissingImage: MalformedURLException, url=" + url, e);
                } catch (IOException e) {
                    Log.e("IDMOBILE", "MoreappsManager.loadMissingImage: IOException, url=" + url, e);
                }
            }
        }
    }

    /**
     * Downloads any missing logo and visual for every item, one after another on the calling
     * thread.
     */
    private void loadMissingImages(Moreapps moreapps) {
        // create the directory if not yet created
        if (!directory.exists()){
            directory.mkdir();
        }

        for (int i=0; i<moreapps.size(); i++){
            loadMissingImage(moreapps.get(i).getLogo());
            loadMissingImage(moreapps.get(i).getVisual());
        }
    }

    /**
     * The title marks presence: without a stored title the item is null, which ends the read loop
     * in loadFromPreferences; other fields may stay null.
     */
    private MoreappsItem loadItemFromPreferences(String language, int i) {
        String title = preferences.getString(PREFERENCE_ITEM_PREFIX + language + "_" + i + "_title", null);
        MoreappsItem item = null;
        if (title != null){
            item = new MoreappsItem();
            item.setTitle(title);
            item.setText(preferences.getString(PREFERENCE_ITEM_PREFIX + language + "_" + i + "_text", null));
            item.setButtonTitle(preferences.getString(PREFERENCE_ITEM_PREFIX + language + "_" + i + "_button_title", null));
            item.setUrl(preferences.getString(PREFERENCE_ITEM_PREFIX + language + "_" + i + "_url", null));
            item.setLogo(preferences.getString(PREFERENCE_ITEM_PREFIX + language + "_" + i + "_logo", null));
            item.setVisual(preferences.getString(PREFERENCE_ITEM_PREFIX + language + "_" + i + "_visual", null));
        }
        return item;
    }
    
	/**
	 * Never returns null; with nothing stored it gives an empty list with version 0 and time 0. It
	 * also sets this.language, which changes the key isOutOfDate reads.
	 */
	public Moreapps loadFromPreferences(String language) {
        if (LOG_MOREAPPS) {
            Log.i("IDMOBILE", "MoreappsManager.loadFromPreferences: language=" + language);
        }
		this.language = language;
		
        // restore data from SharedPreferences
		Moreapps moreapps = new Moreapps(store, language);

		moreapps.setVersion(preferences.getInt(PREFERENCE_VERSION_PREFIX + language, 0));
		

        // Reads indexes 0, 1, 2… until the first index without a title; e.g. three stored items
        // stop at index 3.
        int i = 0;
        MoreappsItem item = loadItemFromPreferences(language, i);
        while (item != null){
            moreapps.add(item);
            i++;
            item = loadItemFromPreferences(language, i);
        }
        // The stored fetch time is restored so the list carries when it was downloaded.
        moreapps.setTime(preferences.getLong(PREFERENCE_TIME_PREFIX + language, 0));

        if (LOG_MOREAPPS) {
            Log.v("IDMOBILE", "MoreappsManager.loadFromPreferences: " + i + " items");
        }

		return moreapps;
	}

    /**
     * Opens the list screen when a non-empty list is available, otherwise the store's developer
     * page; a pending cancel() swallows exactly one call.
     */
    public void showMoreapps() {
        if (LOG_MOREAPPS) {
            Log.i("IDMOBILE", "MoreappsManager.showMoreapps: cancelled=" + cancelled);
        }
        if (cancelled) {
            cancelled = false;
        } else {
            if (LOG_MOREAPPS) {
                Log.v("IDMOBILE", "MoreappsManager.showMoreapps: language=" + language + " moreapps=" + moreapps);
            }
            Intent intent;

            // Language is still null when neither load nor loadFromPreferences has run on this
            // instance.
            if (language == null) {
                // Fallback from the device locale, taking its language code: "en" for English.
                language = context.getResources().getConfiguration().locale.getLanguage();
                if (LOG_MOREAPPS) {
                    Log.w("IDMOBILE", "MoreappsManager.showMoreapps: language=null, forcing " + language);
                }
            }
            if (moreapps == null) {
                // if not loaded, create moreapps and reload from preferences
                moreapps = loadFromPreferences(language);
            }

            // loadFromPreferences never returns null, so in practice this tests for an empty list,
            // e.g. nothing stored yet for this language.
            if (moreapps != null && moreapps.size() > 0) {

                // If a moreapps array is found, start the screen, if not call the web developer page in the given store

                intent = new Intent(context, MoreappsActivity.class);

                if (LOG_MOREAPPS) {
                    Log.d("IDMOBILE", "MoreappsManager.showMoreapps: store=" + store + " language=" + language + " analyticsId=" + analyticsId);
                }

                // The extras pass the same language, store, analytics id and app identifier used
                // by this manager.
                intent.putExtra("language", language);
                intent.putExtra("store", store);
                intent.putExtra("analyticsId", analyticsId);
                intent.putExtra("app", app);

                // Needed to start an activity from a context that may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                Analytics.getInstance(context).onEvent("show-moreapps");

            } else {
                // The fallback still logs an analytics event, with the opened URL.
                String url = AppUtil.getDeveloperPageUrl(store);
                intent = AppUtil.getUrlIntent(url);
                context.startActivity(intent);
                Analytics.getInstance(context).onEvent("show-url", url);
            }
        }
    }
	

}
