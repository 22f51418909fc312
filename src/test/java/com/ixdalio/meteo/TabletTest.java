/*
 * Drives the activity on a large screen and checks the tablet layout. This covers the single left
 * menu and its width as a share of the screen per orientation, menu search results, the Options
 * and language sections that open and close, and the details page. The menu tests open the left
 * menu first and then act by adapter position, so their row indexes follow the order of rows the
 * menu holds.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixdalio.HostTestRunner;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.menu.ResultItem;
import com.ixdalio.meteocommon.views.DetailsView;
import com.ixdalio.meteolib.menu.MeteoOptionItem;
import com.ixdalio.meteolib.menu.MoreResultsItem;
import com.ixdalio.meteolib.menu.TabletLeftMenuAdapter;
import com.ixdalio.meteolib.pages.DetailsPage;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The tablet paths: a screen of 600dp and wider, 800 x 1280 px in portrait. */
@RunWith(HostTestRunner.class)
@Config(qualifiers = "sw800dp-w800dp-h1280dp-port-mdpi")
public class TabletTest {

	// DetailsPage reads the device class once per process; tests of other screen sizes share it.
	@Before
	@After
	public void forgetDetailsPageDeviceClass() {
		// Setting the field to null before and after each test keeps one configuration's value
		// from reaching tests run under another.
		ReflectionHelpers.setStaticField(DetailsPage.class, "TEXTS", null);
	}

	@Test
	public void startShowsTheDayViewWithTheTabletMenuInPortraitThenInLandscape() {
		ActivityController<MeteoActivity> controller = AppRun.launch();
		MeteoActivity portrait = controller.get();
		assertTrue(portrait.getLeftMenuAdapter() instanceof TabletLeftMenuAdapter);
		assertNull(portrait.getRightMenuListView());
		// In portrait the menu takes 67% of the 800dp width: round(800 × 0.67) = 536, and at mdpi
		// one dp is one pixel.
		assertEquals(Math.round(800 * 0.67f), portrait.getLeftMenuListView().getLayoutParams().width);
		assertTrue(AppRun.texts(AppRun.periodViews(portrait).get(0)).startsWith("Night | 0h - 6h | "));

		// "+land" adds landscape to the current qualifiers, and recreate rebuilds the same
		// activity under them, so the wait covers reloading the periods.
		RuntimeEnvironment.setQualifiers("+land");
		MeteoActivity landscape = controller.recreate().get();
		AppRun.waitFor(() -> !AppRun.periodViews(landscape).isEmpty(), 30000);
		assertTrue(landscape.getLeftMenuAdapter() instanceof TabletLeftMenuAdapter);
		// In landscape the share drops to a quarter of the 1280 width: round(1280 × 0.25) = 320.
		assertEquals(Math.round(1280 * 0.25f), landscape.getLeftMenuListView().getLayoutParams().width);
		assertTrue(AppRun.title(landscape), AppRun.title(landscape).endsWith(", 北京"));
	}

	@Test
	public void aSecondSearchReplacesTheFirstsRowsAndPickingAResultShowsItsForecast() {
		MeteoActivity activity = AppRun.launch().get();
		activity.onClickOnLeftMenuButton(null);
		ListView menu = activity.getLeftMenuListView();
		// Row 1 before any search is kept, so the test can later check that results are inserted
		// above it rather than replacing it.
		Object localize = menu.getAdapter().getItem(1);
		search(activity, menu, "Shang");
		search(activity, menu, "Shen");
		ListAdapter rows = menu.getAdapter();
		assertTrue(rows.getItem(1).toString(), rows.getItem(1).toString().contains("Shenyang"));
		assertTrue(rows.getItem(2).toString(), rows.getItem(2).toString().contains("Shenzhen"));
		assertTrue(rows.getItem(3) instanceof MoreResultsItem);
		// After two searches, rows 1 and 2 hold only the second search's results and row 3 the
		// more-results entry. The row first seen at 1 is now at 4, so the first search's rows were
		// replaced, not stacked.
		assertSame(localize, rows.getItem(4));

		// Picking the second result must make it the stored current city and retitle the activity.
		// Both are awaited because the forecast loads in the background.
		click(menu, 2);
		AppRun.waitFor(() -> "1795565".equals(new AddressDao(activity).getCurrentCity().getGeonameid())
				&& AppRun.title(activity).endsWith(", Shenzhen"), 30000);
	}

