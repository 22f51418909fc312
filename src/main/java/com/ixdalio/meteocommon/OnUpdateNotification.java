/*
 * Runs when the alarm set by OnUpdate fires. It reads the title and text that OnUpdate saved in
 * UpdateDao and posts a notification that opens this app's launch activity when tapped.
 */
package com.ixdalio.meteocommon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ixdalio.meteocommon.dao.UpdateDao;

public class OnUpdateNotification extends BroadcastReceiver {

	private static final boolean LOG = Config.LOG;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// The alarm intent carries no extras, so the content comes only from what restartNotify
		// stored.
		UpdateDao dao = new UpdateDao(context);
		String title = dao.getUpdateTitle();
		String text = dao.getUpdateText();

	    if (LOG) {
			Log.d(OnUpdateNotification.class.getSimpleName(), "Notification will be shown");
	    }
		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		PackageManager pm = context.getPackageManager();
		
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		// The package manager's launch intent for this app replaces the ACTION_MAIN intent built
		// on the line above.
		launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		Notification note = new NotificationCompat.Builder(context).setContentTitle(title)
			.setContentText(text)
			.setSmallIcon(R.drawable.icon)
			.setTicker(text)
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(true)
			.setContentIntent(PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT))
			.getNotification();
		// The fixed id 1 means a new notification replaces one from this receiver that is still
		// showing.
		nm.notify(1, note);	
		
	}
	
}
