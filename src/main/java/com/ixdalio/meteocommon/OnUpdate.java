/*
 * Reacts to a broadcast whose data names this app's package. On an AsyncTask it stores the new
 * version in UpdateDao, fetches a JSON notification description from a server and parses it. If
 * the parsed result is complete and not expired, it saves the result and sets an alarm that later
 * fires OnUpdateNotification. Instance fields carry the parse results from doInBackground to
 * onPostExecute.
 */
package com.ixdalio.meteocommon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.meteocommon.dao.UpdateDao;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class OnUpdate extends BroadcastReceiver {
	
	private static final boolean LOG = Config.LOG;

	public OnUpdate() {
		super();
	}
	
	/**
	 * showNotification starts false and becomes true only after the input stream opens. Any
	 * IOException or ParseException resets it to false, so a failed fetch schedules nothing.
	 */
	private boolean showNotification = false;
	private Calendar cal = null;
	private Context updateContext;
	private String title = null;
	private String text = null;
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		// The scheme-specific part of the intent's data URI is compared with this app's package
		// name; broadcasts naming any other package are ignored.
		String dataString = intent.getData().getSchemeSpecificPart();
		if(dataString.equals(context.getPackageName())) {
			
			updateContext = context;
			AsyncTask<Integer, Integer, Integer> task = new AsyncTask<Integer, Integer, Integer>() {

				@Override
				protected Integer doInBackground(Integer... params) {
					JsonReader reader = null;
					String lang = MeteoUtil.getLanguage(updateContext);
					
					try {
						String app = updateContext.getPackageName();
						String version = AppUtil.getVersionName(updateContext);
						
						UpdateDao dao = new UpdateDao(updateContext);
						// The previous version is read before it is overwritten, so prev is the
						// version stored on the last run. On the first run it is null and the prev
						// parameter is omitted.
						String prevVersion = dao.getCurrentVersion();
						dao.setCurrentVersion(version);
						
						String url = getNotificationUrl(app, version, prevVersion, lang, Config.COUNTRY_ISO2);
						
						InputStream inputStream = NetworkUtil.getInputStreamForUrl(url, LOG);
						reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
						// cal starts at the current time. The "delay" and "time" keys change it in
						// the order they arrive, so a "delay" that follows a "time" shifts the
						// chosen time.
						cal = Calendar.getInstance();
						showNotification = true;
						
						reader.beginObject();
						while (reader.hasNext()) {
							String name = reader.nextName();
							if(name.equals("delay")) {
								Integer delay = reader.nextInt();
								if (LOG) {
									Log.d(OnUpdate.class.getSimpleName(), "Delay found : "+delay+"s ("+(delay/60)+"')");
								}
								// For example, a delay of 3600 moves cal one hour ahead, and the
								// log shows 60'.
								cal.add(Calendar.SECOND, delay);
							} else if(name.equals("time")) {
								String time = reader.nextString();
								String[] split = time.split(":");
								int hourThatDay = Integer.parseInt(split[0]);
								int minuteThatDay = Integer.parseInt(split[1]);
								int secondThatDay = Integer.parseInt(split[2]);
								
								// The value must be "H:M:S". For example, "08:30:00" gives 30600
								// seconds. If it is now 10:00:00 (36000), then 36000 > 30600 and
								// the alarm moves to 08:30 tomorrow. Equal values stay today.
								int secondsThatDay = secondThatDay + (minuteThatDay * 60) + (hourThatDay * 3600);

								int hourToday = cal.get(Calendar.HOUR_OF_DAY);
								int minuteToday = cal.get(Calendar.MINUTE);
								int secondToday = cal.get(Calendar.SECOND);
								
								int secondsToday = secondToday + (minuteToday * 60) + (hourToday * 3600);

								if (LOG) {
									Log.d(OnUpdate.class.getSimpleName(), "Time found : "+hourThatDay+":"+minuteThatDay+":"+secondThatDay);
								}

								// secondsToday was taken before these sets, because they overwrite
								// cal's current time of day.
								cal.set(Calendar.HOUR_OF_DAY, hourThatDay);
								cal.set(Calendar.MINUTE, minuteThatDay);
								cal.set(Calendar.SECOND, secondThatDay);

								if (secondsToday > secondsThatDay) {
									if (LOG) {
										Log.d(OnUpdate.class.getSimpleName(), "Time found is before current time -> set to tomorrow");
									}
									cal.add(Calendar.DAY_OF_MONTH, 1);
								}
								
							} else if(name.equals("title")) {
								title = reader.nextString();
								if (LOG) {
									Log.d(OnUpdate.class.getSimpleName(), "Title found : "+title);
								}
								
							} else if(name.equals("text")) {
								text = reader.nextString();
								if (LOG) {
									Log.d(OnUpdate.class.getSimpleName(), "Text found : "+text);
								}
								
							} else if(name.equals("expiration")) {
								String expDate = reader.nextString();
								if (LOG) {
									Log.d(OnUpdate.class.getSimpleName(), "Expiration date found : "+expDate);
								}

								// The date is parsed in the device's default time zone. It is
								// compared with cal as it stands at this point, which is the
								// scheduled moment and not the current time, so a notification due
								// after its expiry is dropped.
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
								Calendar dateTime = Calendar.getInstance();
								dateTime.setTime(dateFormat.parse(expDate));
								
								if(dateTime.before(cal)) {
									showNotification = false;
									if (LOG) {
										Log.d(OnUpdate.class.getSimpleName(), "Notification will be canceled - Already expired");
									}
								}
							} else {
								// Unknown keys are skipped so that extra server fields do not stop
								// parsing.
								reader.skipValue();
							}
						}
						reader.endObject();
					} catch (IOException e) {
						e.printStackTrace();
						showNotification = false;
					} catch (ParseException e) {
						e.printStackTrace();
						showNotification = false;
					} finally {
						// Closing the JsonReader also closes the InputStreamReader and the network
						// stream beneath it.
						if (reader != null) {
							try {
								reader.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					
					return null;
				}

				@Override
				protected void onPostExecute(Integer result) {
					// A response that lacks title or text schedules nothing. cal is non-null only
					// when the fetch reached the point where the stream opened.
					if(showNotification && cal != null && title != null && text != null) {
						OnUpdate.restartNotify(updateContext, cal, title, text);
					}
					super.onPostExecute(result);
				}
			};
			task.execute();
		}
	}
	
	/**
	 * Builds the same PendingIntent as restartNotify (same component, request code 0), so
	 * AlarmManager matches it and removes any pending alarm.
	 */
	public static void cancelAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    Intent intent = new Intent(context, OnUpdateNotification.class);
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	    am.cancel(pendingIntent);
	}

	/**
	 * Any earlier alarm is cancelled first. Title, text and time go into UpdateDao because
	 * OnUpdateNotification reads them from there, not from the intent. The RTC type does not wake
	 * the device, so the alarm is delivered once the device is awake.
	 */
	private static void restartNotify(Context context, Calendar cal, String title, String text) {
		cancelAlarm(context);

	    Intent intent = new Intent(context, OnUpdateNotification.class);
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

	    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    am.cancel(pendingIntent);

		UpdateDao dao = new UpdateDao(context);
		dao.saveUpdateNotification(cal, title, text);

	    if (LOG) {
			Log.d(OnUpdate.class.getSimpleName(), "Notification alarm added to "+cal.getTime());
	    }
	    
	    am.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
	}
	
	/**
     * Returns null url if error is encountered on the URI
     */
    private String getNotificationUrl(String app, String version, String prevVersion, String lang, String country) {
        String url = null;
        try {
            StringBuilder query = new StringBuilder();
            query.append("cmd=getappnotif")
                    .append("&app=").append(app);
            query.append("&lang=").append(lang);
            query.append("&v=").append(version);
            if(prevVersion != null) {
                query.append("&prev=").append(prevVersion);
            }
            if(country != null) {
            	query.append("&country=").append(country);
            }
            // URI(String scheme, String authority, String path, String query, String fragment)
            URI uri = new URI("https", "notify-server.example", "/adm/srvcmd.php", query.toString(), null);
            url = uri.toASCIIString();
            if (LOG) {
                Log.d(OnUpdate.class.getSimpleName(), "Notification update check : " + url);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return url;
    }

}
