/*
 * Holds the text of an update notice and an app version string in the package-named
 * SharedPreferences file. Title and text are saved together and read separately, each null until
 * first saved.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Calendar;

public class UpdateDao {

	public final static String UPDATE_TITLE_PREFERENCE = "update_title";
	public final static String UPDATE_TEXT_PREFERENCE = "update_text";
	public final static String CURRENT_APP_VERSION = "current_app_version";
	public final static String CURRENT_UPDATE_VERSION = "updated_app_version";

	private SharedPreferences preferences;

	public UpdateDao(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public void saveUpdateNotification(Calendar calendar, String updateTitle, String updateText) {
		Editor editor = preferences.edit();
		// Title and text are written in one commit, so they are updated together.
		editor.putString(UPDATE_TITLE_PREFERENCE, updateTitle);
		editor.putString(UPDATE_TEXT_PREFERENCE, updateText);
		editor.commit();
	}

	public String getUpdateTitle() {
		return preferences.getString(UPDATE_TITLE_PREFERENCE, null);
	}

	public String getUpdateText() {
		return preferences.getString(UPDATE_TEXT_PREFERENCE, null);
	}

	public String getCurrentVersion() {
		// Both version methods use the key held in CURRENT_UPDATE_VERSION, and return null until a
		// version is set.
		return preferences.getString(CURRENT_UPDATE_VERSION, null);
	}

	public void setCurrentVersion(String to) {
		preferences.edit().putString(CURRENT_UPDATE_VERSION, to).commit();
	}
}
