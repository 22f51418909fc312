/*
 * Stand-in for Logger of the Google Analytics v4 SDK (play-services-analytics): it only holds the
 * level it is given.
 */
package com.google.android.gms.analytics;

public class Logger {

    private int logLevel;

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }
}
