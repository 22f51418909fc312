/*
 * Robolectric tests for the forecast screens of MeteoActivity: the day pager with its periods and
 * ad page, the landscape week pager, the details pages with their bulletin, and the left menu's
 * options and languages. Expected texts are built from the same Forecasts that ForecastDao stored
 * for the screen, so the checks follow the data rather than fixed weather. State is changed
 * through menu taps, dialogs, swipes, qualifier changes followed by recreate(), or fields set by
 * reflection. The changed screen is then read back. Because several steps post work to the main
 * looper, the helpers advance its clock with idle() or wait with AppRun.waitFor.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdalio.HostTestRunner;
import com.ixdalio.meteocommon.dao.BulletinDao;
import com.ixdalio.meteocommon.dao.ForecastDao;
import com.ixdalio.meteocommon.menu.LanguageItem;
import com.ixdalio.meteocommon.model.Bulletin;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.Language;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.meteocommon.util.MeteoTextUtil;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.views.DetailsView;
import com.ixdalio.meteocommon.views.Pager;
import com.ixdalio.meteocommon.views.PeriodView;
import com.ixdalio.meteocommon.views.WeekPager;
import com.ixdalio.meteolib.MeteoApplication;
import com.ixdalio.meteolib.pages.DetailsPage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The day, week and details views, the options of the left menu, going stale and rotating. */
@RunWith(HostTestRunner.class)
public class ForecastViewsAndOptionsTest {

	/** DetailsPage keeps the kind of device in statics, as one process sees one device; each test is a new one. */
	@Before
	@After
	public void newProcess() {
		ReflectionHelpers.setStaticField(DetailsPage.class, "TEXTS", null);
	}

