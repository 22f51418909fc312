/*
 * Fetches the forecast bulletin for an address from the proxy bulletin URL and hands it to a
 * listener. loadAsync runs an AsyncTask whose background step first prunes stored bulletins
 * through BulletinDao, then calls load. load streams the JSON reply and keeps the forecast-type
 * entry. The bulletin, or null, reaches the listener in onPostExecute unless the task was
 * cancelled, and Analytics events record the start and outcome of each load.
 */
package com.ixdalio.meteolib.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.dao.BulletinDao;
import com.ixdalio.meteocommon.model.Bulletin;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;

public class BulletinProvider {

    /**
     * Called from onPostExecute, which AsyncTask runs on the main thread. The bulletin may be
     * null.
     */
    public interface OnBulletinLoadedListener {
        public void onBulletinLoaded(Bulletin bulletin);
    }

    public void loadAsync(final Context context, MeteoAddress address, final String languageCode,
                          final OnBulletinLoadedListener listener) {
        // A missing address, or one without a geoname id, falls back to the default address for
        // Config.COUNTRY_ISO2, so load always has an id for the URL.
        if (address == null || address.getGeonameid() == null) {
            address = MeteoUtil.getDefaultAddress(Config.COUNTRY_ISO2);
        }
        // Final copy for the anonymous task, since address may have been reassigned just above.
        final MeteoAddress finalAddress = address;
        new AsyncTask<Integer, Integer, Integer>() {

            // Written in doInBackground and read in onPostExecute; AsyncTask orders these two
            // steps.
            Bulletin bulletin = null;

            @Override
            protected Integer doInBackground(Integer... unused) {
                // Cancellation is checked before each step, so a cancelled task skips the cleanup,
                // the network load, or both.
                if(!isCancelled()) {
                    BulletinDao bulletinDao = new BulletinDao(context);
                    bulletinDao.cleanupBulletins();
                }
                if (!isCancelled()) {
                    bulletin = load(context, finalAddress, languageCode);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Integer unused) {
                // A cancelled task never calls the listener, not even with null.
                if (!isCancelled()) {
                    listener.onBulletinLoaded(bulletin);
                }
            }

        }.execute();
    }

    /**
     * Runs on the worker thread. Returns the last array entry whose type is "forecast", or null
     * when the content has none, is JSON null, or a read or parse error occurs.
     */
    private Bulletin load(Context context, MeteoAddress address, String languageCode) {
        Analytics.getInstance(context).onEvent("bulletin-loading");
        Bulletin forecastBulletin = null;

        String bulletinUrl = MeteoUtil.getProxyBulletinUrl(context, address.getGeonameid(), languageCode);
        InputStream inputStream = null;
        try {
            inputStream = NetworkUtil.getInputStreamForUrl(bulletinUrl, true);
            JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                // Null is peeked before branching so the "error" and "content" cases can consume a
                // JSON null instead of calling nextString or beginArray on it.
                boolean isNull = jsonReader.peek() == JsonToken.NULL;
                if (name.equals("success")) {
                    // The success flag is read only to advance the reader; the result depends on
                    // content alone.
                    jsonReader.nextBoolean();
                } else if (name.equals("error")) {
                    if (isNull) {
                        jsonReader.nextNull();
                    } else {
                        String error = jsonReader.nextString();
                        Log.e("IDMOBILE", "BulletinProvider.load: error=" + error);
                    }
                } else if (name.equals("content")) {
                    if (isNull) {
                        jsonReader.nextNull();
                    } else {
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                            // Each element is read by the Bulletin constructor from the shared
                            // reader. When several forecast entries occur, the later one replaces
                            // the earlier.
                            Bulletin bulletin = new Bulletin(jsonReader);
                            if (bulletin.getType().equals("forecast")) {
                                forecastBulletin = bulletin;
                            }
                        }
                        jsonReader.endArray();
                    }
                } else {
                    // Unknown keys are logged and skipped, so extra fields in the reply do not
                    // stop parsing.
                    Log.e("IDMOBILE", "load: unhandled json property " + name );
                    jsonReader.skipValue();
                }
            }
            if(forecastBulletin == null) {
                Analytics.getInstance(context).onEvent("bulletin-notavailable");
            } else {
                Analytics.getInstance(context).onEvent("bulletin-loaded");
            }
            // The finally block still closes the stream before this return takes effect.
            return forecastBulletin;

        } catch (IOException e) {
            Log.e("IDMOBILE", "BulletinProvider.load: IOException loading bulletin", e);
        } catch (ParseException e) {
            Log.e("IDMOBILE", "BulletinProvider.load: ParseException loading bulletin", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e("IDMOBILE", "BulletinProvider.load: IOException closing bulletin stream", e);
                }
            }
        }
        // Reached only after a caught IOException or ParseException, so each load sends exactly
        // one of the failed, loaded or notavailable events.
        Analytics.getInstance(context).onEvent("bulletin-failed");
        return null;
    }


}
