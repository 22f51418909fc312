/*
 * Covers the home-screen weather widget: the configure screen that binds a widget to a stored
 * city, the redraw of bound widgets when the app starts, the removal of a deleted widget's data,
 * an observation without data, and a tap that opens the app on the widget's city. Widgets are
 * created through the shadow AppWidgetManager and read back as views. City bindings and lives are
 * stored and checked through LiveDao. The provider keeps state in static fields, so each test
 * resets them first, and no widget or live carries over between tests.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.stream.JsonReader;
import com.ixdalio.HostTestRunner;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteolib.appwidget.AppwidgetActivity;
import com.ixdalio.meteolib.appwidget.MeteoWidgetProvider;
import com.ixdalio.meteolib.dao.LiveDao;
import com.ixdalio.meteolib.model.Live;

import java.io.StringReader;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(HostTestRunner.class)
public class WidgetTest {

	private Application app;
	private AppWidgetManager manager;
	private LiveDao liveDao;

	/** Each test is a new process, and the widget provider keeps its state in static fields. */
	@Before
	public void newProcess() {
		// Each map gets a new empty instance instead of being cleared. dao and mTxtMeteo are set
		// to null, as in a newly loaded class.
		for (String map : new String[] { "mNames", "mLives", "mLiveProviders" })
			ReflectionHelpers.setStaticField(MeteoWidgetProvider.class, map, new HashMap<>());
		ReflectionHelpers.setStaticField(MeteoWidgetProvider.class, "dao", null);
		ReflectionHelpers.setStaticField(MeteoWidgetProvider.class, "mTxtMeteo", null);
		app = RuntimeEnvironment.getApplication();
		manager = AppWidgetManager.getInstance(app);
		liveDao = new LiveDao(app);
	}

	@Test
	public void theConfigureScreenListsTheStoredCitiesAndThePickedOneShowsItsLiveWeather() {
		AppRun.launch();
		// Unit 1 is saved before the widget is drawn, so its temperature must end in °F.
		new OptionDao(app).saveTemperatureUnit(1);
		int id = newWidget();
		Activity configure = Robolectric.buildActivity(AppwidgetActivity.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
				.setup().get();
		AppRun.waitFor(() -> true, 0);
		ListView list = (ListView) configure.findViewById(R.id.listViewCities);
		// The launch stored Beijing.
		assertEquals(1, list.getCount());
		assertTrue(((TextView) list.getChildAt(0)).getText().toString().startsWith("北京"));

		// Picking the row must finish the screen with RESULT_OK and return the widget id in the
		// result intent.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(configure.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
		assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		// The shadow manager keeps the view last applied for this id. The temperature is awaited
		// because the live weather loads after the pick.
		View widget = shadowOf(manager).getViewFor(id);
		AppRun.waitFor(() -> text(widget, R.id.temperature).length() > 0, 30000);
		assertEquals("北京", text(widget, R.id.city));
		assertTrue(text(widget, R.id.text).length() > 0);
		assertEquals("Station: Beijing", text(widget, R.id.station));
		// The time is two digits, a colon and two digits. The temperature is an optional minus,
		// digits, then °F.
		assertTrue(text(widget, R.id.time).matches("\\d\\d:\\d\\d"));
		assertTrue(text(widget, R.id.temperature).matches("-?\\d+°F"));
		assertNotNull(((ImageView) widget.findViewById(R.id.image)).getDrawable());

		// Started with no widget id, the screen gives up.
		Activity bare = Robolectric.buildActivity(AppwidgetActivity.class).setup().get();
		assertTrue(bare.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(bare).getResultCode());
	}

	@Test
	public void theAppsStartRedrawsEachWidgetWithACityAndADeletedWidgetForgetsIt() {
		AppRun.host();
		MeteoAddress bern = MeteoUtil.getDefaultAddress("CH");
		// Of two widgets only the first gets a city. After launch the second must still show an
		// empty city, so only bound widgets are filled.
		int[] ids = shadowOf(manager).createWidgets(MeteoWidgetProvider.class, R.layout.appwidget_layout, 2);
		liveDao.saveAppwidgetAddress(ids[0], bern);
		AppRun.launch();
		View widget = shadowOf(manager).getViewFor(ids[0]);
		AppRun.waitFor(() -> text(widget, R.id.temperature).length() > 0, 30000);
		assertEquals("Bern", text(widget, R.id.city));
		assertEquals("", text(shadowOf(manager).getViewFor(ids[1]), R.id.city));
		// The live for Bern is stored, so the deletion below can be checked to remove it as well.
		assertNotNull(liveDao.getLive(bern));

		// The host tells the provider that the first widget was removed.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, MeteoWidgetProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));
		AppRun.waitFor(() -> true, 0);
		// Deleting the widget must drop both its city binding and the live kept for that city.
		assertNull(liveDao.getAppwidgetAddress(ids[0]));
		assertNull(liveDao.getLive(bern));
	}

	/** A reply without a live keeps the stored one, here an observation without data (symbol -99). */
	@Test
	public void aWidgetWhoseStationHasNoDataStillShowsItsCity() throws Exception {
		AppRun.host();
		// A city that the stand-in does not know.
		MeteoAddress city = MeteoUtil.getIdmobileDefaultAddress();
		int id = newWidget();
		liveDao.saveAppwidgetAddress(id, city);
		// The observation is built from JSON with symb -99 and temp 12, then bound to the city and
		// saved, so the refresh has only this stored live to show.
		Live noData = new Live(new JsonReader(new StringReader("{\"location\":{\"mexsid\":\"06610\",\"distance\":4,"
				+ "\"name\":\"Vevey\",\"elevation\":383,\"country\":\"CH\"},\"datetime\":\"2024-05-01 12:00:00\","
				+ "\"symb\":-99,\"temp\":12,\"windDir\":0,\"windForce\":0,\"gust\":0,\"precipitation\":0,\"humidity\":70,"
				+ "\"sun\":0,\"radiation\":0,\"intensity\":\"none\",\"daynight\":\"day\",\"lang\":\"en\"}")));
		noData.setAddress(city);
		liveDao.saveLive(noData);

		MeteoWidgetProvider.refreshAppwidgets(app);
		View widget = shadowOf(manager).getViewFor(id);
		AppRun.waitFor(() -> text(widget, R.id.city).length() > 0, 30000);
		assertEquals(city.getCity(), text(widget, R.id.city));
		// meteoTxt0 is the text shown for this symbol, while the temperature still comes from the
		// stored live as 12°C in the default unit.
		assertEquals(app.getString(R.string.meteoTxt0), text(widget, R.id.text));
		assertEquals("12°C", text(widget, R.id.temperature));
	}

	@Test
	public void aTapOnTheWidgetOpensTheAppOnTheWidgetsCity() {
		// The app was used: it keeps a fresh forecast of its current city, Beijing.
		AppRun.launch();
		MeteoAddress bern = MeteoUtil.getDefaultAddress("CH");
		int id = newWidget();
		liveDao.saveAppwidgetAddress(id, bern);
		// refreshAppwidgets draws the bound widget directly from the application context, without
		// starting an activity.
		MeteoWidgetProvider.refreshAppwidgets(app);
		View widget = shadowOf(manager).getViewFor(id);
		AppRun.waitFor(() -> text(widget, R.id.city).length() > 0, 30000);

		// A tap on the widget root starts an activity. That intent is fed to a new MeteoActivity,
		// which must switch the current city from Beijing to Bern.
		widget.findViewById(R.id.appwidget).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		MeteoActivity activity = Robolectric.buildActivity(MeteoActivity.class, open).setup().get();
		AppRun.waitFor(() -> !AppRun.periodViews(activity).isEmpty(), 30000);
		assertEquals(bern.getGeonameid(), new AddressDao(app).getCurrentCity().getGeonameid());
		assertTrue(AppRun.title(activity), AppRun.title(activity).endsWith(", Bern"));
	}

	/**
	 * Creates one widget with this provider and layout and returns its new id.
	 */
	private int newWidget() {
		return shadowOf(manager).createWidget(MeteoWidgetProvider.class, R.layout.appwidget_layout);
	}

	/**
	 * Returns the text shown by the TextView with this id inside the widget view.
	 */
	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}
}
