/*
 * Stand-in for GooglePlayServicesRepairableException of Google Play services
 * (play-services-base). The stand-ins never throw it.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
