package com.ixdalio.android.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.moreapps.MoreappsManager;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The popups map is keyed by popup type, so a HashMap is used rather than a SparseArray, and the
 * lint warning is suppressed.
 */
@SuppressLint("UseSparseArrays")
public class PopupManager {

	/** Validity duration of popups, in seconds */
	public static final int VALIDITY_TIME = 3600;

	// Constants for preferences
	public static final String PREFERENCE_CREATION_TIME = "popup_creation_time";
	public static final String PREFERENCE_LOAD_TIME = "popup_load_time";
	public static final String PREFERENCE_LOAD_COUNT = "popup_load_count";
	public static final String PREFERENCE_START_COUNT = "popup_start_count";
	public static final String PREFERENCE_COUNT_LOAD = "popup_count_load";
	public static final String PREFERENCE_COUNT_START = "popup_count_start";
	public static final String PREFERENCE_COUNT_FORALL = "popup_count_forall";
	public static final String PREFERENCE_COUNT_DAY = "popup_count_day";
	public static final String PREFERENCE_COUNT_WEEK = "popup_count_week";
	public static final String PREFERENCE_COUNT_MONTH = "popup_count_month";
	public static final String PREFERENCE_ITEM_PREFIX = "popup_item_";

	/** Set this to true during development, if you get the same popup on every run */
	public static boolean USE_TEST_POPUPS = false;

	/** Set this to true during development to log more informations to LogCat */
	public static boolean LOG_POPUPS = false;

	/** Debug option : to force popups to be re-loaded for every launch */
	public static boolean DEBUG_FORCE_LOADING = false;

	private int store = 0;
	/**
	 * Stays null until the first load finishes. It is written from the background task and read on
	 * the calling thread. When non-null it holds at most one popup per type.
	 */
	private Map<Integer, Popup> popups;
	/**
	 * Non-null only while a load is running. load() starts nothing while it is set, so at most one
	 * load runs at a time.
	 */
	private AsyncTask task = null;
	
	private boolean isInterstitialLoaded = false;
	/**
	 * -1 (or any value of 0 or less) means no interstitial is waiting. showPopup() sets it to the
	 * time the interstitial is due (now plus the popup's temporisation), and onInterstitialLoaded()
	 * resets it to -1 after it schedules a show.
	 */
	private long interstitalTriggerTime = -1;

	/**
	 * Nothing in this class ever sets this back to false. Once abort() or showMoreapps() sets it,
	 * every notify, load and show on this instance does nothing.
	 */
	private boolean aborted = false;
	private boolean isShowing = false;
	private Context context;
	private String language;
	
	private long creationTime;
	private SharedPreferences preferences;
	private MoreappsManager moreappsManager;
	private String app;
	private String version;
	private boolean moreappsPopupViewed = false;
	private Popup popupOnNextAction = null;
	
	private boolean loadMoreapps;
	private Runnable showInterstitialRunnable;
	private Runnable loadInterstitialRunnable;

	/**
	 * PopupManager constructor, also registers an analytics id
	 * @param context
	 * @param store one of AppUtil.*_STORE
	 * @param language Language code, for exemple "fr"
	 * @param analyticsId id registered for Flurry and Google Analytics
	 * @param loadMoreappsAnyway whether or not moreapps should be pre-loaded
	 */
	public PopupManager(Context context, int store, String language, String analyticsId, boolean loadMoreappsAnyway) {
		if (LOG_POPUPS) {
			Log.i("IDMOBILE", "PopupManager.new: analyticsId=" + analyticsId + " loadMoreappsAnyway=" + loadMoreappsAnyway);
		}
		
		this.context = context;
		this.loadMoreapps = loadMoreappsAnyway;
		this.language = language;
		this.store = store;
		version = AppUtil.getVersionName(context);
		
		Analytics.setAppStore(store);
		Analytics.addId(Analytics.AnalyticsNetwork.FLURRY, analyticsId);
		Analytics.addId(Analytics.AnalyticsNetwork.GOOGLE, analyticsId);

		if (LOG_POPUPS) {
			Log.i("IDMOBILE", "PopupManager.new: packageName=" + context.getPackageName());
		}
		
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

		// A stored 0 means the value was never written, so the first run stamps the current time
		// once and keeps it from then on.
		creationTime = preferences.getLong(PREFERENCE_CREATION_TIME, 0);
		if (creationTime == 0) {
			creationTime = System.currentTimeMillis();
			preferences.edit().putLong(PREFERENCE_CREATION_TIME, creationTime).commit();
		}

		app = context.getPackageName();
		// Only GOOGLE_STORE gets a MoreappsManager. Every other store leaves it null, and each
		// moreapps path checks for null.
		if (store == AppUtil.GOOGLE_STORE) {
			moreappsManager = new MoreappsManager(context, store, analyticsId);
		}

		if (USE_TEST_POPUPS) {
			popups = getTestPopups();
		}
	}

	/**
	 * Classic constructor
	 * @param context
	 * @param store
	 * @param language
	 * @param loadMoreappsAnyway
	 */
	public PopupManager(Context context, int store, String language, boolean loadMoreappsAnyway) {
		if (LOG_POPUPS) {
			Log.i("IDMOBILE", "PopupManager.new: loadMoreappsAnyway=" + loadMoreappsAnyway);
		}

		this.context = context;
		this.loadMoreapps = loadMoreappsAnyway;
		this.language = language;
		this.store = store;
		this.version = AppUtil.getVersionName(context);

		if (LOG_POPUPS) {
			Log.i("IDMOBILE", "PopupManager.new: packageName=" + context.getPackageName());
		}

		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

		creationTime = preferences.getLong(PREFERENCE_CREATION_TIME, 0);
		if (creationTime == 0) {
			creationTime = System.currentTimeMillis();
			preferences.edit().putLong(PREFERENCE_CREATION_TIME, creationTime).commit();
		}

		app = context.getPackageName();
		if (store == AppUtil.GOOGLE_STORE) {
			moreappsManager = new MoreappsManager(context, store);
		}

		if (USE_TEST_POPUPS) {
			popups = getTestPopups();
		}
	}
	
	/**
	 * Adds an Analytics appId.
	 * @param network
	 * @param id
	 */
	public void addAnalyticsId(Analytics.AnalyticsNetwork network, String id) {
		Analytics.addId(network, id);
	}

	private Map<Integer, Popup> getTestPopups() {
		Popup popup = new Popup();
		popup.setType("interstitial");
		popup.setCount(1);
		popup.setUnit("start");
		popup.setMinDelay(5);
		popup.setTemporisation(0);
		Log.w("IDMOBILE", "PopupManager.getTestPopups: popup=" + popup);

		Map<Integer, Popup> popups = new HashMap<Integer, Popup>();
		popups.put(Popup.POPUP_TYPE_INTERSTITIAL, popup);

		return popups;
	}
	
