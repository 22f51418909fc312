/*
 * Tests MoreappsManager against the server that StandInServer starts, with AsyncTask work run
 * inline so that idling the main looper delivers each result to its listener. load() returns
 * whatever its listener last received, or null. The first test fills the English cache, backdates
 * its saved time so a second manager refreshes, and then checks that the first manager's
 * showMoreapps() opens MoreappsActivity with that list. The second test shows the developer page
 * when nothing is cached.
 */
package com.ixdalio.android.moreapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ixdalio.HostTestRunner;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

/**
 * MoreappsManager fetches the moreapps.php list of the stand-in server, keeps it per language with
 * its images, and shows it.
 */
@RunWith(HostTestRunner.class)
@Config(application = Application.class)
public class MoreappsManagerTest {

	/**
	 * Set in setUp(); preferences is the package-named file whose moreapps_time_en entry the first
	 * test edits directly.
	 */
	private Application app;
	private SharedPreferences preferences;
	/**
	 * Written by the listener in load() and read back after the looper idles.
	 */
	private Object result;

	@Before
	public void setUp() {
		StandInServer.start();
		// Running each task's background part on the calling thread leaves only the main-looper
		// posts, which the idle in load() then drains.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		preferences = app.getSharedPreferences(app.getPackageName(), 0);
	}

	private Moreapps load(MoreappsManager manager) {
		// Cleared first, so a load whose listener never fires returns null rather than an earlier
		// result.
		result = null;
		manager.load("en", new TaskListener() {
			@Override
			public void onSucceed(Object moreapps) {
				result = moreapps;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		return (Moreapps) result;
	}

	@Test
	public void anOutOfDateReplyIsAskedAgainWithItsVersionAndTheKeptOneShown() {
		MoreappsManager manager = new MoreappsManager(app, AppUtil.GOOGLE_STORE);
		load(manager);

		// Out of date, the list is asked again with its version, and the server answers only that
		// version: the kept list stays and its time is renewed.
		preferences.edit().putLong("moreapps_time_en", 1).commit();
		assertEquals(4, load(new MoreappsManager(app, AppUtil.GOOGLE_STORE)).size());
		// Any renewed time beats the backdated value of 1.
		assertTrue(preferences.getLong("moreapps_time_en", 0) > 1);

		// The first manager's list is still shown after the second manager's refresh.
		manager.showMoreapps();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(MoreappsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("en", intent.getStringExtra("language"));
		MoreappsActivity activity = Robolectric.buildActivity(MoreappsActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// The pager has one page per app, matching the four apps of the reloaded list.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("World Weather", ((TextView) pager.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void withoutAListTheDeveloperPageOpens() {
		new MoreappsManager(app, AppUtil.GOOGLE_STORE).showMoreapps();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(AppUtil.getDeveloperPageUrl(AppUtil.GOOGLE_STORE), intent.getDataString());
	}
}
