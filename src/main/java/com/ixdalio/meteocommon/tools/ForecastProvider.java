/*
 * Loads a weather forecast on a background AsyncTask and reports the outcome to an
 * OnForecastLoadedListener on the UI thread. A Location is first resolved to addresses through
 * AddressProvider, and the first address is then fetched by reverse geolocation. A MeteoAddress
 * with a geonameid is fetched by that id, and one without is fetched by reverse geolocation. Both
 * fetch paths read the whole response, reject bodies that are not a JSON object, store ad codes
 * and cascades through AdDao when the status is "ok", and build a Forecasts from the same object.
 * The fields forecasts and error are reset at the start of each load, so loads that overlap on one
 * instance share them.
 */
package com.ixdalio.meteocommon.tools;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.AdUtil;
import com.ixdalio.meteocommon.util.LoadingError;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.util.OnAddressesFoundListener;
import com.ixdalio.meteocommon.util.OnForecastLoadedListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ForecastProvider {
	
	private static final String TAG = "IDMOBILE";
	private static final boolean LOG = false;
	
	/**
	 * Written by doInBackground and read by onPostExecute; null there means the load failed.
	 */
	protected Forecasts forecasts = null;
	/**
	 * Set only when the response looks like an HTML or XML page; onPostExecute passes it to
	 * onForecastFailedToLoad, and every other failure passes null.
	 */
	private LoadingError error = null;
	
	public ForecastProvider() {}
	
	/**
	 * Address lookup is asynchronous too; a lookup error or an empty or null list ends in
	 * onForecastFailedToLoad(null), and no LoadingError is given.
	 */
	public void loadForecastsByLocation(final Context context, Location location, final OnForecastLoadedListener listener) {
		this.forecasts = null;
		this.error = null;
		AddressProvider.searchAddresses(context, location.getLatitude(), location.getLongitude(), new OnAddressesFoundListener() {
			
			@Override
			public void onAddressesFound(List<MeteoAddress> addresses, boolean addressError) {
				if (!addressError && addresses != null && addresses.size()>0) {
					loadForecastsByReversegeoloc(context, addresses.get(0), listener);
				} else {
					listener.onForecastFailedToLoad(null);
				}
			}
		});
	}
	
	/**
	 * The presence of a geonameid alone picks the endpoint; the method resets no state itself,
	 * because the method it calls does.
	 */
	public void loadForecasts(final Context context, final MeteoAddress meteoAddress, final OnForecastLoadedListener listener) {
		if (meteoAddress.getGeonameid() == null) {
			loadForecastsByReversegeoloc(context, meteoAddress, listener);
		} else {
			loadForecastsByGeonameid(context, meteoAddress, listener);
		}
	}
	
	
	public void loadForecastsByGeonameid(final Context context, final MeteoAddress meteoAddress, final OnForecastLoadedListener listener) {
		this.forecasts = null;
		this.error = null;
		// doInBackground always returns null, so the result travels through the forecasts and
		// error fields and not through the task's return value.
		new AsyncTask<Integer, Integer, Integer>() {
			
			@Override
			protected Integer doInBackground(Integer... params) {
				
				BufferedReader buffer = null;
				try {
					String url = MeteoUtil.getProxyForecastUrl(context, meteoAddress.getGeonameid(), 0);

					buffer = new BufferedReader(MeteoUtil.getUrlInputStreamReader(url));
					StringWriter writer = new StringWriter();
					String str = "";
					// readLine strips line terminators, so the lines are joined with nothing
					// between them before parsing.
					while((str = buffer.readLine()) != null) {
						writer.write(str);
					}

					// The response may be a captive portal page instead of JSON
					Object json = new JSONTokener(writer.toString()).nextValue();
					// An unquoted body such as an HTML page tokenizes as a String, not a
					// JSONObject, which is how a captive portal page is told apart from server
					// data.
					if (json.getClass() == String.class) {
						String s = (String)json;
						if (	s.toLowerCase(Locale.US).startsWith("<html") || 
								s.toLowerCase(Locale.US).startsWith("<?xml ") ||
								s.toLowerCase(Locale.US).startsWith("<!doctype "))
						{
							error = new LoadingError(LoadingError.ErrorType.CAPTIVE_PORTAL, context.getString(R.string.error_captive_portal));
							return null;
						} else {
							// Only the first 400 characters go into the message; the exception is
							// caught below and ends the load with a null error.
							String totalError = "String instead of JSONObject. url="+url+" str(400)=["+writer.toString().substring(0, Math.min(400, writer.toString().length()))+"]";
							throw new IllegalStateException(totalError);
						}
					}
					
					// A JSON array, number or other value fails this cast with ClassCastException,
					// which the catch below also treats as a plain failure.
					JSONObject obj = (JSONObject) json;
					
					// The buffer is closed here and again in finally; the second close runs on
					// every path, including an early return or an exception.
					writer.close();
					buffer.close();

					// Status of the server response (ok, error...)
					String status = obj.getString("status");
					
					// A missing "status" throws JSONException, and any value other than "ok"
					// leaves forecasts null; both report failure with a null error.
					if ("ok".equals(status)) {
						int[] codes;
						try {
							codes = AdUtil.getAdCodes(obj);
						} catch (JSONException e) {
							// Without an "advertisements" array, every place gets ADS_CODE_ADMOB.
							codes = new int[] {AdDao.ADS_CODE_ADMOB, AdDao.ADS_CODE_ADMOB, AdDao.ADS_CODE_ADMOB};
						}
						AdDao adDao = new AdDao(context);
						// Ad codes are stored before the forecasts are parsed, so they persist
						// even when the load later fails.
						adDao.updateAdCodes(codes);
						// A JSONException for one place skips the remaining places, and the places
						// already written stay updated.
						try {
							codes = AdUtil.getAdCascadeCodes(obj, 1);
							adDao.updateAdCascade(1, codes);
							codes = AdUtil.getAdCascadeCodes(obj, 2);
							adDao.updateAdCascade(2, codes);
							codes = AdUtil.getAdCascadeCodes(obj, 3);
							adDao.updateAdCascade(3, codes);
						} catch (JSONException e) {
							// Ad cascade may not be present
						}
						forecasts = MeteoUtil.getForecasts(obj);
						if (forecasts != null) {						
							forecasts.setIsWinter("winter".equals(MeteoUtil.getExtra(obj)));
							forecasts.setLoadDate(Calendar.getInstance());
							// The requested address is kept as given, unlike the
							// reverse-geolocation path, which uses the address from the response.
							forecasts.setAddress(meteoAddress);
							forecasts.setRadarDisponibility(MeteoUtil.getRadarDisponibility(obj));
						} else {
							String errorText = "Status is OK but forecasts is null. address="+meteoAddress;
							// Throwing here reaches the JSONException catch below, which clears
							// forecasts so the listener gets a failure.
							throw new JSONException(errorText);
						}
					} else {
						forecasts = null;
					}
				
				} catch (JSONException e) {
					forecasts = null;
				} catch (IOException e) {
					forecasts = null;
				} catch (IllegalStateException | ClassCastException e) {
					forecasts = null;
				} finally {
					if (buffer != null) {
						try {
							buffer.close();
						} catch (IOException e) {
						}
					}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				// A cancelled task calls neither listener method.
				if (!isCancelled()) {
					// error is checked first, so a captive portal result is reported as a failure
					// with its LoadingError.
					if (error != null || forecasts == null) {
						listener.onForecastFailedToLoad(error);
					} else {
						listener.onForecastLoaded(forecasts);
					}
				}
			}

		}.execute();
	}
	
	
	/**
	 * Uses the same flow as loadForecastsByGeonameid, but the URL is built from city, country ISO2
	 * code, latitude and longitude instead of a geonameid.
	 */
	public void loadForecastsByReversegeoloc(final Context context, final MeteoAddress meteoAddress, final OnForecastLoadedListener listener) {
		this.forecasts = null;
		this.error = null;
		new AsyncTask<Integer, Integer, Integer>() {
			
			@Override
			protected Integer doInBackground(Integer... params) {
				
				BufferedReader buffer = null;
				try {
					String url = MeteoUtil.getProxyReversegeolocUrl(context, meteoAddress.getCity(), meteoAddress.getCountryISO2(), meteoAddress.getLatitude(), meteoAddress.getLongitude(), 0);

					buffer = new BufferedReader(MeteoUtil.getUrlInputStreamReader(url));
					StringWriter writer = new StringWriter();
					String str = "";
					while((str = buffer.readLine()) != null) {
						writer.write(str);
					}

					// The response may be a captive portal page instead of JSON
					Object json = new JSONTokener(writer.toString()).nextValue();
					if (json.getClass() == String.class) {
						String s = (String)json;
						if (	s.toLowerCase(Locale.US).startsWith("<html") || 
								s.toLowerCase(Locale.US).startsWith("<?xml ") ||
								s.toLowerCase(Locale.US).startsWith("<!doctype "))
						{
							error = new LoadingError(LoadingError.ErrorType.CAPTIVE_PORTAL, context.getString(R.string.error_captive_portal));
							return null;
						} else {
							String totalError = "String instead of JSONObject. url="+url+" str(400)=["+writer.toString().substring(0, Math.min(400, writer.toString().length()))+"]";
							throw new IllegalStateException(totalError);
						}
					}
					
					JSONObject obj = (JSONObject) json;
					
					writer.close();
					buffer.close();

					// Status of the server response (ok, error...)
					String status = obj.getString("status");
					
					if ("ok".equals(status)) {
						int[] codes;
						try {
							codes = AdUtil.getAdCodes(obj);
						} catch (JSONException e) {
							codes = new int[] {AdDao.ADS_CODE_ADMOB, AdDao.ADS_CODE_ADMOB, AdDao.ADS_CODE_ADMOB};
						}
						AdDao adDao = new AdDao(context);
						adDao.updateAdCodes(codes);
						try {
							codes = AdUtil.getAdCascadeCodes(obj, 1);
							adDao.updateAdCascade(1, codes);
							codes = AdUtil.getAdCascadeCodes(obj, 2);
							adDao.updateAdCascade(2, codes);
							codes = AdUtil.getAdCascadeCodes(obj, 3);
							adDao.updateAdCascade(3, codes);
						} catch (JSONException e) {
							// Ad cascade may not be present
						}
						MeteoAddress reverse = MeteoUtil.getReverse(obj);
						forecasts = MeteoUtil.getForecasts(obj);
						if (forecasts != null) {						
							forecasts.setIsWinter("winter".equals(MeteoUtil.getExtra(obj)));
							forecasts.setLoadDate(Calendar.getInstance());
							// The forecasts carry the address parsed from the response, not the
							// address that was requested.
							forecasts.setAddress(reverse);
							forecasts.setRadarDisponibility(MeteoUtil.getRadarDisponibility(obj));
						} else {
							String errorText = "Status is OK but forecasts is null. reverse="+reverse;
							throw new JSONException(errorText);
						}
					} else {
						forecasts = null;
					}
				
				} catch (JSONException e) {
					forecasts = null;
				} catch (IOException e) {
					// Only this IOException handler prints a stack trace; the result is still a
					// failure with a null error.
					e.printStackTrace();
					forecasts = null;
				} catch (IllegalStateException | ClassCastException e) {
					forecasts = null;
				} finally {
					if (buffer != null) {
						try {
							buffer.close();
						} catch (IOException e) {
						}
					}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				if (!isCancelled()) {
					if (error != null || forecasts == null) {
						listener.onForecastFailedToLoad(error);
					} else {
						listener.onForecastLoaded(forecasts);
					}
				}
			}

		}.execute();
	}
	
	
}
