/*
 * Robolectric tests that drive the right menu of MeteoActivity through the AppRun helpers: a title
 * tap opens it, a search fills it, and its rows are tapped or long-pressed. The rows are then
 * checked as the texts that rows() reads back. City loads finish later than the tap that starts
 * them, so each test waits on the title or on the city stored by AddressDao before asserting.
 * Favourites are saved into AddressDao before launch. Location fixes go through the
 * ShadowLocationManager only once the app has registered a listener. The expected lists show the
 * menu's order: search box, matches, the wider search row, Locate me, Favourites, then the saved
 * cities.
 */
package com.ixdalio.meteo;

import static com.ixdalio.meteo.AppRun.search;
import static com.ixdalio.meteo.AppRun.tapRow;
import static com.ixdalio.meteo.AppRun.tapTitle;
import static com.ixdalio.meteo.AppRun.waitForResults;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import com.ixdalio.HostTestRunner;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteolib.menu.LocalizeItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** Finding a city: the search of the right menu, its wider search, the favourites and the location. */
@RunWith(HostTestRunner.class)
public class FindCityTest {

	@Test
	public void searchListsTheMatchingCitiesAndATapLoadsOne() {
		MeteoActivity activity = AppRun.launch().get();
		tapTitle(activity);
		// An empty box searches nothing.
		search(activity, "");
		// With an empty box there are no matches and no "Search in all countries" row; row 0 is
		// the search box showing its own text.
		assertEquals(Arrays.asList("", "Locate me", "Favourites", "北京 49 m"), rows(activity));
		search(activity, "xyz");
		// A query with no local match still gets the wider search row right after the box.
		assertEquals(Arrays.asList("xyz", "Search in all countries", "Locate me", "Favourites", "北京 49 m"), rows(activity));
		search(activity, "sh");
		assertEquals(Arrays.asList("sh", "Shanghai (Shanghai) 4 m", "Shenyang (Liaoning) 55 m", "Shenzhen (Guangdong) 12 m",
				"Search in all countries", "Locate me", "Favourites", "北京 49 m"), rows(activity));

		// Rows count from the search box at 0, so the three matches sit at 1 to 3 and row 3 is
		// Shenzhen.
		tapRow(activity, 3);
		// The load runs in the background; the title ends with the city's name once it is shown,
		// and 30000 ms bounds the wait.
		AppRun.waitFor(() -> AppRun.title(activity).endsWith(", Shenzhen"), 30000);
		AddressDao addresses = new AddressDao(activity);
		// Loading a city makes it the current city and puts it first in the stored list of
		// addresses.
		assertEquals("1795565", addresses.getCurrentCity().getGeonameid());
		assertEquals("1795565", addresses.getAddresses().get(0).getGeonameid());
	}

	@Test
	public void moreResultsSearchesAllCountries() {
		MeteoActivity activity = AppRun.launch().get();
		tapTitle(activity);
		search(activity, "be");
		// Only the head is compared, because the favourites follow and are checked elsewhere.
		assertEquals(Arrays.asList("be", "Beijing (Beijing) 44 m", "Search in all countries", "Locate me"), rows(activity).subList(0, 4));
		// With a single match the wider search row is row 2.
		tapRow(activity, 2);
		waitForResults(activity);
		// The wider search replaces its own row with matches from other countries, so "Locate me"
		// moves down to row 7.
		assertEquals(Arrays.asList("be", "Beijing (Beijing) 44 m", "Belfast (Northern Ireland/GB) 20 m",
				"Belfort (Bourgogne-Franche-Comté/FR) 358 m", "Bellinzona (Ticino/CH) 241 m", "Berlin (Berlin/DE) 34 m",
				"Bern (Bern/CH) 540 m", "Locate me"), rows(activity).subList(0, 8));

		search(activity, "xyz");
		// With no local match the wider search row is row 1.
		tapRow(activity, 1);
		waitForResults(activity);
		// When the wider search also finds nothing, "No place found" takes the row's place.
		assertEquals(Arrays.asList("xyz", "No place found", "Locate me", "Favourites", "北京 49 m"), rows(activity));
	}

	@Test
	public void aSearchAfterTheMenusWereRebuiltKeepsTheirRows() {
		MeteoActivity activity = AppRun.launch().get();
		tapTitle(activity);
		search(activity, "sh");
		// What the options' temperature row calls; closing the menu then rebuilds the rows.
		activity.onTemperatureChanged();
		// The first tap closes the menu left open by the search and the second opens it again for
		// the next search.
		tapTitle(activity);
		tapTitle(activity);
		search(activity, "xyz");
		// The rebuilt rows still take the search's results and the wider search row.
		assertEquals(Arrays.asList("xyz", "Search in all countries", "Locate me", "Favourites", "北京 49 m"), rows(activity));
	}

