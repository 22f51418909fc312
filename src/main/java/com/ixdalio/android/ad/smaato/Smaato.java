/*
 * Holds the publisher id that the banner, interstitial and native Smaato views all require before
 * they will construct. It also maps a WIDTHxHEIGHT size string to the SDK's AdDimension.
 */
package com.ixdalio.android.ad.smaato;

import android.util.Log;

import com.ixdalio.android.ad.AdFactory;
import com.smaato.soma.AdDimension;

public class Smaato {
	
	static Long PUBLISHER_ID = null;

	public static void setPublisherId(long publisherId) {
		PUBLISHER_ID = publisherId;
	}
	
	public static AdDimension parseAdDimension(String size) {
		AdDimension adDimension = null;
		if (size.equals("320x50"))
			adDimension = AdDimension.DEFAULT;
		else if (size.equals("728x90"))
			adDimension = AdDimension.LEADERBOARD;
		else if (size.equals("300x250"))
			adDimension = AdDimension.MEDIUMRECTANGLE;
		else if (size.equals("120x600"))
			adDimension = AdDimension.SKYSCRAPER;
		// Any other string leaves the result null, and callers must treat null as no match.
		if (adDimension == null) {
			if (AdFactory.LOG) Log.e("IDMOBILE", "Smaato.parseAdDimension: cannot parse AdDimension, size=" + size);
		}
		return adDimension;
	}
	
}
