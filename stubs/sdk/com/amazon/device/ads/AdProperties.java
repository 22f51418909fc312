/*
 * Stand-in for AdProperties of the Amazon Mobile Ads SDK: the properties of a loaded ad, of which
 * a stand-in ad has none.
 */
package com.amazon.device.ads;

public class AdProperties {
}