	@Test
	public void favouritesLoadOnATapOfferViewAndDeleteAndOutliveTheActivity() throws Exception {
		// Shanghai is saved as a favourite before launch, so the menu lists it after the default
		// city 北京.
		new AddressDao(RuntimeEnvironment.getApplication()).saveAddresses(Arrays.asList(shanghai()));
		MeteoActivity activity = AppRun.launch().get();
		tapTitle(activity);
		assertEquals(Arrays.asList("Favourites", "北京 49 m", "Shanghai (Shanghai) 4 m"), rows(activity).subList(2, 5));

		// Row 4 is the saved Shanghai; a plain tap loads it.
		tapRow(activity, 4);
		AppRun.waitFor(() -> AppRun.title(activity).endsWith(", Shanghai"), 30000);
		tapTitle(activity);
		// A long press on row 3, the 北京 favourite as the wait below shows, offers View and Delete;
		// item 0, View, loads it.
		AlertDialog dialog = longPressRow(activity, 3);
		assertEquals("[View, Delete]", Arrays.toString(shadowOf(dialog).getItems()));
		shadowOf(dialog).clickOnItem(0);
		AppRun.waitFor(() -> AppRun.title(activity).endsWith(", 北京"), 30000);

		tapTitle(activity);
		// Item 1 of row 4's dialog is Delete, which takes Shanghai out of the favourites.
		shadowOf(longPressRow(activity, 4)).clickOnItem(1);
		AppRun.waitFor(() -> true, 0);
		assertEquals(Arrays.asList("", "Locate me", "Favourites", "北京 49 m"), rows(activity));

		// A new activity reads the favourites back from storage, so the deletion must have been
		// saved, not just shown.
		MeteoActivity restarted = Robolectric.buildActivity(MeteoActivity.class).setup().get();
		// Period views appear only once the forecast has been drawn.
		AppRun.waitFor(() -> !AppRun.periodViews(restarted).isEmpty(), 30000);
		tapTitle(restarted);
		assertEquals(Arrays.asList("", "Locate me", "Favourites", "北京 49 m"), rows(restarted));
	}

	@Test
	@Config(qualifiers = "sw600dp-w600dp-h960dp-port")
	public void theTabletsTitleOpensTheFavouritesDialogWhichPicksACity() throws Exception {
		new AddressDao(RuntimeEnvironment.getApplication()).saveAddresses(Arrays.asList(shanghai()));
		MeteoActivity activity = AppRun.launch().get();
		// On this tablet layout the title tap opens a dialog listing the favourites, in the menu's
		// order, instead of the menu.
		tapTitle(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[北京 49 m, Shanghai (Shanghai) 4 m]", Arrays.toString(shadowOf(dialog).getItems()));
		shadowOf(dialog).clickOnItem(1);
		AppRun.waitFor(() -> AppRun.title(activity).endsWith(", Shanghai"), 30000);
	}

	@Test
	public void autoLocationAtLaunchAndLocateMeShowTheNearestCity() {
		Context context = RuntimeEnvironment.getApplication();
		// Auto-location is switched on and the network provider enabled before the activity
		// exists, so the launch itself asks for a location.
		new OptionDao(context).saveAutoLocation(true);
		ShadowLocationManager locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		AppRun.host();
		MeteoActivity activity = Robolectric.buildActivity(MeteoActivity.class).setup().get();
		// A fix at 41.8, 123.4 is expected to resolve to Shenyang, geonameid 2034937.
		fix(locations, 41.8, 123.4);
		AppRun.waitFor(() -> !AppRun.periodViews(activity).isEmpty(), 30000);
		assertTrue(AppRun.title(activity), AppRun.title(activity).endsWith(", Shenyang"));
		assertEquals("2034937", new AddressDao(activity).getCurrentCity().getGeonameid());

		tapTitle(activity);
		// Row 1 is the LocalizeItem, "Locate me"; tapping it asks for a new fix.
		assertTrue(activity.getRightMenuListView().getAdapter().getItem(1) instanceof LocalizeItem);
		tapRow(activity, 1);
		// The second fix, at 22.6, 114.1, is expected to resolve to Shenzhen.
		fix(locations, 22.6, 114.1);
		AppRun.waitFor(() -> AppRun.title(activity).endsWith(", Shenzhen"), 30000);
		assertEquals("1795565", new AddressDao(activity).getCurrentCity().getGeonameid());
	}

	private static MeteoAddress shanghai() throws Exception {
		// Builds the favourite from the same JSON fields that a stored MeteoAddress holds, with
		// altitude 4 as shown in its row.
		return new MeteoAddress(new JSONObject(
				"{\"geonameid\":\"1796236\",\"name\":\"Shanghai\",\"state\":\"Shanghai\",\"country\":\"CN\",\"lat\":31.22,\"lon\":121.46,\"alt\":4}"));
	}

	private static AlertDialog longPressRow(MeteoActivity activity, int position) {
		ListView list = activity.getRightMenuListView();
		// The listener is called directly with the child view at the same index, which matches the
		// adapter position only while the list shows its first row at the top, as in these tests.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, list.getItemIdAtPosition(position));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The texts of the right menu's rows on screen. */
	private static List<String> rows(MeteoActivity activity) {
		// Only the rows attached as children, those on screen, are read, not every adapter item.
		ListView list = activity.getRightMenuListView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(AppRun.texts(list.getChildAt(i)));
		return rows;
	}

	/** Waits until the app asks for a location, then gives it this fix. */
	private static void fix(ShadowLocationManager locations, double latitude, double longitude) {
		// simulateLocation reaches only registered listeners, so the fix is sent only after the
		// app has asked for updates.
		AppRun.waitFor(() -> !locations.getLocationUpdateListeners().isEmpty(), 30000);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		locations.simulateLocation(location);
	}
}
