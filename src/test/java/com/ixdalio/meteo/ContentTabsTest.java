/*
 * Launches MeteoActivity through AppRun in a city stored in AddressDao, opens one content tab and
 * polls the main looper until the expected views are shown, then compares them with what the DAOs
 * cached, what the forecast server returns, or the URL a WebView last loaded. Movies are
 * registered with ShadowMediaPlayer before they are tapped, and plays() accepts a player only in
 * the STARTED state on that very data source. The controller field lets landscape() re-create the
 * running activity, after which views must be looked up again on the new instance.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.ixdalio.HostTestRunner;
import com.ixdalio.android.MediaController;
import com.ixdalio.android.widget.ButtonBar;
import com.ixdalio.android.widget.GraphView;
import com.ixdalio.android.widget.SimpleWebView;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.ForecastDao;
import com.ixdalio.meteocommon.dao.RadarDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.views.Pager;
import com.ixdalio.meteocommon.views.RadarView;
import com.ixdalio.meteolib.dao.FlashDao;
import com.ixdalio.meteolib.dao.WebcamDao;
import com.ixdalio.meteolib.model.Flash;
import com.ixdalio.meteolib.model.Video;
import com.ixdalio.meteolib.model.Webcam;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The tabs below the forecast: radar, charts, videos, webcams and the web app, each in a city of
 * a country that has it, against what the stand-in served, drawn as on a device.
 */
