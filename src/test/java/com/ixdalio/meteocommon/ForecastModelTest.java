/*
 * Tests the model layer under a plain Application. MeteoUtil parses a forecast reply into days of
 * periods, keeping JSON nulls as unknown, and also reads the season extra and the radar flags. The
 * tests also cover forecasts stored and read back through ForecastDao, radar parsing, and bulletin
 * expiry. Helpers build a city from JSON and a period with fixed values, where only the date,
 * period name and maximum temperature vary. Each test shapes its reply by adding or nulling
 * fields.
 */
package com.ixdalio.meteocommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;


import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.BulletinDao;
import com.ixdalio.meteocommon.dao.ForecastDao;
import com.ixdalio.meteocommon.model.Bulletin;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.util.MeteoUtil;

import com.google.gson.stream.JsonReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.ixdalio.HostTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.StringReader;
import java.util.Calendar;

/**
 * The forecast reply parsed into days and periods, and what the DAOs keep of the models.
 */
@RunWith(HostTestRunner.class)
@Config(application = Application.class)
public class ForecastModelTest {

	/**
	 * The plain Application set in the Config annotation, used as the context for DAOs and
	 * strings.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	static MeteoAddress city(String json) throws Exception {
		return new MeteoAddress(new JSONObject(json));
	}

	/**
	 * Period names in day order. period() indexes this array, so its period argument must be 0 to
	 * 3.
	 */
	static final String[] PERIODS = {"night", "morning", "afternoon", "evening"};

	static JSONObject period(String date, int period, Integer tempMax) throws Exception {
		JSONObject p = new JSONObject("{symb:3, tempMin:-2, tempAvg:1, windForce:20, windDir:90,"
				+ " gust:35, probRain:40, probSun:50, accur:80, zeroLimit:900, fogLimit:null,"
				+ " snowLimit:600, tempWind:-5, humidity:70, pressure:1015}");
		// A null tempMax is stored as JSONObject.NULL, so the key is present with a JSON null
		// rather than missing.
		return p.put("date", date).put("period", PERIODS[period]).put("tempMax", tempMax == null ? JSONObject.NULL : tempMax);
	}

	@Test
	public void forecastReplyIsGroupedIntoDaysOfPeriods() throws Exception {
		JSONArray list = new JSONArray();
		for (int p = 0; p < 4; p++)
			list.put(period("2026-12-16", p, 5 + p));
		// The next day gets only a morning period, with wind force, gust, rain probability and
		// accuracy set to JSON null.
		list.put(period("2026-12-17", 1, null).put("windForce", JSONObject.NULL).put("gust", JSONObject.NULL)
				.put("probRain", JSONObject.NULL).put("accur", JSONObject.NULL));
		JSONObject reply = new JSONObject().put("weatherforecasts", list).put("extra", "winter")
				.put("radars", new JSONObject("{radar:true, precip:false, sat:true}"));

		Forecasts forecasts = MeteoUtil.getForecasts(reply);
		// Five periods over two dates become two days: the first with all four periods, the second
		// with only its morning.
		assertEquals(2, forecasts.getDayCount());
		assertEquals(4, forecasts.getDayForecast(0).getPeriodCount());
		PeriodForecast afternoon = forecasts.getDayForecast(0).getPeriodForecast(PeriodForecast.AFTERNOON);
		// Afternoon is period 2, so its tempMax is 5 + 2 = 7. In Fahrenheit, 7 × 9/5 + 32 = 44.6,
		// shown as 45.
		assertEquals(Integer.valueOf(7), afternoon.getTempMax());
		assertEquals("7°C", afternoon.getTempMaxString(0));
		assertEquals("45°F", afternoon.getTempMaxString(1));
		// windDir 90 reads as east.
		assertEquals("E", afternoon.getWindCardinalString(context));
		// A JSON null stays unknown and is shown as "-", not as 0.
		PeriodForecast nextMorning = forecasts.getDayForecast(1).getPeriodForecast(PeriodForecast.MORNING);
		assertNull(nextMorning.getTempMax());
		assertEquals("-", nextMorning.getTempMaxString(0));
		assertNull(nextMorning.getFogLimit());
		assertEquals("-", nextMorning.getWindForceString(context));
		assertEquals("-", nextMorning.getGustForceString(context));
		assertEquals("-", nextMorning.getRainProbabilityString());
		assertEquals("-", nextMorning.getAccuracyString());
		// The snow limit was not nulled, so it still shows its 600 with the unit.
		assertEquals("600 m", nextMorning.getSnowLimitString(context));

		assertEquals("winter", MeteoUtil.getExtra(reply));
		// A reply without extra gives summer.
		assertEquals("summer", MeteoUtil.getExtra(new JSONObject()));
		// The radars object's precip false is returned under the key precipitation.
		assertFalse(MeteoUtil.getRadarDisponibility(reply).get("precipitation"));
		assertNull(MeteoUtil.getRadarDisponibility(new JSONObject()));
		// Without radars in the reply, the forecasts report no radar.
		assertFalse(MeteoUtil.getForecasts(new JSONObject().put("weatherforecasts", list)).isRadarDisponible());
		// A reply without forecasts gives none.
		assertNull(MeteoUtil.getForecasts(new JSONObject("{status:'ok'}")));
	}

