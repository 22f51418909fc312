/*
 * Keeps a rating-prompt counter and a help-viewed flag in the app's private SharedPreferences
 * file, which is named after the package. Reads fall back to RATING_LATER (1) and to false when
 * nothing has been stored yet.
 */
package com.ixdalio.android;

import android.content.Context;
import android.content.SharedPreferences;

public class RatingDao {
	
	public static final String HELP_VIEWED_PREFERENCE = "help_viewed";
	public static final String RATING_COUNT_PREFERENCE = "rating_count";
	
	// Above MainActivity's RATING_CYCLE_COUNT, so the session counter never reaches the prompt again.
	public static final int RATING_NOMORE = Integer.MAX_VALUE;
	public static final int RATING_LATER = 1;
	
	private SharedPreferences preferences;
	
	public RatingDao(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
	
	public void saveRatingCount(int ratingCount) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(RATING_COUNT_PREFERENCE, ratingCount);
		// commit writes to disk before returning, so a value saved just before the process ends is
		// not lost.
		editor.commit();
	}
	
	public int getRatingCount() {
		return preferences.getInt(RATING_COUNT_PREFERENCE, RATING_LATER);
	}
	
	public void saveHelpViewed(boolean helpViewed) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(HELP_VIEWED_PREFERENCE, helpViewed);
		editor.commit();
	}
	
	public boolean getHelpViewed() {
		return preferences.getBoolean(HELP_VIEWED_PREFERENCE, false);
	}
	
}
