/*
 * Turns a coordinate or a typed place name into lists of MeteoAddress and delivers them through
 * OnAddressesFoundListener with an error flag. Reverse geocoding first tries Android's Geocoder.
 * If that throws IOException, it fetches Google's geocode XML and parses it on a background
 * AsyncTask. Text search queries the meteo proxy and parses its JSON on another AsyncTask. The
 * static ADM_AREA_LEVEL chooses which administrative area type the XML parser keeps, and Analytics
 * events record the outcome of each path.
 */
package com.ixdalio.meteocommon.tools;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.menu.SearchInterface;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.util.OnAddressesFoundListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AddressProvider {
	
	private static final boolean LOG = false;

	public static final String ADM_AREA_LEVEL1 = "administrative_area_level_1";
	public static final String ADM_AREA_LEVEL2 = "administrative_area_level_2";
	/**
	 * Shared static read by every later XML parse; setSearchPublicArea changes it for all callers
	 * and accepts any type string.
	 */
	private static String ADM_AREA_LEVEL = ADM_AREA_LEVEL1;
	
	private static final String TAG = "IDMOBILE";

	public static final void setSearchPublicArea(String admLevel) {
		ADM_AREA_LEVEL = admLevel;
	}
	
	/**
	 * Google API URL for reverse Geocoding, returning XML.
	 * 
	 * @param lang
	 * @param lat
	 * @param lon
	 * @return
	 */
	public static String getGoogleApiGeocoderUrl(String lang, double lat, double lon) {
		// Example: lang "fr", lat 48.5, lon 2.25 gives
		// "...geocode/xml?language=fr&latlng=48.5,2.25&sensor=false"; lang is appended without
		// encoding.
		StringBuffer urlString = new StringBuffer();
		urlString.append("http://maps.googleapis.com/maps/api/geocode/xml?language=").append(lang).append("&latlng=");
		urlString.append(lat);
		urlString.append(",");
		urlString.append(lon);
		urlString.append("&sensor=false");
		return urlString.toString();
	}

	// returns null if unable to read
	private static java.io.InputStream getConnection(String url) {
		java.io.InputStream is = null;
		try {
			java.net.URLConnection conn = new java.net.URL(url).openConnection();
			// Only a 60-second read timeout is set; connecting uses the default timeout.
			conn.setReadTimeout(60000);
			is = conn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return is;
	}

	public static void searchAddressesWithGeocoder(Context context, String lang, double lat, double lon, OnAddressesFoundListener listener) throws IOException {
		Geocoder geocoder = new Geocoder(context);
		// Asks for at most 5 results; an IOException thrown by the geocoder itself also reaches
		// the HTTP fallback in searchAddresses.
		List<Address> addresses = geocoder.getFromLocation(lat, lon, 5);
	
		// An empty or null result is turned into an IOException so that searchAddresses falls back
		// to the HTTP API.
		if(addresses==null || addresses.size()==0) {
			Analytics.getInstance(context).onEvent("geocoder-native-failed");
			throw new IOException("Geocoder is available but returned no address, lat="+lat+" lon="+lon);
		}
	
		int len = addresses.size();
		LinkedList<MeteoAddress> meteoAddresses = new LinkedList<MeteoAddress>();
	
		// only the second address returned by the geocoder is used
		if (len >= 2) {
			Address geocoderAddress = addresses.get(1);
			MeteoAddress meteoAddress = new MeteoAddress(geocoderAddress);
			meteoAddresses.add(meteoAddress);
		}
		
		// With exactly one geocoder result nothing is added, so the listener gets an empty list
		// with error false and no HTTP fallback runs.
		if((meteoAddresses==null)||(meteoAddresses.size()==0)){
			Analytics.getInstance(context).onEvent("geocoder-native-unresolved");
		}else{
			Analytics.getInstance(context).onEvent("geocoder-native-resolved");
		}
	
		listener.onAddressesFound(meteoAddresses,false);
	}

	/**
	 * Tries the native Geocoder first, and on IOException falls back to the HTTP API. The native
	 * path calls listener synchronously; the fallback calls it later on the UI thread.
	 */
	public static void searchAddresses(final Context context, final double lat, final double lon, final OnAddressesFoundListener listener) {
		// lang only affects the fallback URL; the Geocoder is built from the context alone.
		String lang = new OptionDao(context).getLocale();
		
		try {
			searchAddressesWithGeocoder(context, lang, lat, lon, listener);
		} catch(IOException ioe) {
			String url = getGoogleApiGeocoderUrl(lang, lat, lon);
			getMeteoAddressesForGoogleApiUrl(context, url, listener);
		}
	}
	
	public static void searchAddressOnProxy(final Context context, final SearchInterface.Search search, final OnAddressesFoundListener listener) {
		
		AsyncTask<Integer,Integer,Integer> task = new AsyncTask<Integer, Integer, Integer>() {
			
			private List<MeteoAddress> addresses;
			private boolean error = false;

			@Override
			protected Integer doInBackground(Integer... params) {
				
				BufferedReader buffer = null;
				try {
					buffer = new BufferedReader (
							MeteoUtil.getUrlInputStreamReader(getProxySearchUrl(context, search.text, search.country, 0)));
					StringWriter writer = new StringWriter();
					String line;
					// Line breaks are dropped while joining; JSON treats them as whitespace
					// between tokens.
					while ((line = buffer.readLine()) != null) {
						writer.write(line);
					}
					// A top-level value that is not an object throws ClassCastException, which is
					// caught below and marks an error.
					JSONObject obj = (JSONObject) (new JSONTokener(writer.toString())).nextValue();
					String status = obj.getString("status");
					// Any other status leaves addresses null with error false, so the listener
					// receives null without an error.
					if ("ok".equals(status)) {
						JSONArray geonameids = obj.getJSONArray("geonameids");
						addresses = new ArrayList<MeteoAddress>();
						for (int i = 0; i < geonameids.length(); i++) {
							obj = geonameids.getJSONObject(i);
							MeteoAddress address = new MeteoAddress(obj);
							addresses.add(address);
						}
					}				
				} catch (JSONException | ClassCastException e) {
					e.printStackTrace();
					error = true;
				} catch (IOException e) {
					e.printStackTrace();
					error = true;
				} finally {
					if (buffer != null) {
						try {
							buffer.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				return 0;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				listener.onAddressesFound(addresses, error);
				int count;
				// count is -1 for an error or a missing list, otherwise the list size, for example
				// 3 for three matches; the listener has already been called at this point.
				if (error || addresses == null) {
					count = -1;
				} else {
					count = addresses.size();
				}
				Analytics.getInstance(context).onEvent("search", search.text, count);
			}
		};
		
		task.execute();
		
	}
	
	private static String getProxySearchUrl(Context context, String city, String countryIso2, int deltaDay) {
		
		String params = MeteoUtil.getChecksumAppVersionLangParams(context, deltaDay, MeteoUtil.getLanguage(context));
		
		try {
			// The multi-argument URI constructor quotes characters illegal in a query, and
			// toASCIIString encodes non-ASCII ones. The city is encoded whole and appended last, so
			// an ampersand or equals sign in it stays part of it.
			StringBuilder str = new StringBuilder("cmd=search");
			if (countryIso2 != null) {
				str.append("&country=").append(countryIso2);
			}
			str.append("&").append(params);
			
			URI uri;
			// With port 80 the port is left out of the URI; any other PROXY_PORT is written into
			// it.
			if (MeteoUtil.PROXY_PORT == 80) {
				uri = new URI("http", Config.METEO_HOSTNAME, "/meteo", str.toString(), null);
			} else {
				uri = new URI("http", "", Config.METEO_HOSTNAME, MeteoUtil.PROXY_PORT, "/meteo", str.toString(), null);
			}
			
	    	// Example: city "São Paulo" is appended as "S%C3%A3o+Paulo".
	    	return uri.toASCIIString() + "&city=" + URLEncoder.encode(city, "UTF-8");
		} catch (URISyntaxException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Null only after a URISyntaxException or UnsupportedEncodingException.
		return null;		
	}

	private static StringBuffer getStringBufferForGoogleApiUrl(String url) throws IOException {
		java.io.InputStream inputStream = getConnection(url);
		// getConnection returns null on failure, so that case becomes an IOException for the
		// caller's catch.
		if (inputStream == null) {
			throw new IOException("getStringBufferForGoogleApiUrl: Unable to get a connection (url="+url+")");
		}

		BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

		StringBuffer sb = new StringBuffer();
		String read;

		try {
			while ((read = in.readLine()) != null) {
				// Each line gets a "\n" again, because readLine strips it.
				sb.append(read).append("\n");
			}
		} finally {
			in.close();
			inputStream.close();
		}
		
		return sb;
	}

	/**
	 * Builds a slash path of open elements; goDown("", "GeocodeResponse") gives "/GeocodeResponse"
	 * because the path starts empty.
	 */
	private static String goDown(String oldTag, String newTag) {
		return new StringBuilder(oldTag).append("/").append(newTag).toString();
	}

	/**
	 * Drops the last segment; goUp("/GeocodeResponse/result") gives "/GeocodeResponse", and
	 * goUp("/GeocodeResponse") gives "".
	 */
	private static String goUp(String oldTag) {
		return oldTag.substring(0, oldTag.lastIndexOf("/"));
	}
	
	/**
	 * Parses reverse-geocoding XML in the background, building one address per result that has a
	 * city. listener is then called on the UI thread.
	 */
	public static void getMeteoAddressesForGoogleApiUrl(final Context context, final String findingsUrl, final OnAddressesFoundListener listener) {
		
		AsyncTask<Integer, Integer, Integer> task = new AsyncTask<Integer, Integer, Integer>() {
			
			final private String url = findingsUrl;
			private LinkedList<MeteoAddress> addresses = new LinkedList<MeteoAddress>();
			private boolean error = false;

			@Override
			protected Integer doInBackground(Integer... params) {
				try {
					StringBuffer sb = getStringBufferForGoogleApiUrl(url);
					
					// parsing
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					// Namespace awareness makes getName return local names, which the path strings
					// compare against.
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();

					xpp.setInput(new StringReader(sb.toString()));
					int eventType = xpp.getEventType();

					MeteoAddress currentAddress = null;
					String currentPath = "";

					String currentType = null;
					String currentLongname = null;
					String currentShortname = null;
					String currentAdministrativeArea = null;

					// The path of open elements decides what each text node means; per-component
					// values are held in the current* locals until the enclosing result ends.
					while (eventType != XmlPullParser.END_DOCUMENT) {

						switch (eventType) {
						case XmlPullParser.TEXT:
							// The checks below use currentType as set by the previous type
							// element, paired with the long and short names read most recently,
							// before currentType is replaced with this element's text.
							if (currentPath
									.equals("/GeocodeResponse/result/address_component/type")) {
								// An area of the chosen level wins; otherwise only the first
								// locality sets the city; a country sets the two-letter code from
								// the short name.
								if (ADM_AREA_LEVEL.equals(currentType)) {
									currentAdministrativeArea = currentLongname;
								} else if (currentAddress.getCity() == null
										&& "locality".equals(currentType)) {
									currentAddress.setCity(currentLongname);
								} else if("country".equals(currentType)){
									currentAddress.setCountryISO2(currentShortname);
								}

								currentType = xpp.getText();
							} else if (currentPath
									.equals("/GeocodeResponse/result/address_component/long_name")) {
								currentLongname = xpp.getText();
							} else if (currentPath
									.equals("/GeocodeResponse/result/address_component/short_name")) {
								currentShortname = xpp.getText();
							} else if (currentPath
									.equals("/GeocodeResponse/result/geometry/location/lat")) {
								// A coordinate that is not a number throws NumberFormatException,
								// which the outer catch turns into an error.
								currentAddress.setLatitude(Float
										.parseFloat(xpp.getText()));
							} else if (currentPath
									.equals("/GeocodeResponse/result/geometry/location/lng")) {
								currentAddress.setLongitude(Float
										.parseFloat(xpp.getText()));
							}
							break;
						case XmlPullParser.START_TAG:
							currentPath = goDown(currentPath, xpp.getName());
							// Each result element starts a fresh address that collects the values
							// until its end tag.
							if (currentPath.equals("/GeocodeResponse/result")) {
								currentAddress = new MeteoAddress();
							}
							break;
						case XmlPullParser.END_TAG:
							currentPath = goUp(currentPath);
							// The path falls back to "/GeocodeResponse" only when a result closes.
							// Example: city "A" and area "B" keep city "A" and set "B" as the
							// administrative address. With no city, "B" becomes the city.
							if (currentAddress != null && currentPath.equals("/GeocodeResponse")) {
								if (currentAddress.getCity() == null) {
									currentAddress.setCity(currentAdministrativeArea);
								} else if (currentAdministrativeArea != null
										&& !currentAdministrativeArea
												.equals(currentAddress.getCity())) {
									currentAddress
											.setAdministrativeAddress(currentAdministrativeArea);
								}

								// Results that end without a city are dropped.
								if (currentAddress.getCity() != null) {
									addresses.add(currentAddress);
								}
								// Resetting here keeps one result's components from leaking into
								// the next.
								currentAddress = null;
								currentType = null;
								currentLongname = null;
								currentShortname = null;
								currentAdministrativeArea = null;
							}
							break;
						case XmlPullParser.START_DOCUMENT:
							break;
						}
						eventType = xpp.next();
					}
					
					// parsing end
					
					if (addresses.size() == 0) {
						Log.e("IDMOBILE", "AddressProvider.getMeteoAddressesForGoogleApiUrl: no result, maybe over-quota");
						Analytics.getInstance(context).onEvent("geocoder-http-unresolved");
					} else {
						Analytics.getInstance(context).onEvent("geocoder-http-resolved");
					}
				} catch (Exception e) {
					Log.e("IDMOBILE", "AddressProvider.getMeteoAddressesForGoogleApiUrl: Exception during http geocoding", e);
					Analytics.getInstance(context).onEvent("geocoder-http-failed");
					
					error = true;
				}
				return 0;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				// addresses is never null here, only possibly empty or partial.
				listener.onAddressesFound(addresses, error);
			}
		};
		
		task.execute();
	}

	
}
