/*
 * Stand-in for AdSettings of the Facebook Audience Network SDK, which no registry here serves.
 */
package com.facebook.ads;

public class AdSettings {

    /**
     * Set only by tests: every Facebook ad then answers no fill.
     */
    public static boolean NO_FILL = false;

    public static void addTestDevice(String deviceIdHash) {
    }
}