	/**
	 * Overrides the app name sent with requests, for debug.
	 * @param app
	 */
	public void setApp(String app) {
		Log.e("IDMOBILE", "PopupManager.setApp() for debug, app=" + app);
		this.app = app;
		if (moreappsManager != null) {
			moreappsManager.setApp(app);
		}
	}

	/**
	 * Changes the current language.
	 * If any moreapps popup is loaded, it will be reloaded.
	 * @param newLanguage Language code, for exemple "fr"
	 */
	public void changeLanguage(String newLanguage) {
		if (LOG_POPUPS) {
			Log.i("IDMOBILE", "PopupManager.changeLanguage: newLanguage=" + newLanguage);
		}
		if (!newLanguage.equals(language)) {
			if (isShowing) {
				//Aborting as soon as the popup is closed
				if (LOG_POPUPS) {
					Log.i("IDMOBILE", "PopupManager.changeLanguage: isShowing => abort");
				}
				abort();
			} else if (moreappsManager != null) {
				moreappsManager.cancel();
				moreappsManager.load(newLanguage, null);
			}
			language = newLanguage;
		}
	}

	/**
	 * Whether or not cached popups are out of date, observing VALIDITY_TIME.
	 * @return true if they should be loaded (again)
	 */
	public boolean isOutOfDate() {
		long timeFromPreferences = preferences.getLong(PREFERENCE_LOAD_TIME, 0);
		long time = System.currentTimeMillis() - timeFromPreferences;
		if (LOG_POPUPS) {
			Log.v("IDMOBILE", "PopupManager.isOutOfDate: timeFromPreferences=" + timeFromPreferences + " time=" + time + ", returns " + (time > VALIDITY_TIME * 1000));
		}
		// VALIDITY_TIME * 1000 = 3,600,000 ms, one hour. With no stored load time, 0 is used, so
		// the difference is the full epoch time and this always returns true.
		return time > VALIDITY_TIME * 1000;
	}
	
	/**
	 * Whether or not download of popups is finished
	 * @return true if popups are ready
	 */
	public boolean isReady() {
		// USE_TEST_POPUPS overrides every other condition, including abort and a running task. An
		// empty map counts as not ready.
		return 
				USE_TEST_POPUPS 
			|| (
				   !aborted 
				&& task == null 
				&& popups != null
				&& popups.size() > 0
				&& !isOutOfDate()
			);
	}

	/**
	 * Whether or not the popup or moreapps is showing
	 * @return true if popup is showing or will show soon
	 */
	public boolean isShowing() {
		return !aborted && isShowing;
	}

	/**
	 * Aborts the PopupManager and cancels the running task, if any
	 */
	public void abort() {
		if (LOG_POPUPS) {
			Log.w("IDMOBILE", "PopupManager.abort");
		}
		// Set before cancelling, so a background step or posted runnable that checks the flag
		// stops even if it has already started.
		aborted = true;
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		if (moreappsManager != null) {
			moreappsManager.cancel();
		}
		isShowing = false;
	}

	/**
	 * Methods counting the number of launch, triggering popups if needed
	 * Should be called in Activity.onCreate()
	 */
	public void notifyStart() {
		//stores the new value
		final int count = incrementPopupCount(Popup.UNIT_START);
		if (LOG_POPUPS) {
			Log.i("IDMOBILE", "PopupManager.notifyStart: aborted=" + aborted + " new count=" + count + " popups=" + popups);
		}
		if (!aborted) {
			if (popups == null) {
				if (LOG_POPUPS) {
					Log.d("IDMOBILE", "PopupManager.notifyStart: popups is null, loading, loadMoreapps=" + loadMoreapps);
				}
				// The count is captured now. The listener decides with the value from this start,
				// even though other calls may change the stored counter before the load completes.
				load(loadMoreapps, new TaskListener() {
					
					@Override
					public void onSucceed(Object result) {
						if (LOG_POPUPS) {
							Log.v("IDMOBILE", "PopupManager.notifyStart.onSucceed: result=" + result + " aborted=" + aborted);
						}
						if (!aborted) {
							Popup popup = getStartPopup(count);
							if (popup != null) {
								popupOnNextAction = popup;
							}
						}
					}
				});
			} else {
				if (LOG_POPUPS) {
					Log.d("IDMOBILE", "PopupManager.notifyStart: popups not null, getting start popup");
				}
				Popup popup = getStartPopup(count);
				if (LOG_POPUPS) {
					Log.d("IDMOBILE", "PopupManager.notifyStart: popup=" + popup);
				}
				if (popup != null) {
					popupOnNextAction = popup;
				}
			}
		}
		if (LOG_POPUPS) {
			Log.d("IDMOBILE", "PopupManager.notifyStart: popupOnNextAction=" + popupOnNextAction);
		}
	}

	/**
	 * Must be called in Activity.onResume()
	 */
	public void notifyLoad() {
		//stores the new value
		final int count = incrementPopupCount(Popup.UNIT_LOAD);
		if (LOG_POPUPS) {
			Log.i("IDMOBILE", "PopupManager.notifyLoad: aborted=" + aborted + " new count=" + count);
		}
		if (!aborted) {
			if (popups == null) {
				load(loadMoreapps, new TaskListener() {
					
					@Override
					public void onSucceed(Object result) {
						if (LOG_POPUPS) {
							Log.i("IDMOBILE", "PopupManager.notifyLoad.onSucceed: result=" + result);
						}
						if (!aborted) {
							Popup popup = getLoadPopup(count);
							if (popup != null) {
								popupOnNextAction = popup;
							}
						}
					}
				});
			} else {
				Popup popup = getLoadPopup(count);
				if (popup != null) {
					popupOnNextAction = popup;
				}
			}
			
		}
		if (LOG_POPUPS) {
			Log.d("IDMOBILE", "PopupManager.notifyLoad: popupOnNextAction=" + popupOnNextAction);
		}
	}

	/**
	 * You can  notify the PopupManager that the user did an action,
	 * to trigger a popup if needed
	 */
	public void notifyAction() {
		if (LOG_POPUPS) {
			Log.i("IDMOBILE", "PopupManager.notifyAction: popups=" + popups);
		}
		if (LOG_POPUPS) {
			Log.i("IDMOBILE", "PopupManager.notifyAction: popupOnNextAction=" + popupOnNextAction);        
		}
		// The pending popup is cleared even when showPopup() ignores it because the manager is
		// aborted or already showing. It is not retried on the next action.
		if (popupOnNextAction != null) {
			showPopup(popupOnNextAction);
			popupOnNextAction = null;
		}
	}

