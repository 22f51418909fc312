/*
 * Builds the URL of the seasonal web app for a city. getWebappUrl picks the winter or summer
 * builder by isWinter. Each builder passes the query from getWebappParams to java.net.URI and
 * returns its ASCII form. The query holds the city's id, coordinates and country, then MeteoUtil's
 * checksum, version and language parameters, then a unit parameter only for certain unit codes.
 * The name and tab-icon helpers use the same isWinter switch.
 */
package com.ixdalio.meteolib.tools;

import android.content.Context;

import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.util.UnitUtil;
import com.ixdalio.meteolib.R;

import java.net.URI;
import java.net.URISyntaxException;

public class WebappUtil {

	private static final boolean LOG_DATA = false;

	private static String getWebappParams(Context context, MeteoAddress currentCity) {

		// The returned text is appended as one chunk after '&', so it has to be in query form
		// already.
		String paramsEnd = MeteoUtil.getChecksumAppVersionLangParams(
				context,
				0,
				MeteoUtil.getLanguage(context)
				);
		
		OptionDao optionDao = new OptionDao(context);
		StringBuilder params = new StringBuilder();
		// Values are appended raw, giving e.g. id=…&latitude=46.4&longitude=6.8&country=…;
		// escaping is left to the URI constructor.
		params.append("id=").append(currentCity.getGeonameid());
		params.append("&latitude=").append(currentCity.getLatitude());
		params.append("&longitude=").append(currentCity.getLongitude());
		params.append("&country=").append(currentCity.getCountryISO2());
		params.append("&").append(paramsEnd);

		// add options (if not default value)
		int currentTempUnit = optionDao.getTemperatureUnit();
		// Only FARENTHEIT_UNIT adds a parameter; any other value sends nothing.
		switch (currentTempUnit) {
		case UnitUtil.FARENTHEIT_UNIT:
			params.append("&temperature=").append('f');
			break;
		default:
			break;
		}

		int currentSpeedUnit = optionDao.getSpeedUnit();
		// MPH_UNIT to BFT_UNIT map to mph, ms, kts and bft. KMH_UNIT and unknown codes are omitted.
		switch (currentSpeedUnit) {
		case UnitUtil.MPH_UNIT:
			params.append("&speed=").append("mph");
			break;
		case UnitUtil.MS_UNIT:
			params.append("&speed=").append("ms");
			break;
		case UnitUtil.KTS_UNIT:
			params.append("&speed=").append("kts");
			break;
		case UnitUtil.BFT_UNIT:
			params.append("&speed=").append("bft");
			break;
		default:
			break;
		}

		// Only FEET_UNIT adds elevation=f; every other code leaves elevation out.
		int currentElevationUnit = optionDao.getElevationUnit();
		switch (currentElevationUnit) {
		case UnitUtil.FEET_UNIT:
			params.append("&elevation=").append("f");
			break;
		default:
			break;
		}

		return params.toString();
	}

	public static String getWebappName(boolean isWinter) {
		if (isWinter) {
			return "meteoski";
		} else {
			return "meteofun";
		}
	}

	public static String getWebappUrl(Context context, MeteoAddress currentCity, boolean isWinter) {
		String webappUrl = null;
		if (isWinter) {
			webappUrl = getWebappMeteoSkiUrl(context, currentCity);
		} else {
			webappUrl = getWebappMeteoFunUrl(context, currentCity);
		}

		return webappUrl;
	}

	private static String getWebappMeteoSkiUrl(Context context, MeteoAddress currentCity) {
		String params = getWebappParams(context, currentCity);
		String meteoskiUrl = null;

		try {
			// The five-argument URI constructor quotes characters that are illegal in a query, and
			// toASCIIString percent-encodes non-ASCII ones, so city data with accents still yields
			// an ASCII URL.
			URI  uri = new URI(
					"http",
					"webapp-winter.example",
					"/index.php",
					params,
					null);

			meteoskiUrl = uri.toASCIIString();

		} catch (URISyntaxException e) {
			// On a syntax error the trace is printed and null is returned, so callers of
			// getWebappUrl must handle a null URL.
			e.printStackTrace();
		}

		return meteoskiUrl;
	}

	private static String getWebappMeteoFunUrl(Context context, MeteoAddress currentCity) {
		String params = getWebappParams(context, currentCity);
		String meteofunUrl = null;

		try {
			// Built the same way as the winter URL; only the host differs.
			URI  uri = new URI(
					"http",
					"webapp-summer.example",
					"/index.php",
					params,
					null);

			meteofunUrl = uri.toASCIIString();

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		return meteofunUrl;
	}

	public static int getWebappButtonbarIconOn(boolean isWinter) {
		return (isWinter ? R.drawable.ico_tab_meteoski_on : R.drawable.ico_tab_meteofun_on);
	}

	public static int getWebappButtonbarIconOff(boolean isWinter) {
		return (isWinter ? R.drawable.ico_tab_meteoski_off : R.drawable.ico_tab_meteofun_off);
	}

}
