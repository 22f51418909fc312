/*
 * Stand-in for GooglePlayServicesNotAvailableException of Google Play services
 * (play-services-base).
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available, code " + errorCode);
    }
}
