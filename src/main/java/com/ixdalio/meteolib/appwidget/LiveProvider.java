/*
 * Fetches the live weather for an address from a proxy URL, parses the JSON reply into a Live
 * object and keeps the last result in a field as a cache. loadLiveAsync() either hands back the
 * cached Live at once or runs loadLive() on a background AsyncTask, then calls the listener on the
 * main thread. Both the background thread and the caller use the volatile live field.
 * getInstance() returns one shared provider, while getNewInstance() gives a separate provider with
 * its own cache.
 */
package com.ixdalio.meteolib.appwidget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteolib.R;
import com.ixdalio.meteolib.model.Live;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;

public class LiveProvider {

	public interface OnLiveLoadedListener {

		void onLiveLoaded(Live live);

	}

	private static final boolean LOG = false;

	private static LiveProvider INSTANCE;

	/**
	 * Volatile because the background task writes it and the main thread reads it.
	 */
	private volatile Live live;

	private LiveProvider() {
	}

	public synchronized static LiveProvider getNewInstance() {
		return new LiveProvider();
	}

	/**
	 * Synchronized, so concurrent first calls still create only one shared instance.
	 */
	public synchronized static LiveProvider getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new LiveProvider();
		}
		return INSTANCE;
	}

	public Live getLive() {
		return live;
	}

	/**
	 * Runs the network read and parsing on the calling thread, so it is only called from
	 * doInBackground(). It returns the parsed Live, or null after an IOException or
	 * ParseException.
	 */
	private Live loadLive(final Context context, MeteoAddress meteoAddress) {

		InputStream is = null;
		try {
        	Analytics.setAppStore(Config.STORE);
            Analytics.addId(Analytics.AnalyticsNetwork.FLURRY, context.getString(R.string.flurry_api_key));
            Analytics.addId(Analytics.AnalyticsNetwork.GOOGLE, context.getString(R.string.ga_tracking_id));
            // The analytics ids are registered again on every load, before the loading event is
            // sent.
            Analytics.getInstance(context).onEvent("live-loading", meteoAddress.getGeonameid());
			is = NetworkUtil.getInputStreamForUrl(MeteoUtil.getProxyLiveUrl(context,
					meteoAddress.getGeonameid()), true);

			// The reply must be one JSON object; each property value is consumed or skipped so the
			// reader stays in step with the next name.
			JsonReader jsonReader = new JsonReader(new InputStreamReader(is, "UTF-8"));
			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				String propertyName = jsonReader.nextName();
				boolean optionalPropertyIsNull;
				// Peeks before consuming, so the optional error and live values can be null
				// without making the string or object read fail.
				if (jsonReader.peek() == JsonToken.NULL) {
					optionalPropertyIsNull = true;
				} else {
					optionalPropertyIsNull = false;
				}
				if (propertyName.equals("success")) {
					jsonReader.nextBoolean();
				} else if (propertyName.equals("status")) {
					jsonReader.nextString();
				} else if (propertyName.equals("error")) {
					if (optionalPropertyIsNull) {
						jsonReader.nextNull();
					} else {
						String error = jsonReader.nextString();
						Log.e("IDMOBILE", "LiveProvider.loadLive: error=" + error);
					}
				} else if (propertyName.equals("live")) {
					if (optionalPropertyIsNull) {
						jsonReader.nextNull();
					} else {
						// The field is replaced only when a non-null live object is parsed; a null
						// live value leaves the previous one in place.
						Live newLive = new Live(jsonReader);
						newLive.setAddress(meteoAddress);
						live = newLive;
					}
				} else {
					// should not reached normally
					Log.e("IDMOBILE", "loadLive: unhandled json property " + propertyName);
					jsonReader.skipValue();
				}
			}

	        Analytics.getInstance(context).onEvent("live-loaded", meteoAddress.getGeonameid());

			// Returns the field, not the local variable, so it gives whatever live the field holds
			// after parsing.
			return live;
		} catch (IOException e) {
			Log.e("IDMOBILE", "LiveProvider.loadLive: IOException loading live", e);
		} catch (ParseException e) {
			Log.e("IDMOBILE", "LiveProvider.loadLive: ParseException loading live", e);
		} finally {
			// The stream is closed on success and failure alike, and a close error is only logged.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e("IDMOBILE", "LiveProvider.loadLive: IOException closing stream", e);
				}
			}
		}

        // Reached only after one of the caught exceptions, so a live-failed event is logged and
        // null is returned.
        Analytics.getInstance(context).onEvent("live-failed", meteoAddress.getGeonameid());

		return null;
	}

	public void loadLiveAsync(final Context context, MeteoAddress address,
			final OnLiveLoadedListener onLiveLoadedListener) {

		final MeteoAddress finalAddress;
		// An address without a geonameid is swapped for the default address, so it also matches a
		// cached default address.
		if (address.getGeonameid() == null) {
			finalAddress = MeteoUtil.getDefaultAddress(Config.COUNTRY_ISO2);
		} else {
			finalAddress = address;
		}

		// The cache is reused only for an equal address and an unexpired live. It is read once, as
		// a background load may replace or clear it meanwhile.
		final Live cachedLive = live;
		if (cachedLive == null || !cachedLive.getAddress().equals(finalAddress) || cachedLive.isExpired()) {

			// un cached live or new live, we get one.
			new AsyncTask<Integer, Integer, Integer>() {

				@Override
				protected Integer doInBackground(Integer... params) {

					boolean cancelled = isCancelled();
					if (!cancelled) {
						// A failed load stores null here, which clears the cache for the next
						// call.
						live = loadLive(context, finalAddress);
					}

					return null;
				}

				@Override
				protected void onPostExecute(Integer result) {
					if (!isCancelled()) {
						// onPostExecute runs on the main thread and passes the field, which may be
						// null when loading failed.
						onLiveLoadedListener.onLiveLoaded(live);
					}
				}

			}.execute();
		} else {
			// On a cache hit the listener is called at once, on the caller's own thread.
			onLiveLoadedListener.onLiveLoaded(cachedLive);
		}
	}

}