	@Test
	public void dayViewShowsAnimatedPeriodsAndSwipesThroughTheDaysAndTheAdPage() {
		MeteoActivity activity = AppRun.launch().get();
		// The forecast stored for the current city is the one the screen was drawn from, so its
		// strings are the expected texts.
		Forecasts forecast = new ForecastDao(activity).getForecasts();
		Pager pager = AppRun.views(activity, Pager.class).get(0);
		// Page 0 is today; its PeriodViews are night, morning, afternoon and evening in that
		// order.
		List<PeriodView> today = periods(pager, 0);
		PeriodForecast[] day = new PeriodForecast[4];
		for (int p = 0; p < 4; p++)
			day[p] = forecast.getDayForecast(0).getPeriodForecast(p);
		String night = AppRun.texts(today.get(0));
		// The last field of a period is the snow limit in a winter forecast and the reliability
		// otherwise.
		String extra = forecast.isWinter() ? "Snow limit | " + day[0].getSnowLimitString(activity)
				: "Reliability | " + day[0].getAccuracyString();
		// The argument picks the temperature unit: 0 as after a first launch, 1 after the second
		// entry of option row 2, as the units test shows.
		assertTrue(night, night.startsWith("Night | 0h - 6h | " + day[0].getTempMinString(0) + " | "));
		assertTrue(night, night.contains(" | Wind / " + day[0].getWindCardinalString(activity) + " | "
				+ day[0].getGustForceString(activity) + " | " + day[0].getRainProbabilityString() + " | "
				+ day[0].getSunProbabilityString() + " | " + extra + " | "));
		// The night period uses the evening set of pictures for its symbol, checked by the
		// resource id the drawable was made from.
		assertEquals(MeteoUtil.getPictoEveningImg(day[0].getSymbol()), shadowOf(
				((ImageView) today.get(0).findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
		// Morning and evening show the average temperature, afternoon the maximum and night the
		// minimum.
		assertTrue(AppRun.texts(today.get(1)).startsWith("Morning | 6h - 12h | " + day[1].getTempAvgString(0)));
		assertTrue(AppRun.texts(today.get(2)).startsWith("Afternoon | 12h - 18h | " + day[2].getTempMaxString(0)));
		assertTrue(AppRun.texts(today.get(3)).startsWith("Evening | 18h - 24h | " + day[3].getTempAvgString(0)));
		for (PeriodView period : today)
			assertTrue(period.isAnimated() && period.isDrawingsVisible());
		// setData is fed both seasons by hand, so each branch is checked whatever season the
		// stored forecast is in.
		for (boolean winter : new boolean[] { true, false }) {
			today.get(0).setData(day[0], winter, false);
			assertTrue(AppRun.texts(today.get(0)).contains(winter ? "Snow limit | " + day[0].getSnowLimitString(activity)
					: "Reliability | " + day[0].getAccuracyString()));
		}

		// The banner is the first child of the ad layout; its visibility follows the pager page.
		View banner = ((ViewGroup) activity.findViewById(R.id.ad_layout)).getChildAt(0);
		AppRun.swipe(pager, 1);
		assertEquals(day(1) + ", 北京", AppRun.title(activity));
		// Leaving a page stops its animation and hides its drawings; only the page shown animates.
		assertFalse(today.get(0).isAnimated() || today.get(0).isDrawingsVisible());
		assertTrue(periods(pager, 1).get(0).isAnimated());
		// The ad page comes after the second day; the title keeps that day and the banner hides.
		AppRun.swipe(pager, 1);
		assertEquals(day(1) + ", 北京", AppRun.title(activity));
		// Page 2 is the ad page and holds no periods.
		assertTrue(periods(pager, 2).isEmpty());
		assertEquals(View.INVISIBLE, banner.getVisibility());
		AppRun.swipe(pager, 1);
		assertEquals(day(2) + ", 北京", AppRun.title(activity));
		assertEquals(View.VISIBLE, banner.getVisibility());
		// Back to the first day and on again: the ad page is built anew and shows the app's ad view.
		for (int i = 0; i < 3; i++)
			AppRun.swipe(pager, -1);
		assertEquals(day(0) + ", 北京", AppRun.title(activity));
		AppRun.swipe(pager, 1);
		AppRun.swipe(pager, 1);
		// The native ad view from the application is placed in the page tagged 2, the rebuilt ad
		// page.
		assertEquals(MeteoApplication.getInstance().getNativeAdView().getParent(), pager.findViewWithTag(2));
		AppRun.swipe(pager, 1);
		assertEquals(day(2) + ", 北京", AppRun.title(activity));
	}

	@Test
	public void phoneLandscapeShowsTheWeekFiveDaysToAPageAndPortraitTheDaysAgain() {
		ActivityController<MeteoActivity> controller = AppRun.launch();
		// The turn comes on the ad page.
		Pager days = AppRun.views(controller.get(), Pager.class).get(0);
		// Two swipes reach page 2, the ad page, before the turn.
		AppRun.swipe(days, 1);
		AppRun.swipe(days, 1);
		// A qualifier starting with "+" changes only that part of the configuration, here the
		// orientation.
		RuntimeEnvironment.setQualifiers("+land");
		controller.recreate();
		MeteoActivity activity = controller.get();
		Forecasts forecast = new ForecastDao(activity).getForecasts();
		WeekPager week = AppRun.views(activity, WeekPager.class).get(0);
		// Ten days at five per page make two pages.
		assertEquals(2, week.getAdapter().getCount());
		for (int page = 0; page < 2; page++) {
			String shown = AppRun.texts(week.findViewWithTag(page));
			// Page p holds days 5p to 5p + 4; page 1 holds days 5 to 9.
			for (int d = page * 5; d < page * 5 + 5; d++) {
				DayForecast day = forecast.getDayForecast(d);
				PeriodForecast morning = day.getPeriodForecast(1), afternoon = day.getPeriodForecast(2);
				// Each day shows its name, the morning's minimum and weather text, then the
				// afternoon's maximum and weather text.
				assertTrue(shown, shown.contains(day(d) + " | " + morning.getTempMinString(0) + " | "
						+ MeteoTextUtil.getMeteoText(activity, morning.getSymbol()) + " | " + afternoon.getTempMaxString(0)
						+ " | " + MeteoTextUtil.getMeteoText(activity, afternoon.getSymbol())));
			}
		}
		AppRun.swipe(week, 1);
		// Turning back to portrait saves the week's fragments and the day pager's (the ad page's
		// too), left without their pager, and shows the days again; so does each later turn.
		RuntimeEnvironment.setQualifiers("+port");
		controller.recreate();
		AppRun.swipe(AppRun.views(controller.get(), Pager.class).get(0), 1);
		RuntimeEnvironment.setQualifiers("+land");
		controller.recreate();
		assertEquals(2, AppRun.views(controller.get(), WeekPager.class).get(0).getAdapter().getCount());
		RuntimeEnvironment.setQualifiers("+port");
		controller.recreate();
		// After the last turn the day pager is back.
		assertFalse(AppRun.views(controller.get(), Pager.class).isEmpty());
	}

	@Test
	public void detailsTabsPickThePeriodAndDayZeroShowsTheBulletinCachedForThreeHours() throws Exception {
		MeteoActivity activity = AppRun.launch().get();
		Forecasts forecast = new ForecastDao(activity).getForecasts();
		press(activity, R.id.details_button);
		Pager pager = AppRun.views(activity, Pager.class).get(0);
		View today = pager.findViewWithTag(0);
		for (int period : new int[] { 0, 3 }) {
			((ViewGroup) ((ViewGroup) today.findViewById(R.id.tabbar)).getChildAt(0)).getChildAt(period).performClick();
			PeriodForecast shown = forecast.getDayForecast(0).getPeriodForecast(period);
			assertEquals(shown.getTempMinString(0), text(today, R.id.val_temp_min));
			assertEquals(shown.getWindDirectionString(activity), text(today, R.id.val_dir_wind));
			assertEquals(shown.getHumidityString(), text(today, R.id.val_humidity));
		}
		// Only day 0 shows the bulletin; the next day's page hides it.
		assertEquals(View.GONE, pager.findViewWithTag(1).findViewById(R.id.bulletin_layout).getVisibility());
		assertTrue(bulletin(activity).startsWith("Weather in Beijing\n\nToday: "));
		// A swipe on the details, which their scroll view takes first, shows the next day.
		AppRun.swipe(pager, 1);
		assertEquals(day(1) + ", 北京", AppRun.title(activity));
		// The next day shows its extra info block instead of the bulletin.
		assertEquals(View.VISIBLE, pager.findViewWithTag(1).findViewById(R.id.LinearLayoutInfoMore).getVisibility());
		AppRun.swipe(pager, -1);

		// Within three hours of the request the stored bulletin is shown, even an expired one.
		BulletinDao dao = new BulletinDao(activity);
		MeteoAddress city = forecast.getAddress();
		String language = MeteoUtil.getLanguage(activity);
		dao.saveBulletin(city, new Bulletin(new JSONObject(
				"{\"type\":\"forecast\",\"title\":\"Stored\",\"text\":\"old\",\"expiration\":\"2000-01-01 00:00:00\"}")), language);
		// Going to the weather tab and back rebuilds the details, so the bulletin is read again
		// from the dao.
		press(activity, R.id.weather_button);
		press(activity, R.id.details_button);
		assertEquals("Stored\n\nold", bulletin(activity));
		// Later, the expired bulletin is asked for again.
		dao.setRequestDate(city, language, new Date(System.currentTimeMillis() - 4 * 3600 * 1000L));
		press(activity, R.id.weather_button);
		press(activity, R.id.details_button);
		// The bulletin asked for again begins with the city's own title, not the stored one.
		assertTrue(bulletin(activity).startsWith("Weather in Beijing\n\n"));
	}

	@Test
	public void unitsLanguageAndAutolocationChangeWhatIsShownAndStaySetAfterARestart() {
		ActivityController<MeteoActivity> controller = AppRun.launch();
		MeteoActivity activity = controller.get();
		PeriodForecast night = new ForecastDao(activity).getForecasts().getDayForecast(0).getPeriodForecast(0);
		// The two picks, row 2 entry 1 and row 3 entry 4, show as the second temperature unit,
		// Beaufort winds and altitudes in feet.
		choose(activity, 2, 1);
		choose(activity, 3, 4);
		String shown = AppRun.texts(AppRun.periodViews(activity).get(0));
		assertTrue(shown, shown.startsWith("Night | 0h - 6h | " + night.getTempMinString(1) + " | ")
				&& shown.contains(" Bft | ") && shown.endsWith(" ft"));
		// Entry 0 of row 2 brings back unit 0 for the temperature; the other units stay.
		choose(activity, 2, 0);
		shown = AppRun.texts(AppRun.periodViews(activity).get(0));
		assertTrue(shown, shown.startsWith("Night | 0h - 6h | " + night.getTempMinString(0) + " | "));

		activity.onClickOnLeftMenuButton(null);
		// The menu opens over time on the main looper, so its clock is moved on before its rows
		// are used.
		idle(1000);
		// Row 1's autolocation control is switched on, for the next launch.
		row(activity, 1).findViewById(R.id.autolocation).performClick();
		// Row 4 opens the languages, listed from row 5 on in the order of Language.getLanguages().
		row(activity, 4).performClick();
		int french = 5;
		// Row r holds language r - 5; if French were the third language, the loop would stop at 7.
		while (!Language.getLanguages().get(french - 5).getLocale().equals(Language.FRENCH))
			french++;
		ListView menu = activity.getLeftMenuListView();
		// Picking a language closes the menu and switches the app's locale.
		menu.performItemClick(row(activity, french), french, menu.getItemIdAtPosition(french));
		idle(1000);
		assertFalse(activity.isOpened());
		assertEquals("fr", activity.getResources().getConfiguration().locale.getLanguage());
		// The forecast request for a city carries the language chosen.
		assertTrue(MeteoUtil.getProxyForecastUrl(activity, "1816670", 0).contains("&lang=fr&"));

		// The next launch finds its city by location.
		controller.pause().stop().destroy();
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		MeteoActivity next = Robolectric.buildActivity(MeteoActivity.class).setup().get();
		// With autolocation saved on, the new launch registers for location updates; the fix goes
		// out only after that.
		AppRun.waitFor(() -> !shadowOf(locations).getLocationUpdateListeners().isEmpty(), 30000);
		Location shanghai = new Location(LocationManager.GPS_PROVIDER);
		shanghai.setLatitude(31.2);
		shanghai.setLongitude(121.5);
		shadowOf(locations).simulateLocation(shanghai);
		AppRun.waitFor(() -> String.valueOf(AppRun.title(next)).endsWith(", Shanghai"), 30000);
		assertEquals("fr", next.getResources().getConfiguration().locale.getLanguage());
		shown = AppRun.texts(AppRun.periodViews(next).get(0));
		// The units and language chosen above hold: °C from entry 0 of row 2 and Beaufort winds.
		assertTrue(shown, shown.contains("°C | ") && shown.contains(" Bft | "));
	}

	@Test
	public void closingTheOptionsAndTheLanguagesRemovesTheRowsThatOpeningAdded() {
		MeteoActivity activity = AppRun.launch().get();
		ListView menu = activity.getLeftMenuListView();
		activity.onClickOnLeftMenuButton(null);
		idle(1000);
		List<Object> opened = AppRun.items(menu.getAdapter());
		// Row 0 toggles the options; closing takes out the four rows at 1 to 4 that opening added.
		menu.performItemClick(row(activity, 0), 0, 0);
		List<Object> closed = AppRun.items(menu.getAdapter());
		List<Object> expected = new ArrayList<Object>(opened);
		expected.subList(1, 5).clear();
		assertEquals(expected, closed);
		menu.performItemClick(row(activity, 0), 0, 0);
		List<Object> reopened = AppRun.items(menu.getAdapter());
		expected = new ArrayList<Object>(closed);
		// Opening again puts the same four items back at position 1.
		expected.addAll(1, reopened.subList(1, 5));
		assertEquals(expected, reopened);

		row(activity, 4).performClick();
		List<Object> languages = AppRun.items(menu.getAdapter());
		// Opening the languages adds LANGUAGE_COUNT items right after row 4.
		assertEquals(reopened.size() + Language.LANGUAGE_COUNT, languages.size());
		for (int i = 5; i < 5 + Language.LANGUAGE_COUNT; i++)
			assertTrue(languages.get(i) instanceof LanguageItem);
		row(activity, 4).performClick();
		assertEquals(reopened, AppRun.items(menu.getAdapter()));
		// Closing the options closes the open languages too.
		row(activity, 4).performClick();
		// Options are closed while the languages are open; the list must equal the closed state,
		// with no languages left.
		menu.performItemClick(row(activity, 0), 0, 0);
		assertEquals(closed, AppRun.items(menu.getAdapter()));

		// Back closes the open menu and is consumed.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle(1000);
		assertFalse(activity.isOpened());
	}

	@Test
	public void onStartReloadsAForecastPastItsLimitOrFromAnEarlierDay() {
		ActivityController<MeteoActivity> controller = AppRun.launch();
		MeteoActivity activity = controller.get();
		// The private field holds the forecast on screen; it is read by reflection to compare
		// identity later.
		Forecasts loaded = ReflectionHelpers.getField(activity, "currentForecast");
		// Eleven minutes in the background: past the ten minutes that a forecast is valid.
		loaded.getLoadDate().add(Calendar.MINUTE, -11);
		controller.pause().stop().restart().resume();
		// A reload is seen as the field pointing to a new object.
		AppRun.waitFor(() -> ReflectionHelpers.getField(activity, "currentForecast") != loaded, 30000);
		Forecasts reloaded = ReflectionHelpers.getField(activity, "currentForecast");
		assertFalse(reloaded.isOutOfDate());

		// Back after midnight: the forecast shown was yesterday's.
		((Calendar) ReflectionHelpers.getField(activity, "firstDayCalendar")).add(Calendar.DATE, -1);
		controller.pause().stop().restart().resume();
		AppRun.waitFor(() -> ReflectionHelpers.getField(activity, "currentForecast") != reloaded, 30000);
		assertEquals(day(0) + ", 北京", AppRun.title(activity));
		controller.pause().stop().restart().resume();
		// A third start finds a fresh forecast for today, so no loading task is started.
		assertNull(activity.getCurrentTask());
	}

	@Test
	@Config(qualifiers = "sw600dp-w600dp-h960dp-port")
	public void rotationKeepsTheModeTheDayAndTheCity() {
		ActivityController<MeteoActivity> controller = AppRun.launch();
		// On a tablet the details are opened and the next day chosen before the turn.
		press(controller.get(), R.id.details_button);
		AppRun.swipe(AppRun.views(controller.get(), Pager.class).get(0), 1);
		RuntimeEnvironment.setQualifiers("+land");
		controller.recreate();
		MeteoActivity turned = controller.get();
		assertEquals(day(1) + ", 北京", AppRun.title(turned));
		assertFalse(AppRun.views(turned, DetailsView.class).isEmpty());
		// The tab in use is disabled through its parent, so details must still be the mode after
		// the turn.
		assertFalse(((View) turned.findViewById(R.id.details_button).getParent()).isEnabled());
	}

	/** "Thursday 17" for today and 0. */
	private static String day(int offset) {
		// Adds the offset to today; Calendar rolls over month ends, so from a 31st, offset 1 gives
		// the next month's day 1.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, offset);
		// Weekday names are in English whatever the app's locale, matching the titles the tests
		// expect.
		return day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH) + " " + day.get(Calendar.DAY_OF_MONTH);
	}

	private static List<PeriodView> periods(Pager pager, int position) {
		// Pages are found by tag, which is their position in the pager.
		ViewGroup page = (ViewGroup) pager.findViewWithTag(position);
		List<PeriodView> found = new ArrayList<PeriodView>();
		for (int i = 0; i < page.getChildCount(); i++)
			if (page.getChildAt(i) instanceof PeriodView)
				found.add((PeriodView) page.getChildAt(i));
		return found;
	}

	private static void idle(int millis) {
		// Moves the paused main looper's clock on by millis and runs the tasks that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A tap on a tab of the bottom bar, whose parent carries the layout's onClick. */
	private static void press(MeteoActivity activity, int button) {
		AppRun.tab(activity, button);
		idle(100);
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static String bulletin(MeteoActivity activity) {
		// The bulletin is on day 0's page and is filled in the background, so the helper waits up
		// to 30000 ms for it to be shown.
		TextView text = AppRun.views(activity, Pager.class).get(0).findViewWithTag(0).findViewById(R.id.bulletin_text);
		AppRun.waitFor(text::isShown, 30000);
		return text.getText().toString();
	}

	private static View row(MeteoActivity activity, int position) {
		return AppRun.row(activity.getLeftMenuListView(), position);
	}

	/** Opens the left menu, taps an option row, picks an entry of its list and closes the menu. */
	private static void choose(MeteoActivity activity, int option, int entry) {
		activity.onClickOnLeftMenuButton(null);
		idle(1000);
		// The option row opens a list dialog, and clickOnItem picks the entry by index.
		row(activity, option).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		// The same button call closes the open menu; the idle lets the closing finish.
		activity.onClickOnLeftMenuButton(null);
		idle(1000);
	}
}
