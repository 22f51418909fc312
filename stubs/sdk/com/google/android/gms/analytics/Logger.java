/*
 * Stand-in for Logger of the Google Analytics v4 SDK (play-services-analytics): nothing is logged.
 */
package com.google.android.gms.analytics;

public class Logger {

    public void setLogLevel(int logLevel) {
    }
}
