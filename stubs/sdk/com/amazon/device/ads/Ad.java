/*
 * Stand-in for Ad of the Amazon Mobile Ads SDK, which no registry here serves.
 */
package com.amazon.device.ads;

public interface Ad {
}