	@Test
	public void storedForecastComesBackWithItsCityWhichBecomesCurrent() throws Exception {
		JSONArray list = new JSONArray();
		for (int p = 0; p < 4; p++)
			list.put(period("2026-12-16", p, p));
		Forecasts forecasts = MeteoUtil.getForecasts(new JSONObject().put("weatherforecasts", list));
		MeteoAddress zurich = city("{geonameid:'2657896', name:'Zurich', state:'Zurich', country:'CH', lat:47.37, lon:8.55, alt:408}");
		forecasts.setAddress(zurich);
		forecasts.setLoadDate(Calendar.getInstance());
		forecasts.setIsWinter(true);

		new ForecastDao(context).saveForecasts(forecasts);
		Forecasts stored = new ForecastDao(context).getForecasts();
		assertEquals("Zurich", stored.getAddress().getCity());
		assertTrue(stored.isWinter());
		assertEquals(4, stored.getDayForecast(0).getPeriodCount());
		// A load date of now is not out of date. Saving the forecasts also made their city the
		// current one and the only stored address.
		assertFalse(stored.isOutOfDate());
		AddressDao addressDao = new AddressDao(context);
		assertEquals("2657896", addressDao.getCurrentCity().getGeonameid());
		assertEquals(1, addressDao.getAddresses().size());

		Calendar old = Calendar.getInstance();
		// A load date eleven minutes old makes the same forecast out of date, so the age limit
		// lies between zero and eleven minutes.
		old.add(Calendar.MINUTE, -11);
		stored.setLoadDate(old);
		assertTrue(stored.isOutOfDate());
	}

	@Test
	public void radarReplyWithOtherKeysAndSavedRadarWithoutLoadDateAreRead() throws Exception {
		Radar radar = Radar.getRadarFromJsonReader(context,
				new JsonReader(new StringReader("{\"status\":\"ok\",\"updated\":1,\"map-content\":[]}")), Radar.RADAR_RADAR);
		// Unknown keys after status are skipped, and an empty map-content gives zero frames.
		assertEquals(0, radar.getFrameCount());
		// The status must come first: a reply that starts otherwise gives no radar.
		assertNull(Radar.getRadarFromJsonReader(context,
				new JsonReader(new StringReader("{\"updated\":1,\"status\":\"ok\"}")), Radar.RADAR_RADAR));
		// A radar never loaded, written to JSON and read back, keeps a null load date.
		assertNull(new Radar(new Radar(Radar.RADAR_RADAR).getJson()).getLoadDate());
	}

	@Test
	public void bulletinCacheKeepsTheEntriesNotExpired() throws Exception {
		MeteoAddress paris = city("{geonameid:'2988507', name:'Paris', state:'Ile-de-France', country:'FR', lat:48.85, lon:2.35, alt:42}");
		BulletinDao bulletinDao = new BulletinDao(context);
		bulletinDao.saveBulletin(paris, new Bulletin(new JSONObject("{type:'forecast', title:'Paris', text:'Sunny', expiration:'2099-01-01 00:00:00'}")), "fr");
		bulletinDao.saveBulletin(paris, new Bulletin(new JSONObject("{type:'forecast', title:'Paris', text:'Rain', expiration:'2000-01-01 00:00:00'}")), "en");
		// Bulletins are kept per city and language. Cleanup drops the one whose expiration is past
		// and keeps the one that expires in the future.
		bulletinDao.cleanupBulletins();
		assertEquals("Sunny", bulletinDao.getBulletin(paris, "fr").getText());
		assertNull(bulletinDao.getBulletin(paris, "en"));
	}
}
