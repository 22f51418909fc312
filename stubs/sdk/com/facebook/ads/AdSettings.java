/*
 * Stand-in for AdSettings of the Facebook Audience Network SDK, which no registry here serves.
 */
package com.facebook.ads;

public class AdSettings {

    public static void addTestDevice(String deviceIdHash) {
    }
}
