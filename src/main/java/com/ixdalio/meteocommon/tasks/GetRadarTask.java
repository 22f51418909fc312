/*
 * Fetches a radar description for an address from the meteo proxy and hands it to a TaskListener.
 * doInBackground starts a second, inner AsyncTask through loadRadarWithNames. That task downloads
 * JSON, parses it into a Radar, and stamps and saves a parsed radar through RadarDao. When it
 * finishes, it calls onRadarLoaded, which stores the radar and calls publishProgress so
 * onProgressUpdate can report success or failure. The static helpers build proxy query URLs and
 * map long radar type names to short codes.
 */
package com.ixdalio.meteocommon.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.stream.JsonReader;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.dao.RadarDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.util.OnRadarLoadedListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.Calendar;

public class GetRadarTask extends AsyncTask implements OnRadarLoadedListener {
	
	private static final boolean LOG = false;
	
	private static final boolean LOG_DATA = false;
	private static final String TAG = null;
	
	private Context context;
	private MeteoAddress address;
	private String radarType;
	private TaskListener listener;
	
	private Radar radar;
	
	public GetRadarTask(Context context, MeteoAddress address, String radarType, TaskListener listener) {
		this.context = context;
		this.address = address;
		this.listener = listener;
		this.radarType = radarType;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		if (!isCancelled()) {
			// loadRadarWithNames returns as soon as the inner task is started, so this method ends
			// before any radar exists; the result arrives later through onRadarLoaded.
			loadRadarWithNames(context, address, radarType, this);
		}
		return null;
	}
	
	@Override
	public void onRadarLoaded(Radar radar) {
		this.radar = radar;
		publishProgress();
	}

	@Override
	protected void onCancelled() {
		listener.onCancelled();
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
		if (!isCancelled()) {
			// A null radar covers both a failed download or parse and a response that parsed to
			// nothing; the listener gets 0 as its failure value.
			if (radar == null) {
				listener.onFailed(0);
			}
			else {
				listener.onSucceed(radar);
			}
		}
	}
	
	/*
	 * Get radar info from the proxy. 
	 * Parameters : see #getProxyRadarNamesUrl(Context, String, MeteoAddress) 
	 * Passes null to the listener if the radar could not be loaded. 
	 */
	public void loadRadarWithNames(final Context context, final MeteoAddress address, final String radarType, final OnRadarLoadedListener listener) {
		// The inner task keeps its own radar field, which is handed to the listener in
		// onPostExecute; the outer task's radar field is only set through onRadarLoaded.
		AsyncTask<Integer,Integer,Integer> task = new AsyncTask<Integer,Integer,Integer>() {

			private Radar radar;
			
			@Override
			protected Integer doInBackground(Integer... params) {
				InputStream in = null;
				try {
					in = NetworkUtil.getInputStreamForUrl(getProxyRadarNamesUrl(context, radarType, address), true);
					JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
					
					radar = Radar.getRadarFromJsonReader(context, reader, radarType);
					
					// Only a radar that parsed is stamped with the address and the current time
					// and then saved.
					if (radar != null) {
						radar.setAddress(address);
						radar.setLoadDate(Calendar.getInstance());
						new RadarDao(context).saveRadar(radar);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				return 0;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				listener.onRadarLoaded(radar);
			}
			
		};
		task.execute();
	}

	/*
	 * Build the URL to call for radar
	 */
	public static String getProxyRadarNamesUrl(Context context, String radarType, MeteoAddress address) {
		
		// An unknown radar type throws IllegalStateException here, before any query is built.
		String radarTypeStr = getShortRadarTypeString(radarType);
		String params = MeteoUtil.getChecksumAppVersionLangParams(context, 0, MeteoUtil.getLanguage(context));
		// Example: geonameid 123, country FR, type "precipitation" gives
		// "cmd=mapradar&format=url&id=123&country=FR&type=precip&" followed by the checksum,
		// version and language params; the country part is left out when the address has none.
		StringBuilder str = new StringBuilder("cmd=mapradar&format=url&id=").append(address.getGeonameid());
		if (address.getCountryISO2() != null) {
			str.append("&country=").append(address.getCountryISO2());
		}
		str.append("&type=").append(radarTypeStr).append("&").append(params);
		
		URI uri = MeteoUtil.getMeteoURI(str.toString());
		// Null when MeteoUtil.getMeteoURI could not build a URI.
		return uri == null ? null : uri.toASCIIString();
	}
	
	private static String getShortRadarTypeString(String radarType) {
		String radarTypeStr;
		// Maps "radar" to "radar", "precipitation" to "precip" and "satellite" to "sat"; a null
		// radarType throws NullPointerException at this equals call.
		if (radarType.equals("radar")) {
			radarTypeStr = "radar";
		} else if (radarType.equals("precipitation")) {
			radarTypeStr = "precip";
		} else if (radarType.equals("satellite")) {
			radarTypeStr = "sat";
		} else {
			throw new IllegalStateException("Illegal radar type: " + radarType);
		}
		return radarTypeStr;
	}
	
	
	/*
	 * Build the URL to call for the radar map. 
	 */
	public static String getProxyRadarUrl(Context context, String radarType, MeteoAddress address) {
		
		String radarTypeStr = getShortRadarTypeString(radarType);
		String params = MeteoUtil.getChecksumAppVersionLangParams(context, 0, MeteoUtil.getLanguage(context));
		// Unlike getProxyRadarNamesUrl, this query has no format=url and takes the country from
		// Config.COUNTRY_ISO2 instead of from the address.
		StringBuilder str = new StringBuilder("cmd=mapradar&id=").append(address.getGeonameid());
		if (Config.COUNTRY_ISO2 != null) {
			str.append("&country=").append(Config.COUNTRY_ISO2);
		}
		str.append("&type=").append(radarTypeStr).append("&").append(params);
		
		URI uri = MeteoUtil.getMeteoURI(str.toString());
		return uri == null ? null : uri.toASCIIString();
	}
	
}
