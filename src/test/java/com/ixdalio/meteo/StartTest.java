/*
 * Checks the phone start path. A first launch stores and shows the default city's forecast and
 * opens the help dialog. A second activity, built in the same process after the dialog record is
 * reset, must skip the help and wait until both the periods and a banner in the ad slot are
 * present.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.ViewGroup;

import com.ixdalio.HostTestRunner;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.views.PeriodView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(HostTestRunner.class)
public class StartTest {

	@Test
	public void launchShowsTheDefaultCitysForecastThenLaterLaunchesShowTheBanner() {
		MeteoActivity first = AppRun.launch().get();
		assertEquals("1816670", new AddressDao(first).getCurrentCity().getGeonameid());
		assertTrue(AppRun.title(first), AppRun.title(first).endsWith(", 北京"));
		List<PeriodView> periods = AppRun.periodViews(first);
		assertTrue(periods.size() >= 4);
		// Periods begin at midnight, so the first row is the night period from 0h to 6h, followed
		// by its other values.
		assertTrue(AppRun.texts(periods.get(0)), AppRun.texts(periods.get(0)).startsWith("Night | 0h - 6h | "));
		// The first launch shows the help.
		AlertDialog help = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(help);
		assertTrue(help.isShowing());

		// A later launch shows no help, and its banner fills the ad slot.
		ShadowAlertDialog.reset();
		MeteoActivity later = Robolectric.buildActivity(MeteoActivity.class).setup().get();
		AppRun.waitFor(() -> !AppRun.periodViews(later).isEmpty()
				&& ((ViewGroup) later.findViewById(R.id.ad_layout)).getChildCount() > 0, 30000);
		assertTrue(ShadowAlertDialog.getLatestDialog() == null || !ShadowAlertDialog.getLatestDialog().isShowing());
	}
}