@RunWith(HostTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentTabsTest {

	/**
	 * Set only by launchIn(); landscape() re-creates through it, so it needs a launchIn() earlier
	 * in the same test.
	 */
	private ActivityController<MeteoActivity> controller;

	/** Stores the city as the current one, where a later launch finds it, and launches. */
	private MeteoActivity launchIn(String geonameid, String city, String country, float latitude, float longitude) {
		MeteoAddress address = new MeteoAddress();
		address.setGeonameid(geonameid);
		address.setCity(city);
		address.setAdministrativeAddress(city);
		address.setCountryISO2(country);
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		// Saved before AppRun.launch(), which returns only once a PeriodView of this city's
		// forecast is shown.
		new AddressDao(RuntimeEnvironment.getApplication()).saveCurrentCity(address);
		controller = AppRun.launch();
		return controller.get();
	}

	/** Turns the device to landscape, which re-creates the activity. */
	private MeteoActivity landscape() {
		// The qualifier is added to the current ones; recreate() then builds a new activity, so
		// references to the old one are stale.
		RuntimeEnvironment.setQualifiers("+land");
		controller.recreate();
		return controller.get();
	}

	/** The host's part of a movie: Robolectric's player knows this data source. */
	private static void registerMovie(String url) {
		// A 60 000 ms movie with no preparation delay; a URL never added here is what leaves the
		// unread video's player IDLE.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(60000, 0));
	}

	private static boolean plays(MeteoActivity activity, String url) {
		MediaPlayer player = activity.getPlayer();
		// The data source must match too, so a player still running an earlier movie does not
		// count.
		return player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED
				&& DataSource.toDataSource(url).equals(shadowOf(player).getDataSource());
	}

	/** In phone landscape the movie goes on, full screen: without the tab bar. */
	private void playsFullScreenInLandscape(String movie) {
		MeteoActivity land = landscape();
		// The surface is looked up on the new instance only after its looper has run.
		AppRun.waitFor(() -> land.findViewById(R.id.surface_view) != null, 10000);
		assertNull(land.findViewById(R.id.radar_button));
		assertTrue(plays(land, movie));
	}

	private static <T extends View> T first(MeteoActivity activity, Class<T> type) {
		// views() counts only shown views, so this waits up to 30 s for the tab's content to
		// appear and returns the first in view-tree order.
		AppRun.waitFor(() -> !AppRun.views(activity, type).isEmpty(), 30000);
		return AppRun.views(activity, type).get(0);
	}

	@Test
	public void radarPlaysTheFramesAndTheAnimationsFullScreenInLandscape() {
		MeteoActivity activity = launchIn("2661552", "Bern", "CH", 46.94809f, 7.44744f);
		// A weather video that the user leaves for the weather gives way to the radar's own.
		AppRun.tab(activity, R.id.video_button);
		pickVideo(activity, 0);
		AppRun.tab(activity, R.id.weather_button);
		AppRun.tab(activity, R.id.radar_button);
		first(activity, RadarView.class);

		// The radar frames that RadarDao cached play in turn, each with its time.
		AppRun.waitFor(() -> new RadarDao(activity).getRadar("radar") != null, 30000);
		// Read again here because the polling lambda can't hand its value out.
		Radar radar = new RadarDao(activity).getRadar("radar");
		assertEquals("2661552", radar.getAddress().getGeonameid());
		assertEquals(6, radar.getFrameCount());
		// Frames that share a minute collapse to one entry, so this set may hold fewer than six
		// times.
		Set<String> times = new HashSet<String>();
		for (int i = 0; i < radar.getFrameCount(); i++)
			times.add(new SimpleDateFormat("HH:mm").format(radar.getFrame(i).getCalendar().getTime()));
		Set<String> shown = new HashSet<String>();
		TextView time = (TextView) activity.findViewById(R.id.progresstext);
		// When add() returns false for a repeated text, containsAll() is skipped and polling goes
		// on; the wait ends on a poll that records a new time and finds every frame time seen.
		AppRun.waitFor(() -> shown.add(time.getText().toString()) && shown.containsAll(times), 10000);

		// The animations the stand-in lists show their buttons; the first plays its movie.
		ButtonBar bar = first(activity, ButtonBar.class);
		ViewGroup buttons = (ViewGroup) bar.getChildAt(0);
		// Child 6 turning VISIBLE is taken as the sign that the animation list has arrived.
		AppRun.waitFor(() -> buttons.getChildAt(6).getVisibility() == View.VISIBLE, 30000);
		String movie = null;
		for (Flash flash : new FlashDao(activity).getFlashes("animation"))
			if (flash.getName().equals("Satellitenfilm"))
				movie = Flash.forceQualityForMovie(flash.getMovie(), Flash.QUALITY_HIGH);
		registerMovie(movie);
		buttons.getChildAt(3).performClick();
		// movie is reassigned in the loop, so an effectively final copy is needed inside the
		// lambda.
		String wind = movie;
		AppRun.waitFor(() -> plays(activity, wind), 10000);
		// While the animation plays, the radar view is gone from the tree.
		assertTrue(AppRun.views(activity, RadarView.class).isEmpty());

		playsFullScreenInLandscape(wind);
	}

	@Test
	public void inBeijingRadarFallsBackToPrecipitationAndChartsToTheWeather() {
		// No city is stored, so the launch uses the location the app finds by itself.
		MeteoActivity activity = AppRun.launch().get();
		assertEquals(View.GONE, activity.findViewById(R.id.graphics_button_layout).getVisibility());
		AppRun.tab(activity, R.id.radar_button);
		ButtonBar bar = first(activity, ButtonBar.class);
		AppRun.waitFor(() -> new RadarDao(activity).getRadar("precipitation") != null, 30000);
		// With the radar button at index 0 hidden, index 2 is the precipitation button the bar
		// falls back to.
		assertEquals(2, bar.getActiveButton());
		assertEquals(View.GONE, ((ViewGroup) bar.getChildAt(0)).getChildAt(0).getVisibility());
		assertNull(new RadarDao(activity).getRadar("radar"));

		// Called directly with a null view because the charts button is GONE.
		activity.onClickOnGraphics(null);
		AppRun.waitFor(() -> !AppRun.periodViews(activity).isEmpty(), 10000);
		assertTrue(AppRun.views(activity, RadarView.class).isEmpty());
	}

	@Test
	public void chartsOfSwitzerlandDrawTheHourlyForecast() throws Exception {
		MeteoActivity activity = launchIn("2661552", "Bern", "CH", 46.94809f, 7.44744f);
		AppRun.tab(activity, R.id.graphics_button);
		first(activity, GraphView.class);
		Pager pager = first(activity, Pager.class);
		GraphView wind = (GraphView) pager.findViewWithTag(0).findViewById(R.id.graph_wind);
		// Both fields are private, so they are read by reflection; the first data set holds one
		// point per hour.
		List<?> sets = ReflectionHelpers.getField(wind, "dataSets");
		List<Float> points = ReflectionHelpers.getField(sets.get(0), "points");

		// The same gzip-compressed JSON the app downloaded, decoded here on the test thread.
		URL url = new URL("http://forecast-server.example/meteo?cmd=forecast&geoid=2661552&cumul=1");
		JsonArray hours;
		try (InputStreamReader in = new InputStreamReader(new GZIPInputStream(url.openStream()), "UTF-8")) {
			hours = JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("weatherforecasts");
		}
		List<Float> served = new ArrayList<Float>();
		// The first 24 hourly entries make the day that page 0 draws.
		for (int h = 0; h < 24; h++)
			served.add(hours.get(h).getAsJsonObject().get("windForce").getAsFloat());
		// List equality checks both order and each Float, so every point must equal that hour's
		// windForce.
		assertEquals(served, points);
	}

	@Test
	public void chartsOfGermanyAreTheWebPageOfEachDay() {
		MeteoActivity activity = launchIn("2950159", "Berlin", "DE", 52.52437f, 13.41053f);
		// The days were browsed up to the ad page, which the charts' pager then shows again.
		AppRun.swipe(first(activity, Pager.class), 1);
		AppRun.swipe(first(activity, Pager.class), -1);
		AppRun.tab(activity, R.id.graphics_button);
		Pager pager = first(activity, Pager.class);
		// Each day's page shares this prefix and differs only by dayidx.
		String page = "http://meteo-charts.example/meteo_get_data_pro_new?country=DE&lat=52.52437&lon=13.41053&city=Berlin&temp=c&speed=kmh&dayidx=";
		AppRun.waitFor(() -> pager.findViewWithTag(0) != null, 10000);
		WebView today = (WebView) pager.findViewWithTag(0).findViewById(R.id.webview);
		// The first argument is the failure message, so a mismatch prints the URL actually loaded.
		assertTrue(shadowOf(today).getLastLoadedUrl(), shadowOf(today).getLastLoadedUrl().startsWith(page + "0&notitle=1&"));

		// The page after the native ad page shows the third day.
		for (int i = 0; i < 3; i++)
			AppRun.swipe(pager, 1);
		// Three swipes from page 0 reach tag 3; because the ad page comes before it, its dayidx is
		// 2.
		AppRun.waitFor(() -> pager.findViewWithTag(3) != null, 10000);
		WebView third = (WebView) pager.findViewWithTag(3).findViewById(R.id.webview);
		assertTrue(shadowOf(third).getLastLoadedUrl(), shadowOf(third).getLastLoadedUrl().startsWith(page + "2&notitle=1&"));
	}

	@Test
	public void weatherVideosListAndPlayWithTheControllerFullScreenInLandscape() {
		MeteoActivity activity = launchIn("2988507", "Paris", "FR", 48.85341f, 2.3488f);
		AppRun.tab(activity, R.id.video_button);
		GridView grid = first(activity, GridView.class);
		Set<String> titles = new HashSet<String>();
		for (int i = 0; i < grid.getCount(); i++) {
			Flash flash = (Flash) grid.getItemAtPosition(i);
			titles.add(flash.getTitle());
			// Each listed video's thumbnail has been downloaded to a non-empty file.
			assertTrue(new File(flash.getThumbnailFile()).length() > 0);
		}
		// Set comparison ignores the order the grid shows them in.
		assertEquals(Set.of("Evening forecast", "Morning forecast", "Midday forecast"), titles);

		// A movie that the player can't read plays nothing; Back releases the player for the list.
		AppRun.waitFor(() -> grid.getChildCount() > 2, 10000);
		// Position 2's movie was never registered, so its player can't prepare and stays IDLE.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer unread = activity.getPlayer();
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(unread).getState());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// END is the state of a released player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(unread).getState());

		pickVideo(activity, 0);
		// In portrait the tab bar stays while the movie plays.
		assertNotNull(activity.findViewById(R.id.video_button));

		// A touch shows the controller, whose button pauses and plays again.
		View surface = activity.findViewById(R.id.surface_view);
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.controller).getVisibility());
		View playPause = activity.findViewById(R.id.mediacontroller_play_pause);
		playPause.performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(activity.getPlayer()).getState());
		// The controller lets go of its player while the refresh that the pause posted waits.
		MediaController mediaController = activity.findViewById(R.id.controller);
		mediaController.setMediaPlayer(null);
		shadowOf(Looper.getMainLooper()).idle();
		// Hands the controller back the activity's private control object, so the next click acts
		// on the player again.
		mediaController.setMediaPlayer(ReflectionHelpers.getField(activity, "mediaPlayerControl"));
		// This second press plays the paused movie again.
		playPause.performClick();

		// In another city, found while the movie plays, the movie the user picks plays.
		AppRun.tapTitle(activity);
		AppRun.search(activity, "berl");
		AppRun.tapRow(activity, 1);
		AppRun.waitForResults(activity);
		// Row 1 is tapped twice, each time after the rows change, until the title ends with the
		// new city.
		AppRun.tapRow(activity, 1);
		AppRun.waitFor(() -> AppRun.title(activity).endsWith(", Berlin"), 30000);
		AppRun.tab(activity, R.id.video_button);
		// Position 1 picks a different movie from the one that played before.
		playsFullScreenInLandscape(pickVideo(activity, 1));
	}

	/** Taps a video of the list and waits until it plays; returns its movie. */
	private static String pickVideo(MeteoActivity activity, int position) {
		GridView grid = first(activity, GridView.class);
		// forceQualityForMovie gives the high-quality URL that plays() will compare against.
		String movie = Flash.forceQualityForMovie(((Flash) grid.getItemAtPosition(position)).getMovie(), Flash.QUALITY_HIGH);
		registerMovie(movie);
		// getChildAt() covers only laid-out rows, so the wait lasts until the row exists; its
		// position also serves as the item id.
		AppRun.waitFor(() -> grid.getChildCount() > position, 10000);
		grid.performItemClick(grid.getChildAt(position), position, position);
		AppRun.waitFor(() -> plays(activity, movie), 10000);
		return movie;
	}

	@Test
	public void webcamsPlayTheirMovieOrShowTheirPhotoFullScreenInLandscape() {
		MeteoActivity activity = launchIn("2988507", "Paris", "FR", 48.85341f, 2.3488f);
		AppRun.tab(activity, R.id.video_button);
		first(activity, GridView.class);
		activity.findViewById(R.id.webcam_button).performClick();
		// first() is called inside the lambda because the grid holding the webcams may be a new
		// view.
		AppRun.waitFor(() -> first(activity, GridView.class).getItemAtPosition(0) instanceof Webcam, 30000);
		GridView grid = first(activity, GridView.class);
		int movie = find(grid, "Paris time-lapse");
		Webcam video = (Webcam) grid.getItemAtPosition(movie);
		assertEquals(Video.TYPE_MOVIE, video.getVideoType());
		registerMovie(video.getMovie());
		AppRun.waitFor(() -> grid.getChildCount() > movie, 10000);
		grid.performItemClick(grid.getChildAt(movie), movie, movie);
		AppRun.waitFor(() -> plays(activity, video.getMovie()), 10000);

		// Back closes the movie and shows the list again; the photo then fills the content slot.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back rebuilds the list, so it is looked up again before the photo is found.
		GridView list = first(activity, GridView.class);
		int photo = find(list, "Paris");
		Webcam still = (Webcam) list.getItemAtPosition(photo);
		assertEquals(Video.TYPE_IMAGE, still.getVideoType());
		AppRun.waitFor(() -> list.getChildCount() > photo, 10000);
		list.performItemClick(list.getChildAt(photo), photo, photo);
		// The file WebcamDao keeps for this image; sameAs() compares it with the shown bitmap
		// pixel by pixel.
		String file = new WebcamDao(activity).getFileForWebcamImage(still.getImage()).getAbsolutePath();
		AppRun.waitFor(() -> activity.findViewById(R.id.image) != null, 10000);
		ImageView image = (ImageView) activity.findViewById(R.id.image);
		assertTrue(BitmapFactory.decodeFile(file).sameAs(((BitmapDrawable) image.getDrawable()).getBitmap()));
		// Whatever the photo's size, the tab bar stays at the bottom of the screen.
		View tabs = (View) activity.findViewById(R.id.video_button).getParent().getParent();
		View screen = activity.findViewById(android.R.id.content);
		int[] tabsAt = new int[2], screenAt = new int[2];
		tabs.getLocationInWindow(tabsAt);
		screen.getLocationInWindow(screenAt);
		// Bottom edges in window coordinates: the content's top plus height must equal the bar's
		// top plus height.
		assertEquals(screenAt[1] + screen.getHeight(), tabsAt[1] + tabs.getHeight());

		MeteoActivity land = landscape();
		AppRun.waitFor(() -> land.findViewById(R.id.image) != null, 10000);
		// The tab bar is absent from the landscape activity, while the photo is still shown.
		assertNull(land.findViewById(R.id.video_button));
		image = (ImageView) land.findViewById(R.id.image);
		assertTrue(BitmapFactory.decodeFile(file).sameAs(((BitmapDrawable) image.getDrawable()).getBitmap()));
	}

	/**
	 * Returns the first position whose title matches; a missing title fails the test with its
	 * name.
	 */
	private static int find(GridView grid, String title) {
		for (int i = 0; i < grid.getCount(); i++)
			if (((Video) grid.getItemAtPosition(i)).getTitle().equals(title))
				return i;
		throw new AssertionError(title + " is not listed");
	}

	@Test
	public void webAppLoadsTheSeasonsPageOfTheCity() {
		MeteoActivity activity = launchIn("2661552", "Bern", "CH", 46.94809f, 7.44744f);
		AppRun.tab(activity, R.id.webapp_button);
		WebView web = first(activity, WebView.class);
		// The season, taken from the cached forecasts, chooses which host the page must come from.
		String season = new ForecastDao(activity).getForecasts().isWinter() ? "winter" : "summer";
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(
				"http://webapp-" + season + ".example/index.php?id=2661552&latitude=46.94809&longitude=7.44744&country=CH&"));
		// The activity itself may show the page's progress.
		SimpleWebView simpleWebView = (SimpleWebView) web;
		// The activity serves as the progress view and must report progress showing at once.
		simpleWebView.setProgressView(activity);
		assertTrue(simpleWebView.isProgressShowing());
		// These client callbacks are driven by hand; the test passes as long as neither throws.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
	}
}
