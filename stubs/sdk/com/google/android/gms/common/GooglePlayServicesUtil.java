/*
 * Stand-in for GooglePlayServicesUtil of Google Play services (play-services-base), which no
 * registry here serves. There are no Play services behind the stand-ins, and it says so.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
