/*
 * Maps the size names "BANNER", "FULL_BANNER" and "LEADERBOARD" to fixed Amazon banner sizes,
 * matching case-sensitively and throwing IllegalArgumentException for any other name.
 */
package com.ixdalio.android.ad.amazon;

import com.amazon.device.ads.AdSize;

public class Amazon {

	public static AdSize parseAmazon(final String adSize) {
		AdSize amazonAdSize = null;
		// A null name throws NullPointerException here.
		if (adSize.equals("BANNER")) {
			amazonAdSize = AdSize.SIZE_320x50;
		} else if (adSize.equals("FULL_BANNER")) {
			amazonAdSize = AdSize.SIZE_600x90;
		} else if (adSize.equals("LEADERBOARD")) {
			amazonAdSize = AdSize.SIZE_728x90;
		} else {
			throw new IllegalArgumentException("unsupported AdSize " + adSize);
		}
		return amazonAdSize;
	}
	
}