	/**
	 * Shows moreapps, loading it first if needed
	 * @return true if a MoreappsManager is available
	 */
	public boolean showMoreapps() {
		if (LOG_POPUPS) {
			Log.i("IDMOBILE", "PopupManager.showMoreapps: isShowing=" + isShowing);
		}
		// Opening moreapps while another popup is pending aborts the whole manager, so that
		// popup's delayed runnables never show it.
		if (isShowing) {
			if (LOG_POPUPS) {
				Log.i("IDMOBILE", "PopupManager.showMoreapps: marking as aborted");        
			}
			aborted = true;
		}
		if (moreappsManager == null) {
			if (LOG_POPUPS) {
				Log.w("IDMOBILE", "PopupManager.showMoreapps: MoreappsManager is null, should not be on Google Play Store");        
			}
		} else {
			//shows the moreapps
			isShowing = true;
			if (moreappsManager.isReady()) {
				if (LOG_POPUPS) {
					Log.v("IDMOBILE", "PopupManager.showMoreapps: MoreappsManager is ready");        
				}
				moreappsManager.showMoreapps();
				moreappsPopupViewed = true;
				updateLastPopupTime(Popup.POPUP_TYPE_MOREAPPS);
				isShowing = false;
			} else {
				if (LOG_POPUPS) {
					Log.v("IDMOBILE", "PopupManager.showMoreapps: MoreappsManager is not ready");        
				}
				moreappsManager.load(language, new TaskListener() {

					@Override
					public void onSucceed(Object result) {
						moreappsManager.showMoreapps();
						moreappsPopupViewed = true;
						updateLastPopupTime(Popup.POPUP_TYPE_MOREAPPS);
						isShowing = false;
					}

					// On failure moreapps is still shown, but it is not marked as viewed and its
					// last popup time is not updated.
					@Override
					public void onFailed(Object cause) {
						moreappsManager.showMoreapps();
						isShowing = false;
					}
				});
			}
			return true;
		}
		return false;
	}

	/**
	 * Shows interstitial if ready
	 * @return true only if the interstitial was ready
	 * @see #setShowInterstitial(Runnable) to define what is shown
	 */
	public boolean showInterstitial() {
		if (LOG_POPUPS) {
			Log.e("IDMOBILE", "PopupManager.showInterstitial: isReady=" + isReady());
		}
		if (isReady()) {
			// Returns true only when the runnable actually ran. A missing runnable or an aborted
			// manager returns false even when popups are ready.
			if (showInterstitialRunnable == null) {
				Log.e("IDMOBILE", "PopupManager.showInterstitial: cannot show interstitial cause setShowInterstitial(Runnable) was not called");
			} else {
				if (!aborted) {
					showInterstitialRunnable.run();
					return true;
				}
			} 
		} else {
			Log.e("IDMOBILE", "PopupManager.showInterstitial: cannot show interstitial cause not ready");    
		}
		return false;
	}

	/**
	 * Defines the way you can show an interstitial
	 * @param showInterstitialRunnable
	 */
	public void setShowInterstitial(Runnable showInterstitialRunnable) {
		this.showInterstitialRunnable = showInterstitialRunnable;
	}

	/**
	 * Loads the popups from cache or from network (if older than VALIDITY_TIME)
	 * @param loadMoreapps if true will preload moreapps
	 * @return true if the download was asked
	 */
	public boolean load(final boolean loadMoreapps, final TaskListener listener) {
		// Returns false and never calls the listener if the manager is aborted or a load is
		// already running.
		if (!aborted && task == null) {
			task = new AsyncTask() {
				@Override
				protected Object doInBackground(Object... params) {
					// Built locally and published at the end, so the calling thread never sees the
					// field go null while a load is running.
					Map<Integer, Popup> loaded = popups;
				    // Download popup list
				    if (!aborted && !isCancelled()) {
						// A null map forces a network load even within the validity hour, for
						// example on the first load of this instance.
						if (isOutOfDate() || loaded == null) {
							if (LOG_POPUPS) {
								Log.d("IDMOBILE", "PopupManager.load: popups are out of date");
							}
							loaded = loadFromNetwork();
						} else {
							if (DEBUG_FORCE_LOADING) {
								Log.e("IDMOBILE", "PopupManager.load: Force loading popups for debug");
								loaded = loadFromNetwork();
							} else {
								if (LOG_POPUPS) {
									Log.v("IDMOBILE", "PopupManager.load: popups are recent enough");
								}
							}
						}
				    }
					if (LOG_POPUPS) {
						Log.v("IDMOBILE", "PopupManager.load: aborted=" + aborted + " popups=" + popups + " isCancelled()=" + isCancelled());
					}
				    if (!aborted && !isCancelled()) {
					    // Update used popup list
					    if (loaded == null) {
					        // The network gave nothing, so the last saved popups are used. A
					        // successful network result is instead written back, which restarts
					        // the validity hour.
					        loaded = loadFromPreferences();
					    } else {
					        if (!isCancelled()) {
					            saveInPreferences(loaded);
					        }
					    }
				    }				    
				    if (!aborted && !isCancelled() && loadMoreapps && moreappsManager != null && !moreappsManager.isReady()) {
						//loads moreapps
						if (LOG_POPUPS) {
							Log.i("IDMOBILE", "PopupManager.load: loading moreapps");        
						}
						moreappsManager.load(language, null);
					}

					if (loaded != null) {
						popups = loaded;
					}
					// Cleared before publishProgress(), so isReady() can already be true when the
					// listener runs.
					task = null;
					// publishProgress() is used instead of returning a result so the listener is
					// called on the UI thread from onProgressUpdate().
					publishProgress();
					return null;
				}

				@Override
				protected void onProgressUpdate(Object... values) {
					if (LOG_POPUPS) {
						Log.v("IDMOBILE", "PopupManager.onProgressUpdate: popups=" + popups);
					}
					if (!aborted && listener != null) {
					    if (isCancelled()) {
					        listener.onCancelled();
					    } else if (popups == null) {
							listener.onFailed(null);
						} else {
							listener.onSucceed(popups);
						}
					}
					super.onProgressUpdate(values);
				}
			};
			task.execute();
			return true;
		} 
		return false;
	}
	
	/**
	 * Sometimes you want to load moreapps but maybe you can wait or it's not the popup you want to load.
	 * @param listener
	 */
	public void loadMoreapps(final TaskListener listener) {
		if (LOG_POPUPS) {
			Log.i("IDMOBILE", "PopupManager.loadMoreapps: listener=" + listener);        
		}
		if (moreappsManager != null) {
			moreappsManager.load(language, listener);
		}
	}