	@Test
	public void optionsAndLanguagesCloseTheRowsTheyOpenedAlsoAfterAnOptionChange() {
		MeteoActivity activity = AppRun.launch().get();
		activity.onClickOnLeftMenuButton(null);
		ListView menu = activity.getLeftMenuListView();
		ListAdapter adapter = menu.getAdapter();
		List<Object> closed = AppRun.items(adapter);
		int options = position(adapter, "Options");

		click(menu, options);
		List<Object> opened = AppRun.items(adapter);
		// Opening Options inserts four rows below it, and the last of them, at options + 4, is the
		// language item.
		assertEquals(closed.size() + 4, opened.size());
		int language = options + 4;
		assertTrue(adapter.getItem(language) instanceof MeteoOptionItem);
		AppRun.row(menu, language).performClick();
		// Opening the language item inserts 32 more rows. A second click must restore exactly the
		// rows seen after Options opened.
		assertEquals(opened.size() + 32, adapter.getCount());
		AppRun.row(menu, language).performClick();
		assertEquals(opened, AppRun.items(adapter));
		AppRun.row(menu, language).performClick();
		// Closing Options while the languages are open must also remove the language rows, back to
		// the closed list.
		click(menu, options);
		assertEquals(closed, AppRun.items(adapter));

		// A unit changed in the options rebuilds the menu when it closes; its sections then open
		// and close the same way.
		click(menu, options);
		// The spinner in the second row under Options sets the unit, and item 1 of its dialog
		// gives Fahrenheit, as the °F check below confirms.
		AppRun.row(menu, options + 2).findViewById(com.ixdalio.meteolib.R.id.spinner).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Closing the menu applies the change. Idling the main looper for a second lets the
		// rebuild run before the count is compared.
		activity.onClickOnLeftMenuButton(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(closed.size(), adapter.getCount());
		assertTrue(AppRun.texts(AppRun.periodViews(activity).get(0)).contains("°F"));
		List<Object> rebuilt = AppRun.items(adapter);
		click(menu, options);
		assertEquals(closed.size() + 4, adapter.getCount());
		click(menu, options);
		// The rebuilt menu must also open and close its Options section without leaving rows
		// behind.
		assertEquals(rebuilt, AppRun.items(adapter));
	}

	@Test
	public void detailsShowTheFourPeriodsSideBySide() {
		MeteoActivity activity = AppRun.launch().get();
		((View) activity.findViewById(R.id.details_button).getParent()).performClick();
		AppRun.waitFor(() -> !AppRun.views(activity, DetailsView.class).isEmpty(), 30000);
		List<DetailsView> details = AppRun.views(activity, DetailsView.class);
		ViewGroup day = (ViewGroup) details.get(0).getParent();
		String[] periods = { "Night (0h - 6h) | ", "Morning (6h - 12h) | ", "Afternoon (12h - 18h) | ",
				"Evening (18h - 24h) | " };
		// On the tablet, one parent holds all four period details in order, each starting with its
		// name and hour range.
		assertEquals(periods.length, day.getChildCount());
		for (int i = 0; i < periods.length; i++)
			assertTrue(AppRun.texts(day.getChildAt(i)), AppRun.texts(day.getChildAt(i)).startsWith(periods[i]));
	}

	/**
	 * Types the text into the search row at position 0, presses its button, and waits until the
	 * progress dialog is gone and row 1 is a result containing the text. The text check keeps a
	 * second search from passing on the first search's rows.
	 */
	private static void search(MeteoActivity activity, ListView menu, String text) {
		View searchRow = AppRun.row(menu, 0);
		((EditText) searchRow.findViewById(com.ixdalio.meteocommon.R.id.search)).setText(text);
		searchRow.findViewById(com.ixdalio.meteocommon.R.id.search_button).performClick();
		AppRun.waitFor(() -> !activity.isProgressDialVisible() && menu.getAdapter().getItem(1) instanceof ResultItem
				&& menu.getAdapter().getItem(1).toString().contains(text), 30000);
	}

	/**
	 * Clicks through the ListView as a tap would, so the menu's item click listener runs with the
	 * row view, position and id.
	 */
	private static void click(ListView menu, int position) {
		menu.performItemClick(AppRun.row(menu, position), position, menu.getAdapter().getItemId(position));
	}

	/**
	 * Finds an action row by its toString form, ActionItem=[text]. A missing label fails the test
	 * instead of returning a position.
	 */
	private static int position(ListAdapter adapter, String text) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).toString().equals("ActionItem=[" + text + "]"))
				return i;
		}
		throw new AssertionError(text);
	}
}
