/*
 * Obtains an advertising id once per process and caches it, together with the limit-ad-tracking
 * flag, in static fields. check blocks while asking Google Play services for the id. If any caught
 * exception occurs, it instead derives a UUID-formatted id from the MD5 of the Android id.
 * checkAsync runs check on an AsyncTask and reports to a listener on the main thread, or reports
 * at once when the id is already known. Until a check completes, the getters return a null id and
 * tracking as limited.
 */
package com.ixdalio.android.ad;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.MdUtil;

import java.io.IOException;
import java.util.UUID;

/**
 * Manage getting an advertisement id to be used by ad networks.<br/>
 * When the Google advertisement id is not available, an id derived from the md5 of the Android Id is used.
 *
 */
public class AdvertisementIdService {

    /**
     * Volatile and written last in check, so a thread that reads true also sees the id fields
     * written before it.
     */
    public static volatile boolean ADVERTISING_ID_CHECKED = false;
    public static boolean ADVERTISING_ID_SUCCEED = false;
    private static String ADVERTISING_ID = null;
    /**
     * Starts true and stays true when the derived id is used; only a successful Google Play
     * services lookup changes it.
     */
    private static boolean IS_LIMIT_AD_TRACKING_ENABLED = true;

    /**
     * Simple listener for the advertisement id service
     */
    public interface OnAdvertisementIdListener {

        /**
         * fromDeviceNotMd5 is true when the id came from Google Play services and false for the
         * MD5-derived id.
         */
        public void onAdvertisementIdSet(String advertisingId, boolean isLimitAdTrackingEnabled, boolean fromDeviceNotMd5);
    }

    /**
     * Silently check and get the advertisement id
     * @param context
     */
    public static void check(Context context) {
        // Once a check has finished, later calls return immediately.
        if (!ADVERTISING_ID_CHECKED) {
            AdvertisingIdClient.Info adInfo = null;
            try {
                // This call blocks, and Google Play services throws IllegalStateException when it
                // is made on the main thread. That exception is caught below like the others,
                // leading to the derived id.
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            } catch (GooglePlayServicesNotAvailableException e) {
                if (AdFactory.LOG) {
                    Log.e(AdFactory.TAG, "AdvertisementIdService.new.doInBackground: GooglePlayServicesNotAvailableException", e);
                }
            } catch (GooglePlayServicesRepairableException e) {
                if (AdFactory.LOG) {
                    Log.e(AdFactory.TAG, "AdvertisementIdService.new.doInBackground: GooglePlayServicesRepairableException", e);
                }
            } catch (IOException e) {
                if (AdFactory.LOG) {
                    Log.e(AdFactory.TAG, "AdvertisementIdService.new.doInBackground: IOException", e);
                }
            } catch (IllegalStateException e) {
                if (AdFactory.LOG) {
                    Log.e(AdFactory.TAG, "AdvertisementIdService.new.doInBackground: IllegalStateException", e);
                }
            }
            ADVERTISING_ID_SUCCEED = adInfo != null;
            if (adInfo == null) {
                String deviceId = AppUtil.getAndroidId(context);
                String md5 = MdUtil.md5(deviceId);
                // Inserts dashes after the 8th, 12th, 16th and 20th hex digits. Example:
                // 0123456789abcdef0123456789abcdef becomes 01234567-89ab-cdef-0123-456789abcdef.
                // If the pattern does not match, no dashes are added and UUID.fromString throws
                // IllegalArgumentException.
                String uuidStr = md5.replaceFirst("([0-9a-fA-F]{8})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]+)", "$1-$2-$3-$4-$5");
                UUID uuid = UUID.fromString(uuidStr);
                // The round trip through UUID normalizes the text, for example to lower-case hex.
                ADVERTISING_ID = uuid.toString();
            } else {
                ADVERTISING_ID = adInfo.getId();
                IS_LIMIT_AD_TRACKING_ENABLED = adInfo.isLimitAdTrackingEnabled();
            }
            ADVERTISING_ID_CHECKED = true;
            if (AdFactory.LOG) {
                Log.i(AdFactory.TAG, "AdvertisementIdService.new.onPostExecute: ADVERTISING_ID_SUCCEED="+ADVERTISING_ID_SUCCEED+" ADVERTISING_ID="+ADVERTISING_ID+" IS_LIMIT_AD_TRACKING_ENABLED="+IS_LIMIT_AD_TRACKING_ENABLED);
            }
        }
    }

    /**
     * Check and get the advertisement id in the background
     * @param context context
     * @param listener listener to communicate results (optional) 
     */
    public static void checkAsync(final Context context, final OnAdvertisementIdListener listener) {
        // When the id is already known, the listener is called synchronously on the caller's
        // thread.
        if (ADVERTISING_ID_CHECKED) {
            if (listener != null) {
                listener.onAdvertisementIdSet(ADVERTISING_ID, IS_LIMIT_AD_TRACKING_ENABLED, ADVERTISING_ID_SUCCEED);
            }
            return;
        }

        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                // Runs on a background thread. publishProgress then hands control to
                // onProgressUpdate on the main thread, where the listener is called.
                check(context);
                publishProgress();
                return null;
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                if (listener != null) {
                    listener.onAdvertisementIdSet(ADVERTISING_ID, IS_LIMIT_AD_TRACKING_ENABLED, ADVERTISING_ID_SUCCEED);
                }

            }
        };
        task.execute();
    }

    public static boolean isGoogleAdvertisementId() {
        return ADVERTISING_ID_SUCCEED;
    }

    public static boolean isIdChecked() {
        return ADVERTISING_ID_CHECKED;
    }

    public static String getAdvertisingId() {
        return ADVERTISING_ID;
    }

    public static boolean isLimitAdTrackingEnabled() {
        return IS_LIMIT_AD_TRACKING_ENABLED;
    }

}
