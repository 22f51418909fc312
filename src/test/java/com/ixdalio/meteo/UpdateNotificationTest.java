package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.ixdalio.HostTestRunner;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.meteocommon.dao.UpdateDao;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(HostTestRunner.class)
public class UpdateNotificationTest {

	private static final String OLD_VERSION = "3.1.12.10g";

	private Application app;
	private AlarmManager alarms;
	private UpdateDao updateDao;

	@Before
	public void setUp() {
		AppRun.host();
		app = RuntimeEnvironment.getApplication();
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		updateDao = new UpdateDao(app);
		// What the version before the update left.
		updateDao.setCurrentVersion(OLD_VERSION);
	}

	@Test
	public void anUpdateSchedulesTheServersNoticeAndTheAlarmPostsIt() {
		replaced(app.getPackageName());
		AppRun.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null, 30000);
		ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// The stand-in's reply asks for the notice 60 s later.
		long delay = alarm.getTriggerAtMs() - System.currentTimeMillis();
		assertTrue(String.valueOf(delay), delay > 30000 && delay <= 60000);

		shadowOf(alarms).fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		String version = AppUtil.getVersionName(app);
		Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1);
		assertEquals("New in version " + version, shadowOf(notice).getContentTitle());
		assertEquals("The app was updated from version " + OLD_VERSION + " to " + version + ".",
				shadowOf(notice).getContentText());
	}

	@Test
	public void anotherPackagesUpdateAndAReplyWithoutTitleAndTextScheduleNothing() {
		// The check runs inside the broadcast, so that its end is known.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		replaced("com.ixdalio.horoscope");
		assertEquals(OLD_VERSION, updateDao.getCurrentVersion());

		// The same version again: the notify server answers with an empty object.
		updateDao.setCurrentVersion(AppUtil.getVersionName(app));
		replaced(app.getPackageName());
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	/**
	 * The system's part: PACKAGE_REPLACED to each receiver that the manifest declares for it.
	 * Robolectric registers manifest receivers with their actions only, so a broadcast with data
	 * must name the receiver that the package manager resolves.
	 */
	private void replaced(String packageName) {
		Intent intent = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.fromParts("package", packageName, null));
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		assertFalse(receivers.isEmpty());
		for (ResolveInfo receiver : receivers)
			app.sendBroadcast(new Intent(intent).setClassName(app, receiver.activityInfo.name));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