	/**
	 * Gets a json string and returns a popup object type
	 * @param string
	 * @return a null popup if the string was non-null but invalid
	 */
	private Popup getPopupFromPreferenceString(String string) {
		// Reads the format written by getStringForPopup(): one outer object whose single name is
		// the type, mapped to the popup fields. Example:
		// {"interstitial":{"count":1.0,"unit":"start","again_min_delay":5,"temporisation":0}}.
		if (string == null) {
			return null;
		}
		JsonReader reader = new JsonReader(new StringReader(string));
		Popup popup = null;
		
		try {
			reader.beginObject();
			popup = nextItem(reader);
			reader.endObject();
		} catch (IOException e) {
			Log.e("IDMOBILE", "PopupManager.IOException reading string from preferences: " + string, e);
		}
		return popup;
    }
    
	/**
	 * Gets a Popup object and returns a json string
	 * @param popup
	 * @return a null string if an IOException occurs
	 */
	private String getStringForPopup(Popup popup) {
		StringWriter stringWriter = new StringWriter();
		JsonWriter jsonWriter = new JsonWriter(stringWriter);
		try {
			jsonWriter.beginObject();
			jsonWriter.name(popup.getTypeString());
			jsonWriter.beginObject();
			jsonWriter.name("count").value(popup.getCount());
			jsonWriter.name("unit").value(popup.getUnitString());
			jsonWriter.name("again_min_delay").value(popup.getMinDelay());
			jsonWriter.name("temporisation").value(popup.getTemporisation());
			jsonWriter.endObject();  
			jsonWriter.endObject();  
			jsonWriter.flush();
			jsonWriter.close();
			return stringWriter.toString();
		} catch (IOException e) {
			Log.e("IDMOBILE", "PopupManager.IOException writing in StringWriter", e);
			return null;
		}
	}

	private void saveInPreferences(int popupType, Popup newPopup) {
		if (LOG_POPUPS) {
			Log.i("IDMOBILE", "PopupManager.saveInPreferences: popupType=" + popupType + " newPopup=" + newPopup);
		}
		// A type missing from the new set deletes its stored entry, so it is no longer offered on
		// later loads from preferences.
		if (newPopup == null) {
			if (LOG_POPUPS) {
				Log.w("IDMOBILE", "PopupManager.saveInPreferences: removing " + PREFERENCE_ITEM_PREFIX + popupType);
			}
			SharedPreferences.Editor editor = preferences.edit();
			editor.remove(PREFERENCE_ITEM_PREFIX + popupType);
			editor.commit();
		} else {
			String currentString = preferences.getString(PREFERENCE_ITEM_PREFIX + popupType, null);            
			SharedPreferences.Editor editor = preferences.edit();
			if (currentString != null) {
				Popup currentPopup = getPopupFromPreferenceString(currentString);
				if (LOG_POPUPS) {
					Log.v("IDMOBILE", "PopupManager.saveInPreferences: currentPopup=" + currentPopup);
				}
				//removes previous count for STOCK
				if (currentPopup.getUnit() != Popup.UNIT_FORALL && newPopup.getUnit() == Popup.UNIT_FORALL) {
					// Switching a type to UNIT_FORALL resets its stored popup count to 0, so the
					// new allowance starts fresh.
					editor.putInt(PREFERENCE_ITEM_PREFIX + popupType + "_popup_count", 0);
				}
			}
			editor.putString(PREFERENCE_ITEM_PREFIX + popupType, getStringForPopup(newPopup));
			// Rewrites the last popup time under this type's key, so that key always exists once a
			// popup of this type is saved.
			long lastPopupTime = getLastPopupTime(newPopup.getType());
			editor.putLong(PREFERENCE_ITEM_PREFIX + popupType + "_last_popup_time", lastPopupTime);
	        editor.commit();
		}
	}
	
	/**
	 * Every popup type is stores separately in preferences
	 * @param popups
	 */
	private void saveInPreferences(Map<Integer, Popup> popups) {
		if (LOG_POPUPS) {
			Log.e("IDMOBILE", "PopupManager.saveInPreferences: popups=" + popups);
		}
		//POPUP_TYPE_INTERSTITIAL
		saveInPreferences(Popup.POPUP_TYPE_INTERSTITIAL, popups.get(Popup.POPUP_TYPE_INTERSTITIAL));

		//POPUP_TYPE_MOREAPPS
		saveInPreferences(Popup.POPUP_TYPE_MOREAPPS, popups.get(Popup.POPUP_TYPE_MOREAPPS));
		
		// Written only after both types are saved. This timestamp is what isOutOfDate() measures
		// the validity hour from.
		preferences.edit().putLong(PREFERENCE_LOAD_TIME, System.currentTimeMillis()).commit();
	}
	
	/**
	 * Tells when the popup was viewed last time
	 * @param popupType
	 * @return
	 */
	private long getLastPopupTime(int popupType) {
		// 0 means this type has never been shown. The delay then equals the full epoch time, so
		// the min delay and every day, week or month interval are passed.
		return preferences.getLong(PREFERENCE_ITEM_PREFIX + popupType + "_last_popup_time", 0);
	}
	
	/**
	 * Updates the time of the popup, you should call this just after showing the popup
	 * @param popupType
	 */
	private void updateLastPopupTime(int popupType) {
		preferences.edit().putLong(PREFERENCE_ITEM_PREFIX + popupType + "_last_popup_time", System.currentTimeMillis()).commit();
	}
	
	/**
	 * Tells you how much time the application started or loaded successfully
	 * @param popupUnit Only UNIT_START or UNIT_LOAD are supported
	 * @return the count
	 */
	private long getPopupCount(int popupUnit) {
		// Any unit other than UNIT_LOAD reads the start counter, and that includes UNIT_FORALL.
		if (popupUnit == Popup.UNIT_LOAD) {
			return preferences.getInt(PREFERENCE_LOAD_COUNT, 0);
		} else {
			return preferences.getInt(PREFERENCE_START_COUNT, 0);
		}
	}
	
	/**
	 * Increments the count of launches or loads for popup metric
	 * @param popupUnit UNIT_LOAD or UNIT_START
	 * @return the new count (after increment)
	 */
	private int incrementPopupCount(int popupUnit) {
		String prefKey;
		
		if (popupUnit == Popup.UNIT_LOAD) {
			prefKey = PREFERENCE_LOAD_COUNT;
		} else {
			prefKey = PREFERENCE_START_COUNT;
		}
		// Starts from 0, so the first call returns 1.
		int count = preferences.getInt(prefKey, 0) + 1;
		preferences.edit().putInt(prefKey, count).commit();
		return count;
	}

	/**
	 * Loads one type o popup
	 * @param popupType
	 * @return the loaded popup or null
	 */
	private Popup loadFromPreferences(int popupType) {
        String currentString = preferences.getString(PREFERENCE_ITEM_PREFIX + popupType, null);
        if (currentString != null) {
			if (LOG_POPUPS) {
				Log.v("IDMOBILE", "PopupManager.loadFromPreferences: popupType=" + popupType + " currentString=" + currentString);
			}
			return getPopupFromPreferenceString(currentString);
        }
        return null;
	}
	
