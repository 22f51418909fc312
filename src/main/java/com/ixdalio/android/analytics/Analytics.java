/*
 * Wraps Google Analytics for an app as a lazily created singleton that sends screen views, session
 * starts and events. The tracking ID, store and log level live in static fields that should be set
 * before `getInstance` and any tracking call. Each send goes through `getTracker`, which builds
 * one tracker from the tracking ID on first use and keeps it. If the ID is missing, the calls log
 * an error and send nothing.
 */
package com.ixdalio.android.analytics;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixdalio.android.util.AppUtil;

public class Analytics {
    
    public static enum AnalyticsNetwork {
        FLURRY,
        GOOGLE,
        IDMOBILE
    }
    
    /**
     * Turned on by `setLogLevel` for levels below 3; it gates only the local `Log.i` traces.
     */
    public static boolean LOG = false;
    
    private static String googleAnalyticsTrackingID = null;
    private static Integer store = null;

    private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
    
    /**
     * Passed to the Google Analytics logger only when the singleton is first created, so changing
     * it later affects `LOG` but not that logger.
     */
    private static int logLevel = 3;
    
    private static Analytics instance = null;
    private Context context = null;
    
    private Tracker tracker = null;

    private Analytics() {
    }
    
    /**
     * The first caller's context is kept and the instance is built once; contexts passed on later
     * calls are ignored.
     */
    public static Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
            instance.context = context;
            GoogleAnalytics.getInstance(context).getLogger().setLogLevel(logLevel);
        }
        return instance;
    }
    
    /**
     * Only GOOGLE IDs are stored; IDs for other networks and null or empty IDs are dropped
     * silently.
     */
    public static void addId(AnalyticsNetwork network, String id) {
        if (network == AnalyticsNetwork.GOOGLE && id != null && !"".equals(id)) {
            googleAnalyticsTrackingID = id;
        }
    }
    
    public static String getId() {
        return googleAnalyticsTrackingID;
    }	
    
	public static void setAppStore(int store) {
		Analytics.store = store;
	}
	
	public static void setLogLevel(int logLevel) {
		Analytics.logLevel = logLevel;
        // Local logging is enabled for levels more verbose than 3
        LOG = logLevel < 3;	    
	}
	
	public void onPageView(String screenName) {
	    if (LOG) {
	        Log.i("IDMOBILE", "Analytics.onPageView: " + screenName);
	    }
	    if (googleAnalyticsTrackingID == null) {
	        Log.e("IDMOBILE", "Analytics.onPageView: setGoogleAnalyticsTrackingID must be called before onPageView");
		} else {
		    getTracker().setScreenName(screenName);
		    getTracker().send(new HitBuilders.ScreenViewBuilder().build());		    
		    // Clears the screen name so that later hits, such as events, are not tagged with this
		    // screen.
		    getTracker().setScreenName(null);
		}
	}
	
	public void onStartSession() {
	    onStartSession("home");
	}
	
	public void onStartSession(Uri uri) {
	    // Sessions opened from a URI are reported under the fixed screen name "start".
	    onStartSession("start", uri);
	}
	
	public void onStartSession(String screenName) {
	    onStartSession(screenName, null);
	}
	
	public void onStartSession(String screenName, Uri uri) {
		if (LOG) {
			Log.i("IDMOBILE", "Analytics.onStartSession: "  + screenName);
		}
		if (googleAnalyticsTrackingID == null) {
			Log.e("IDMOBILE", "Analytics.onStartSession: setGoogleAnalyticsTrackingID must be called before onStartSession");
		} else {
			getTracker().setScreenName(screenName);
	        HitBuilders.ScreenViewBuilder builder;
	        if (uri == null) {
	            builder = new HitBuilders.ScreenViewBuilder();
	        } else {
	            builder = getReferrerBuilderFromUri(uri);
	        }
	        // `setNewSession` makes this screen-view hit start a new session.
	        getTracker().send(builder.setNewSession().build());
			getTracker().setScreenName(null);
		}
	}

	public void onEndSession() {
		if (LOG) {
			Log.i("IDMOBILE", "Analytics.onEndSession");
		}
	}

	public void onEvent(String event) {
		onEvent(event, null);
	}

	public void onEvent(String event, String label) {
		onEvent(event, label, null);
	}
	
	public void onEvent(String event, String label, Integer value) {
	    // A missing store only logs an error; execution continues and the null store is still
	    // passed on.
	    if (store == null) {
	        Log.e("IDMOBILE", "Analytics.onEvent: setAppStore must be called before onEvent");
	    }
        if (googleAnalyticsTrackingID == null) {
            Log.e("IDMOBILE", "Analytics.onEvent: setGoogleAnalyticsTrackingID must be called before onEvent");
        } else {
            final String category = AppUtil.getStoreName(store);
            if (LOG) {
                Log.i("IDMOBILE", "Analytics.onEvent: category=" + category);
            }
            sendGoogleAnalyticsEvent(category, event, label, value);
        }
	}
	
	private void sendGoogleAnalyticsEvent(String category, String action, String label, Integer value) {
		if (LOG) {
			Log.i("IDMOBILE", "Analytics.sendGoogleAnalyticsEvent: " + category + "/" + action + "/" + label + "/" + value);
		}		
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(category).setAction(action);
        // An empty label is treated the same as no label.
        if (label != null && !label.equals("")) {
            builder.setLabel(label);
        }
        if (value != null) {
            builder.setValue(value.intValue());
        }
	    getTracker().send(builder.build());
	}
	
    private Tracker getTracker() {
        if (tracker == null) {
            // Uses the tracking ID current at first use; later `addId` calls do not replace the
            // cached tracker.
            tracker = GoogleAnalytics.getInstance(context).newTracker(googleAnalyticsTrackingID);
            tracker.enableAdvertisingIdCollection(true);
        }
        return tracker;
    }
	
    // Uses campaign parameters from the URI if present, otherwise treats its authority as a referral source
    private HitBuilders.ScreenViewBuilder getReferrerBuilderFromUri(Uri uri) {
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        if (uri != null) {
            if (uri.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null) {
                builder.setCampaignParamsFromUrl(uri.toString());
            } else {
                final String referrer = uri.getAuthority();
                if (referrer != null) {
                    // Sets the Measurement Protocol campaign medium and source directly. For
                    // example, a URI without `utm_source` whose authority is `m.host` is sent with
                    // medium "referral" and source "m.host".
                    builder.set("&cm", "referral");
                    builder.set("&cs", referrer);
                }
            }
        }
        return builder;
    }
    
    /**
     * Has the same effect as the static `setAppStore`, writing the shared static field.
     */
    public void setStore(int store) {
        Analytics.store = store;
    }

}
