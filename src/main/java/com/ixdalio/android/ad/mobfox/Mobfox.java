/*
 * Static helpers for MobFox banner requests: measuring the display, looking up the advertising ID
 * in the background, and building the request URL. retreiveGoogleAdvertisingId starts at most one
 * lookup and stores its result in GOOGLE_ADVERTISING_ID. getBannerRequest reads that field while
 * building the query, so a request built before the lookup ends, or after it fails, leaves out the
 * advertising ID parameter. The banner view calls getBannerRequest from its background task.
 */
package com.ixdalio.android.ad.mobfox;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.Log;
import android.view.Display;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.NetworkUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Locale;

public class Mobfox {

    /**
     * Base endpoint; getBannerRequest appends the whole query string to it.
     */
    public final static String REQUEST_URL = "https://my.mobfox.com/request.php";

    /**
     * CPM Floor for "real" requests
     */
    public final static String CPM_FLOOR = "0.10";

    /**
     * Global boolean telling if we already tried to get the google advertising id or not
     */
    public static volatile boolean ADVERTISING_ID_CHECKED = false;

    /**
     * Global string holding the Google Advertising ID returned by Google Play Services
     */
    public static volatile String GOOGLE_ADVERTISING_ID = null;

    /**
     * Get the display dimensions using reflexion, so it works for API < 14
     * @param activity The activity on which the view will be shown
     * @return The dimensions ([0] = width, [1] = height)
     */
    public static int[] getMaxDimensions(Activity activity) {
        // The Display belongs to the activity's window manager, so the activity must already be
        // attached to a window.
        Display display = activity.getWindowManager().getDefaultDisplay();

        int realWidth = 0;
        int realHeight = 0;

        // On API 14 and above the raw size methods are looked up by name, so a device lacking them
        // fails at run time into the catch below instead of failing to link.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            //new pleasant way to get real metrics
            try {
                Method getRawHeightMethod = Display.class.getMethod("getRawHeight");
                Method getRawWidthMethod = Display.class.getMethod("getRawWidth");

                // invoke returns a boxed Integer, which the cast unboxes.
                realWidth = (Integer) getRawWidthMethod.invoke(display);
                realHeight = (Integer) getRawHeightMethod.invoke(display);
            } catch (Exception e) {
                // Any failure, a missing method or an exception from the call, falls back to the
                // same getWidth/getHeight values used below API 14.
                realWidth = display.getWidth();
                realHeight = display.getHeight();
                if (AdFactory.LOG) {
                    Log.e("Display Info", "Couldn't use reflection to get the real display metrics.");
                }
            }

        } else {
            //This should be close, as lower API devices should not have window navigation bars
            realWidth = display.getWidth();
            realHeight = display.getHeight();
        }
        // Width comes first, then height, for example {1080, 1920} for a portrait screen of that
        // size.
        return new int[] { realWidth, realHeight };
    }

    /**
     * Synchronized, with the flag set before the thread starts, so repeated or concurrent calls
     * launch just one lookup. Because the flag is never reset, a failed lookup leaves
     * GOOGLE_ADVERTISING_ID null for good.
     */
    public static synchronized void retreiveGoogleAdvertisingId(final Context context) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "Mobfox.retreiveGoogleAdvertisingId: ADVERTISING_ID_CHECKED=" + ADVERTISING_ID_CHECKED);
        }

        if (!ADVERTISING_ID_CHECKED) {
            ADVERTISING_ID_CHECKED = true;
            // Runs on its own thread because getAdvertisingIdInfo blocks while it waits on Google
            // Play Services and may not be called on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Written here and read by getBannerRequest on another thread; the field is
                    // volatile so that read sees the write.
                    GOOGLE_ADVERTISING_ID = getGoogleAdvertisingId(context);
                }
            }).start();
        }
    }

    /**
     * Returns the ID, or null when AdvertisingIdClient is not on the classpath, any reflective
     * step throws, or the user has limited ad tracking. All access goes through reflection, so the
     * code compiles without the Play Services classes.
     */
    public static String getGoogleAdvertisingId(Context context) {
        String googleAdvertisingID = null;

        try {
            try {
                Class<?> advertisingIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                Method getAdvertisingIdInfoMethod = advertisingIdClientClass.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
                // The method is static, hence the null receiver; this call blocks until an answer
                // arrives.
                Object advertisingIdInfo = getAdvertisingIdInfoMethod.invoke(null, context);

                // Get google advertising ID
                Method getIdMethod = advertisingIdInfo.getClass().getDeclaredMethod("getId");
                googleAdvertisingID = (String) getIdMethod.invoke(advertisingIdInfo);
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "Mobfox.getGoogleAdvertisingId: GOOGLE_ADVERTISING_ID=" + googleAdvertisingID);
                }

                // Check if user asks to not track
                Method isLimitAdTrackingEnabledMethod = advertisingIdInfo.getClass().getDeclaredMethod("isLimitAdTrackingEnabled");
                boolean isLimitAdTrackingEnabled = (Boolean) isLimitAdTrackingEnabledMethod.invoke(advertisingIdInfo);
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "Mobfox.getGoogleAdvertisingId: isLimitAdTrackingEnabled=" + isLimitAdTrackingEnabled);
                }

                // Users who limit ad tracking get null, so getBannerRequest sends no o_andadvid
                // for them.
                if (isLimitAdTrackingEnabled) {
                    googleAdvertisingID = null;
                }
            } catch (ClassNotFoundException e) {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "Mobfox.getGoogleAdvertisingId: ClassNotFoundException using reflection", e);
                }
            } catch (NoSuchMethodException e) {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "Mobfox.getGoogleAdvertisingId: NoSuchMethodException using reflection", e);
                }
            } catch (IllegalAccessException e) {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "Mobfox.getGoogleAdvertisingId: IllegalAccessException using reflection", e);
                }
            } catch (IllegalArgumentException e) {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "Mobfox.getGoogleAdvertisingId: IllegalArgumentException using reflection", e);
                }
            } catch (InvocationTargetException e) {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "Mobfox.getGoogleAdvertisingId: InvocationTargetException using reflection", e);
                }
            }
        } catch (Exception e) {
            // The outer catch takes any other Exception, such as a runtime exception or a failed
            // cast, so no Exception reaches the caller and the result is just null.
            if (AdFactory.LOG) {
                Log.e("IDMOBILE", "Mobfox.getGoogleAdvertisingId: Exception using AdvertisingIdClient", e);
            }
        }

        return googleAdvertisingID;
    }

    /**
     * Builds a GET URL for a single banner of the given size. userAgent is the only value passed
     * through URLEncoder; the others are appended as they are. For width 320 and height 50 the
     * query holds adspace_width=320&adspace_height=50.
     */
    public static String getBannerRequest(Context context, String publisherId, Location location, String userAgent, int width, int height) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "Mobfox.getBannerRequest: publisherId=" + publisherId);
        }

        // The external address goes into the i parameter.
        String ip = NetworkUtil.getExternalIp();
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "Mobfox.getBannerRequest: local=" + NetworkUtil.getLocalIpAddress() +
                    " extern=" + ip);
        }
        String androidId = AppUtil.getAndroidId(context);
        // Both IDs are always sent, as o_androidid and o_androidimei, whether or not the
        // advertising ID is known.
        String androidDeviceId = AppUtil.getAndroidDeviceIdFromAndroidId(context);
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "Mobfox.getBannerRequest: ip=" + ip + " androidId=" + androidId
                    + " androidDeviceId=" + androidDeviceId);
        }

        StringBuilder requestBuilder = new StringBuilder(REQUEST_URL);
        requestBuilder.append("?rt=api");
        requestBuilder.append("&r_type=banner");
        requestBuilder.append("&i=").append(ip);
        requestBuilder.append("&s=").append(publisherId);
        requestBuilder.append("&u=").append(URLEncoder.encode(userAgent));
        requestBuilder.append("&adspace_width=").append(width);
        requestBuilder.append("&adspace_height=").append(height);
        requestBuilder.append("&adspace_strict=0");

        // A build-wide flag picks m=test or m=live for every request.
        if (AdFactory.TEST_ADS) {
            requestBuilder.append("&m=test");
        } else {
            requestBuilder.append("&m=live");
        }
        // Null until the background lookup finishes, and also after a failure or a tracking
        // opt-out; the parameter is then left out instead of being sent empty.
        if (GOOGLE_ADVERTISING_ID != null) {
            requestBuilder.append("&o_andadvid=").append(GOOGLE_ADVERTISING_ID);
        }
        requestBuilder.append("&o_androidid=").append(androidId);
        requestBuilder.append("&o_androidimei=").append(androidDeviceId);

        // Without a location, no longitude or latitude parameters are sent.
        if (location != null) {
            // Rounded to two decimals, roughly 1 km of latitude, with a dot whatever the locale:
            // 6.1466 becomes "6.15".
            requestBuilder.append("&longitude=").append(String.format(Locale.US, "%.2f", location.getLongitude()));
            requestBuilder.append("&latitude=").append(String.format(Locale.US, "%.2f", location.getLatitude()));
        }

        requestBuilder.append("&demo_keywords=weather,meteo");
        requestBuilder.append("&c_mraid=0");
        // Sends CPM_FLOOR, 0.10, as the price floor.
        requestBuilder.append("&r_floor=").append(CPM_FLOOR);
        requestBuilder.append("&allow_mr=0");

        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "Mobfox.getBannerRequest: request=" + requestBuilder);
        }

        return requestBuilder.toString();
    }

}