	/**
	 * Reads all the popups that were saved on preferences
	 * @return
	 */
	public Map<Integer, Popup> loadFromPreferences() {
	    Map<Integer, Popup> popups = new HashMap<Integer, Popup>();
		
	    //POPUP_TYPE_INTERSTITIAL
	    Popup popup = loadFromPreferences(Popup.POPUP_TYPE_INTERSTITIAL);
		if (LOG_POPUPS) {
			Log.i("IDMOBILE", "PopupManager.loadFromPreferences: popup=" + popup);
		}
		if (popup != null) {
		    popups.put(Popup.POPUP_TYPE_INTERSTITIAL, popup);
		}

	    //POPUP_TYPE_MOREAPPS
	    popup = loadFromPreferences(Popup.POPUP_TYPE_MOREAPPS);
		if (LOG_POPUPS) {
			Log.i("IDMOBILE", "PopupManager.loadFromPreferences: popup=" + popup);
		}
		if (popup != null) {
		    popups.put(Popup.POPUP_TYPE_MOREAPPS, popup);
		}
		
		return popups;
	}

	/**
	 * The reader must be positioned on the type name. A JSON null field is skipped and leaves the
	 * Popup default. Any IOException returns null for the whole item.
	 */
	private Popup nextItem(JsonReader reader) {
		Popup popup = new Popup();
		try {
			popup.setType(reader.nextName());
			reader.beginObject();
			while (reader.hasNext()) {
			    String name = reader.nextName();
			    if (name.equals("count")) {
			        if (reader.peek() == JsonToken.NULL) {
			            reader.skipValue();
			        } else {
                        // Read as a double and narrowed to float, so fractional counts are kept.
                        popup.setCount((float) reader.nextDouble());
                    }
			    } else if (name.equals("unit")) {
			        if (reader.peek() == JsonToken.NULL) {
			            reader.skipValue();
			        } else {
                        popup.setUnit(reader.nextString());
                    }
			    } else if (name.equals("again_min_delay")) {
			        if (reader.peek() == JsonToken.NULL) {
			            reader.skipValue();
			        } else {
                        popup.setMinDelay(reader.nextLong());
                    }
			    } else if (name.equals("temporisation")) {
			        if (reader.peek() == JsonToken.NULL) {
			            reader.skipValue();
			        } else {
                        popup.setTemporisation(reader.nextInt());
                    }
			    } else {
			        reader.skipValue();
			    }
			}
			reader.endObject();				
		} catch (IOException e) {
			Log.e("IDMOBILE", "PopupManager.moreapps item cannot be parsed", e);
			popup = null;
		}
		return popup;
	}

