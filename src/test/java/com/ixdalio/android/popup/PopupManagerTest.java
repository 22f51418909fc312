package com.ixdalio.android.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ixdalio.HostTestRunner;
import com.ixdalio.android.moreapps.MoreappsActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

/**
 * Which popup PopupManager picks on a start or a load, from the popups.php reply of the stand-in
 * server or, when the reply is an error, from the entries it saved from an earlier reply.
 */
@RunWith(HostTestRunner.class)
@Config(application = Application.class)
public class PopupManagerTest {

	private static final long DAY = 24L * 3600 * 1000;

	private Application app;
	private SharedPreferences preferences;
	private PopupManager manager;
	private boolean interstitialShown;

	@Before
	public void setUp() {
		StandInServer.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		preferences = app.getSharedPreferences(app.getPackageName(), 0);
	}

	private void newManager() {
		manager = new PopupManager(app, 0, "en", false);
		// As in the app: loading the ad ends in onInterstitialLoaded(), showing it is the last step.
		manager.setLoadInterstitial(new Runnable() {
			@Override
			public void run() {
				manager.onInterstitialLoaded();
			}
		});
		manager.setShowInterstitial(new Runnable() {
			@Override
			public void run() {
				interstitialShown = true;
			}
		});
	}

	/**
	 * A manager whose popups.php reply is an error (the stand-in serves only the maker's apps), so it
	 * keeps this entry, saved from a reply a moment ago, e.g. {"count":2,"unit":"load",...}.
	 */
	private void savedInterstitial(String body) {
		preferences.edit()
				.putString("popup_item_" + Popup.POPUP_TYPE_INTERSTITIAL, "{\"interstitial\":" + body + "}")
				.putLong("popup_load_time", System.currentTimeMillis())
				.commit();
		newManager();
		manager.setApp("org.example.other");
	}

	private void counters(int starts, int loads) {
		preferences.edit().putInt("popup_start_count", starts).putInt("popup_load_count", loads).commit();
	}

	private void lastShown(int type, long millisAgo) {
		preferences.edit().putLong("popup_item_" + type + "_last_popup_time", System.currentTimeMillis() - millisAgo).commit();
	}

	private String start() {
		manager.notifyStart();
		return action();
	}

	private String load() {
		manager.notifyLoad();
		return action();
	}

	/** The user acts; returns the popup shown within a second, or null. */
	private String action() {
		shadowOf(Looper.getMainLooper()).idle();
		manager.notifyAction();
		return shown(1);
	}

	private String shown(int seconds) {
		interstitialShown = false;
		shadowOf(app).clearNextStartedActivities();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		Intent started = shadowOf(app).getNextStartedActivity();
		if (started != null && started.getComponent().getClassName().equals(MoreappsActivity.class.getName())) {
			return "moreapps";
		}
		return interstitialShown ? "interstitial" : null;
	}

	@Test
	public void standInReplyPicksByStartCountTypeAndDelays() {
		// The reply: interstitial every 5th start (offset by its type, 1), 600 s apart, 3 s after
		// the action; more apps every 3rd start, 3600 s apart.
		counters(2, 0);
		newManager();
		assertEquals("moreapps", start());
		assertNull(start());
		assertEquals("interstitial", shown(3));
		assertNull(start());
		assertNull(start());
		assertNull(load());
	}

	@Test
	public void moreappsNeverShownWinsWhenBothAreDue() {
		counters(8, 0);
		lastShown(Popup.POPUP_TYPE_INTERSTITIAL, DAY);
		newManager();
		assertEquals("moreapps", start());
	}

	@Test
	public void loadUnitFiresOnLoadsOnly() {
		counters(0, 0);
		savedInterstitial("{\"count\":2,\"unit\":\"load\",\"again_min_delay\":0,\"temporisation\":0}");
		assertEquals("interstitial", load());
		assertNull(start());
		assertNull(load());
		assertEquals("interstitial", load());
	}

	@Test
	public void aFieldThatThePopupDoesNotKnowIsSkipped() {
		counters(0, 0);
		savedInterstitial("{\"count\":1,\"unit\":\"load\",\"again_min_delay\":0,\"temporisation\":0,\"title\":\"Hello\"}");
		assertEquals("interstitial", load());
	}

	@Test
	public void forallFiresWhileStartsStayBelowCount() {
		counters(1, 0);
		savedInterstitial("{\"count\":3,\"unit\":\"forall\",\"again_min_delay\":0,\"temporisation\":0}");
		assertEquals("interstitial", start());
		assertNull(start());
	}

	@Test
	public void dayWeekAndMonthWaitThatLongSinceTheLastShow() {
		lastShown(Popup.POPUP_TYPE_INTERSTITIAL, DAY);
		savedInterstitial("{\"count\":2,\"unit\":\"day\",\"again_min_delay\":0,\"temporisation\":0}");
		assertNull(start());
		lastShown(Popup.POPUP_TYPE_INTERSTITIAL, 3 * DAY);
		assertEquals("interstitial", load());

		lastShown(Popup.POPUP_TYPE_INTERSTITIAL, 6 * DAY);
		savedInterstitial("{\"count\":1,\"unit\":\"week\",\"again_min_delay\":0,\"temporisation\":0}");
		assertNull(start());
		lastShown(Popup.POPUP_TYPE_INTERSTITIAL, 8 * DAY);
		assertEquals("interstitial", start());

		// A month is 30 days, more than the 24.8 days an int of milliseconds holds.
		lastShown(Popup.POPUP_TYPE_INTERSTITIAL, 26 * DAY);
		savedInterstitial("{\"count\":1,\"unit\":\"month\",\"again_min_delay\":0,\"temporisation\":0}");
		assertNull(start());
		assertNull(load());
		lastShown(Popup.POPUP_TYPE_INTERSTITIAL, 31 * DAY);
		assertEquals("interstitial", start());

		// again_min_delay (in seconds) holds back a popup that is otherwise due.
		lastShown(Popup.POPUP_TYPE_INTERSTITIAL, 8 * DAY);
		savedInterstitial("{\"count\":1,\"unit\":\"day\",\"again_min_delay\":864000,\"temporisation\":0}");
		assertNull(start());
	}
}