	private Map<Integer, Popup> loadFromNetwork() {
		// app, language, version and the store name are concatenated as they are, with no URL
		// encoding.
		String url = "http://moreapps.example/popups.php?app=" + app + "&lang=" + language + "&version=" + version + "&store=" + AppUtil.getStoreName(store);
		if (LOG_POPUPS) {
			Log.i("IDMOBILE", "PopupManager.loadFromNetwork: url=" + url);
		}
		InputStream in = null;
		try {
			in = NetworkUtil.getInputStreamForUrl(url, false);
		} catch (IOException e) {
			Log.e("IDMOBILE", "PopupManager.cannot get InputStream for " + url, e);
		}
		if (in == null) {
			return null;
		} else {
			JsonReader reader = null;
			try {
				reader = new JsonReader(new InputStreamReader(in, "UTF-8"));

				// Stays null when the response has no "content" member. The caller then falls back
				// to preferences.
				Map<Integer, Popup> popupsFromNetwork = null;
				
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();
					if (name.equals("success")) {
						boolean success = reader.nextBoolean();
						if (LOG_POPUPS) {
							Log.d("IDMOBILE", "PopupManager.loadFromNetwork: success=" + success);
						}
					} else if (name.equals("error")) {
	                    if (reader.peek() == JsonToken.NULL) {
	                        reader.skipValue();
	                    } else {
	                        String errors = reader.nextString();
	                        if (LOG_POPUPS) {
	                        	Log.d("IDMOBILE", "PopupManager.loadFromNetwork: error=" + errors);
	                        }
	                    }
					} else if (name.equals("content")) {						
						// A present "content" member always yields a non-null map, even when it is
						// null or has no popups. Saving that map then removes the stored popups.
						popupsFromNetwork = new HashMap<Integer, Popup>();				        
						if (reader.peek() == JsonToken.NULL) {
				            reader.skipValue();
				        } else {
							reader.beginObject();		
		
							while (reader.hasNext()) {
								String contentName = reader.nextName();
								if (contentName.equals("popups")) {
									if (reader.peek() == JsonToken.NULL) {
							            reader.skipValue();
							        } else {
										reader.beginObject();
										while (reader.hasNext()) {
											Popup popup = nextItem(reader);
											if (popup == null) {
												throw new IOException("popup item cannot be parsed");
											}
											if (LOG_POPUPS) {
												Log.v("IDMOBILE", "PopupManager.loadFromNetwork: popup=" + popup);
											}
											// Moreapps popups are dropped for every store except
											// GOOGLE_STORE, which matches the missing MoreappsManager there.
											if (store != AppUtil.GOOGLE_STORE && popup.getType() == Popup.POPUP_TYPE_MOREAPPS) {
												if (LOG_POPUPS) {
													Log.w("IDMOBILE", "PopupManager.loadFromNetwork: ignoring moreapps popup cause not on Google Play");        
												}
											} else {
												// A repeated type replaces the earlier one, so the
												// last entry in the response wins.
												popupsFromNetwork.put(popup.getType(), popup);
											}
										}
										reader.endObject();
							        }
								} else {
									reader.skipValue();
								}
							}
	
							reader.endObject();
						}
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
				if (LOG_POPUPS) {
					Log.i("IDMOBILE", "PopupManager.loadFromNetwork: popupsFromNetwork=" + popupsFromNetwork);
				}
				// Any IOException while reading, including a malformed response, ends up at the
				// final return null after the streams are closed.
				return popupsFromNetwork;
			} catch (UnsupportedEncodingException e) {
				Log.e("IDMOBILE", "PopupManager.utf8 is not supported", e);
			} catch (IOException e) {
				Log.e("IDMOBILE", "PopupManager.error parsing moreapps json", e);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						Log.e("IDMOBILE", "PopupManager.error closing JsonReader", e);
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						Log.e("IDMOBILE", "PopupManager.error closing InputStream", e);
					}
				}
			}
			return null;
		}
	}

	/**
	 * Decides at notifyLoad() time. Start-based units never fire here, and an unknown unit throws
	 * IllegalStateException.
	 */
	private boolean shouldPopupAtLoad(Popup popup, int count) {
		if (LOG_POPUPS) {
			Log.i("IDMOBILE", "PopupManager.shouldPopupAtLoad: popup=" + popup + " count=" + count);
		}

		long lastPopupTime = getLastPopupTime(popup.getType());
		long delay = System.currentTimeMillis() - lastPopupTime;

		// getMinDelay() is in seconds. For example, a min delay of 5 blocks for 5,000 ms after the
		// last show of this type.
		if (delay < popup.getMinDelay() * 1000) {
			if (LOG_POPUPS) {
				Log.d("IDMOBILE", "PopupManager.shouldPopupAtLoad: false because minDelay not elapsed, delay=" + delay + " popup.getMinDelay()*1000=" + popup.getMinDelay() * 1000);
			}
			return false;
		}

		//ajout d'un offet sur le count selon le type du popup pour exploiter différemment les interstitiels et moreapps lorsqu'une des deux unité est utilisée.
		int countOffset = popup.getType();

		// The popup type value is added to the count so types with different values fire on
		// different counts. For example, with count 3 and offset 1, start 5 gives (5 + 1) % 3 = 0,
		// so it fires, while offset 0 fires at starts 3, 6, 9.
		switch (popup.getUnit()) {
        case Popup.UNIT_LOAD:
            return (float)(count + countOffset) % popup.getCount() == 0;
        case Popup.UNIT_START:
            // Already handled during start
            return false;
        case Popup.UNIT_FORALL:
            // Already handled during start
            return false;
        case Popup.UNIT_DAY: {
        	// Computed in float, then cast. For example, a count of 2 days gives 1000 * 3600 * 24
        	// * 2 = 172,800,000 ms.
        	long popupInterval = (long) (1000f * 3600f * 24f * popup.getCount());
            return delay > popupInterval;
        }
        case Popup.UNIT_WEEK: {
        	long popupInterval = (long) (1000f * 3600f * 24f * 7f * popup.getCount());
            return delay > popupInterval;
        }
        case Popup.UNIT_MONTH: {
        	long popupInterval = (long) (1000f * 3600f * 24f * 30f * popup.getCount());
            return delay > popupInterval;
        }
        default:
            throw new IllegalStateException("cannot determine if shouldPopupAtLoad");
		}
	}

	/**
	 * Decides at notifyStart() time. UNIT_LOAD never fires here, and an unknown unit throws
	 * IllegalStateException.
	 */
	private boolean shouldPopupAtStart(Popup popup, int count) {
		long lastPopupTime = getLastPopupTime(popup.getType());
		long delay = System.currentTimeMillis() - lastPopupTime;

		if (LOG_POPUPS) {
			Log.i("IDMOBILE", "PopupManager.shouldPopupAtStart: popup=" + popup + " count=" + count + " lastPopupTime=" + lastPopupTime + " delay=" + delay + " minDelay=" + popup.getMinDelay() * 1000);
		}

		if (delay < popup.getMinDelay() * 1000) {
			if (LOG_POPUPS) {
				Log.d("IDMOBILE", "PopupManager.shouldPopupAtStart: false because minDelay not elapsed, delay=" + delay + " popup.getMinDelay()*1000=" + popup.getMinDelay() * 1000);
			}
			return false;
		}

		//ajout d'un offet sur le count selon le type du popup pour exploiter différemment les interstitiels et moreapps lorsqu'une des deux unité est utilisée.
		int countOffset = popup.getType();

		switch (popup.getUnit()) {
        case Popup.UNIT_LOAD:
        	if (LOG_POPUPS) {
    			Log.d("IDMOBILE", "PopupManager.shouldPopupAtStart: LOAD, false because starting, not loading");
    		}
            return false;
        case Popup.UNIT_START:
        	if (LOG_POPUPS) {
    			Log.d("IDMOBILE", "PopupManager.shouldPopupAtStart: START, count=" + count + " popup.getCount()=" + popup.getCount() + " modulo=" + (float)(count + countOffset) % popup.getCount());
    		}
            return (float)(count + countOffset) % popup.getCount() == 0;
        case Popup.UNIT_FORALL: {
    		// Compares the start counter with the allowance. With count 3, starts 1 and 2 fire and
    		// every later start does not.
    		long popupCount = getPopupCount(popup.getUnit());
        	if (popupCount < popup.getCount()){
        		if (LOG_POPUPS) {
        			Log.d("IDMOBILE", "PopupManager.shouldPopupAtStart: FORALL, true because popupCount not reached");
        		}
        		return true;
        	} else {
        		if (LOG_POPUPS) {
        			Log.d("IDMOBILE", "PopupManager.shouldPopupAtStart: FORALL, false because popupCount reached");
        		}
        		return false;
        	}
        }
        case Popup.UNIT_DAY: {
        	long popupInterval = (long) (1000f * 3600f * 24f * popup.getCount());
        	if (LOG_POPUPS) {
        		Log.d("IDMOBILE", "PopupManager.shouldPopupAtStart: DAY, popupInterval=" + popupInterval + " delay=" + delay);
        	}
        	if (delay > popupInterval) {
        		if (LOG_POPUPS) {
        			Log.d("IDMOBILE", "PopupManager.shouldPopupAtStart: DAY, returns true");
        		}
        		return true;
        	} else {
        		if (LOG_POPUPS) {
        			Log.d("IDMOBILE", "PopupManager.shouldPopupAtStart: DAY, returns false");
        		}
        		return false;
        	}
        }
        case Popup.UNIT_WEEK: {
    		long popupInterval = (long) (1000f * 3600f * 24f * 7f * popup.getCount());
        	if (LOG_POPUPS) {
        		Log.d("IDMOBILE", "PopupManager.shouldPopupAtStart: WEEK, popupInterval=" + popupInterval + " delay=" + delay);
        	}
        	if (delay > popupInterval) {
        		if (LOG_POPUPS) {
        			Log.d("IDMOBILE", "PopupManager.shouldPopupAtStart: WEEK, returns true");
        		}
        		return true;
        	} else {
        		if (LOG_POPUPS) {
        			Log.d("IDMOBILE", "PopupManager.shouldPopupAtStart: WEEK, returns false");
        		}
        		return false;
        	}
        }
        case Popup.UNIT_MONTH: {
    		long popupInterval = (long) (1000f * 3600f * 24f * 30f * popup.getCount());
        	if (LOG_POPUPS) {
        		Log.d("IDMOBILE", "PopupManager.shouldPopupAtStart: MONTH, popupInterval=" + popupInterval + " delay=" + delay);
        	}
        	if (delay > popupInterval) {
        		if (LOG_POPUPS) {
        			Log.d("IDMOBILE", "PopupManager.shouldPopupAtStart: MONTH, returns true");
        		}
        		return true;
        	} else {
        		if (LOG_POPUPS) {
        			Log.d("IDMOBILE", "PopupManager.shouldPopupAtStart: MONTH, returns false");
        		}
        		return false;
        	}
        }
        default:
            throw new IllegalStateException("cannot determine if shouldPopupAtStart");
		}
	}

	/**
	 * Picks between two popups of different types. Stores other than GOOGLE_STORE always pick the
	 * interstitial. Throws if neither popup has the chosen type.
	 */
	private Popup getPriorityOnDateAndType(Popup first, Popup second) {
		//prendre l'interstitiel le moins récemment vu
		long lastInterstitialTime = getLastPopupTime(Popup.POPUP_TYPE_INTERSTITIAL);
		//prendre le moreapps le moins récemment vu
		long lastMoreappsTime = getLastPopupTime(Popup.POPUP_TYPE_MOREAPPS);
		
		//valeur par défaut : interstitiel
		int priorityType = Popup.POPUP_TYPE_INTERSTITIAL;
		String debugString = "interstitial";
		// Math.random() * 3 truncates to 0, 1 or 2, so moreapps is drawn one time in three. The
		// date checks below can still override that draw.
		if (store == AppUtil.GOOGLE_STORE) {
			//on tire au hasard une fois sur 3
			int rnd = (int)(Math.random() * 3);
			if (rnd == 0) {
				priorityType = Popup.POPUP_TYPE_MOREAPPS;
				debugString = "moreapps";
			}
			if (LOG_POPUPS) {
				Log.d("IDMOBILE", "PopupManager.getPriorityOnDateAndType: priorityType=" + priorityType + " ("+debugString+") lastInterstitialTime=" + lastInterstitialTime + " lastMoreappsTime=" + lastMoreappsTime);
			}
			// A moreapps that has never been shown always wins. Moreapps also wins when the
			// interstitial was shown more recently than it.
			if (lastMoreappsTime == 0) {
				priorityType = Popup.POPUP_TYPE_MOREAPPS;
				if (LOG_POPUPS) {
					Log.d("IDMOBILE", "PopupManager.getPriorityOnDateAndType: lastMoreappsTime==0 => priorityType=Popup.POPUP_TYPE_MOREAPPS");
				}
			} else if (lastInterstitialTime > 0 && lastInterstitialTime > lastMoreappsTime) {
				priorityType = Popup.POPUP_TYPE_MOREAPPS;
				if (LOG_POPUPS) {
					Log.d("IDMOBILE", "PopupManager.getPriorityOnDateAndType: lastInterstitialTime>lastMoreappsTime => priorityType=Popup.POPUP_TYPE_MOREAPPS");
				}
			}
		}
		if (first.getType() == priorityType) {
			return first;
		} else if (second.getType() == priorityType) {
			return second;
		} else {
			throw new IllegalStateException("popups have no priority");
		}
	}
	
	/**
	 * Folds candidates pairwise. A null side returns the other side. Two popups of the same type
	 * throw. When the first is UNIT_FORALL and the second is not, the first is kept.
	 */
	private Popup getPriority(Popup first, Popup second) {
		if (first == null) {
			return second;
		} else if (second == null) {
			return first;
		} else if (first.getType() != second.getType()) {
			if (first.getUnit() == Popup.UNIT_FORALL) {//stock
				if (second.getUnit() == Popup.UNIT_FORALL) { //stock
					//si c'est le même, on prend le moins récemment vu
					return getPriorityOnDateAndType(first, second);
				}
			} else {
				return getPriorityOnDateAndType(first, second);
			}
		} else {
			throw new IllegalStateException("popups are same type");
		}
		return first;
	}

    /**
     * Returns null when nothing qualifies and the single candidate when only one does. Otherwise
     * candidates are folded through getPriority(), starting from null.
     */
    private Popup getStartPopup(int count) {
        // Determines which popups are supposed to pop
        List<Popup> shouldPopup = new ArrayList<Popup>();
        Set<Integer> keys = popups.keySet();
        if (LOG_POPUPS) {
			Log.d("IDMOBILE", "PopupManager.getStartPopup: keys=" + keys);
		}
        for (Integer key : keys) {
            Popup popup = popups.get(key);
            if (LOG_POPUPS) {
				Log.d("IDMOBILE", "PopupManager.getStartPopup: popup=" + popup);
			}
            if (popup != null && shouldPopupAtStart(popup, count)) {
                shouldPopup.add(popup);
            }
        }

        Popup popupToTrigger = null;
        if (shouldPopup.size() == 1) {
        	popupToTrigger = shouldPopup.get(0);
        } else {
        	for (int i = 0; i < shouldPopup.size(); i++) {
				popupToTrigger = getPriority(popupToTrigger, shouldPopup.get(i));
			}
        }
        
    	if (LOG_POPUPS) {
			Log.d("IDMOBILE", "PopupManager.getStartPopup: popupToTrigger=" + popupToTrigger);
		}
		return popupToTrigger;
    }
    
    private Popup getLoadPopup(int count) {
        // Determines which popups are supposed to pop
    	List<Popup> shouldPopup = new ArrayList<Popup>();
        Set<Integer> keys = popups.keySet();
        for (Integer key : keys) {
            Popup popup = popups.get(key);
            if (popup != null && shouldPopupAtLoad(popup, count)) {
                shouldPopup.add(popup);
            }
        }
        
        Popup popupToTrigger = null;
        if (shouldPopup.size() == 1) {
        	popupToTrigger = shouldPopup.get(0);
        } else {
        	for (int i = 0; i < shouldPopup.size(); i++) {
				popupToTrigger = getPriority(popupToTrigger, shouldPopup.get(i));
			}      	
        }
        
    	if (LOG_POPUPS) {
			Log.d("IDMOBILE", "PopupManager.getLoadPopup: popupToTrigger=" + popupToTrigger);
		}
		return popupToTrigger;
    }
    
	private boolean loadInterstitial() {
		if (LOG_POPUPS) {
			Log.i("IDMOBILE", "PopupManager.loadInterstitial: aborted=" + aborted + " loadInterstitialRunnable=" + loadInterstitialRunnable);
		}
		if (loadInterstitialRunnable == null) {
			Log.e("IDMOBILE", "PopupManager.loadInterstitial: cannot load interstitial cause setLoadInterstitial(Runnable) was not called");  
		} else {
			if (!aborted) {
				if (LOG_POPUPS) {
					Log.i("IDMOBILE", "PopupManager.loadInterstitial: running loadInterstitialRunnable");
				}
				loadInterstitialRunnable.run();
				return true;
			}
		}
		return false;
	}

    /**
	 * Defines the way you load an interstitial
	 * @param loadInterstitialRunnable
	 */
	public void setLoadInterstitial(Runnable loadInterstitialRunnable) {
		this.loadInterstitialRunnable = loadInterstitialRunnable;
	}
	
	/**
	 * isInterstitialLoaded stays true for the rest of this instance. A show happens only if
	 * showPopup() set a trigger time while the interstitial was still loading.
	 */
	public void onInterstitialLoaded() {
		if (LOG_POPUPS) {
			Log.i("IDMOBILE", "PopupManager.onInterstitialLoaded: aborted=" + aborted + " isShowing=" + isShowing + " interstitalTriggerTime=" + interstitalTriggerTime);
		}
		isInterstitialLoaded = true;
		
		if (!aborted && interstitalTriggerTime > 0 && popups != null) {
			final Popup popup = popups.get(Popup.POPUP_TYPE_INTERSTITIAL);
			if (LOG_POPUPS) {
				Log.v("IDMOBILE", "PopupManager.onInterstitialLoaded: popup=" + popup);
			}
			if (popup != null) {//interstitiels actifs
				isShowing = true;
				//start time to show the popup
				int delay = (int)(interstitalTriggerTime - System.currentTimeMillis());
				// Reset before posting, so a second load callback does not schedule another show.
				interstitalTriggerTime = -1;
				//the temporisation has elapsed, shows the interstitial
				if (delay < 0) {
					delay = 0;
				}
				if (LOG_POPUPS) {
					Log.v("IDMOBILE", "PopupManager.onInterstitialLoaded: delay=" + delay);
				}
				// new Handler() binds to the calling thread's Looper, so this callback must run on
				// a thread that has one.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (LOG_POPUPS) {
							Log.v("IDMOBILE", "PopupManager.onInterstitialLoaded.postDelayed.run: aborted=" + aborted);
						}
						if (!aborted) {
							Analytics.getInstance(context).onEvent("show-interstitial");
							showInterstitial();
							// updates the last popup time so it is calculated for the next popup
							updateLastPopupTime(popup.getType());
							isShowing = false;
						}
					}
				}, delay);
			}
		}
	}
    
    /**
     * Does nothing while aborted or while another popup is showing. isShowing stays true until the
     * posted show runs or the moreapps load fails.
     */
    private void showPopup(final Popup popup) {
    	if (LOG_POPUPS) {
			Log.i("IDMOBILE", "PopupManager.showPopup: aborted=" + aborted + " isShowing=" + isShowing);
		}
    	
		if (!aborted && !isShowing) {
			isShowing = true;
			switch (popup.getType()) {
			case Popup.POPUP_TYPE_MOREAPPS:
				if (LOG_POPUPS) {
					Log.v("IDMOBILE", "PopupManager.showPopup: POPUP_TYPE_MOREAPPS, moreappsPopupViewed=" + moreappsPopupViewed);
				}
				if (moreappsManager == null) {
					if (LOG_POPUPS) {
						Log.w("IDMOBILE", "PopupManager.showPopup: MoreappsManager is null, should not be on Google Play Store");        
					}
				} else {
					// if the user already says no to moreapps, we should not show again.
					if (moreappsPopupViewed) {
						// Moreapps is shown at most once per manager instance, whichever path
						// showed it first.
						Log.w("IDMOBILE", "PopupManager.showPopup: not showing moreapps cause already viewed");
						isShowing = false;
					} else {
						if (LOG_POPUPS) {
							Log.v("IDMOBILE", "PopupManager.showPopup: load");
						}
						Analytics.getInstance(context).onEvent("popup-moreapps");
						moreappsManager.load(language, new TaskListener() {
	
							@SuppressWarnings("deprecation")
							@Override
							public void onSucceed(Object result) {
								if (LOG_POPUPS) {
									Log.i("IDMOBILE", "PopupManager.showPopup.load.onSucceed: aborted=" + aborted + " result=" + result + " moreappsManager.isReady()=" + moreappsManager.isReady());                        
								}
								if (!aborted && moreappsManager.isReady()) {
									// Shown 100 ms later on the caller's Looper. Both flags are
									// checked again at that point because either may have changed
									// in the meantime.
									new Handler().postDelayed(new Runnable() {
										
										@Override
										public void run() {
											if (LOG_POPUPS) {
												Log.v("IDMOBILE", "PopupManager.showPopup.postDelayed.run: aborted=" + aborted);
											}
											if (!aborted && !moreappsPopupViewed) {
												Analytics.getInstance(context).onEvent("show-moreapps");
												moreappsManager.showMoreapps();
												moreappsPopupViewed = true;
												updateLastPopupTime(popup.getType());
											}
											isShowing = false;
										}
									}, 100);
								} else {
									Log.w("IDMOBILE", "PopupManager.showPopup.load.onSucceed: not showing Moreapps cause aborted or not ready");        
									isShowing = false;
								}
							}

							@Override
							public void onFailed(Object cause) {
								isShowing = false;
							}
						});
					}
				}
				break;
			case Popup.POPUP_TYPE_INTERSTITIAL:
				if (LOG_POPUPS) {
					Log.v("IDMOBILE", "PopupManager.showPopup: POPUP_TYPE_INTERSTITIAL, isInterstitialLoaded=" + isInterstitialLoaded);
				}
				if (LOG_POPUPS) {
					Log.v("IDMOBILE", "PopupManager.showPopup: isInterstitialLoaded=" + isInterstitialLoaded);
				}
				Analytics.getInstance(context).onEvent("popup-interstitial");
				// If the interstitial is already loaded it is shown right away. Otherwise loading
				// is requested and the trigger time is recorded so onInterstitialLoaded() shows it
				// later.
				if (isInterstitialLoaded) {
					new Handler().post(new Runnable() {
						
						@SuppressWarnings("deprecation")
						@Override
						public void run() {
							if (LOG_POPUPS) {
								Log.v("IDMOBILE", "PopupManager.showPopup.post.run: aborted=" + aborted);
							}
							if (!aborted) {
								showInterstitial();
								// updates the last popup time so it is calculated for the next popup
								updateLastPopupTime(popup.getType());
								isShowing = false;
							}
						}
					});
				} else {
					// the interstitial will be shown by onInterstitialLoaded()
					new Handler().post(new Runnable() {
						
						@Override
						public void run() {
							if (LOG_POPUPS) {
								Log.v("IDMOBILE", "PopupManager.showPopup.post.run: aborted=" + aborted);
							}
							if (!aborted) {
								loadInterstitial();
							}
						}
					});

					interstitalTriggerTime = System.currentTimeMillis() + popup.getTemporisation() * 1000L;
				}
				break;
			default:
			    throw new IllegalArgumentException("showPopup: popup type is unknown " + popup.getType());
			}
		}
	}

}
