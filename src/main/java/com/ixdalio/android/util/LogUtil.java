/*
 * Debug helpers that write runtime state to logcat under the tag SAMPLEAPPS: file and directory
 * listings, all SharedPreferences entries, JSON tokens, intent extras, and screen metrics together
 * with resource-qualifier strings. Each method works on its own and only reads its argument,
 * except logJsonReader. That method consumes tokens from the reader passed in, so the caller's
 * reader has moved forward when it returns.
 */
package com.ixdalio.android.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixdalio.android.R;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class LogUtil {

	public static void logFile(File file) {
		// Directories are listed one level deep only; listFiles can return null on an I/O error,
		// and the loop condition allows for that.
		if ( file.exists() ) {
			if ( file.isDirectory() ) {
				Log.d("SAMPLEAPPS", "LogUtil.logFile: " + file  + " is a directory, size=" + file.length() + " modified=" + file.lastModified());
				File files[] = file.listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					if ( files[i].isDirectory() ) {
						Log.d("SAMPLEAPPS", "LogUtil.logFile: #" + i + ": " + files[i] + " is a directory, size=" + files[i].length() + " modified=" + files[i].lastModified());
					} else {
						Log.d("SAMPLEAPPS", "LogUtil.logFile: #" + i + ": " + files[i] + " is a file, size=" + files[i].length() + " modified=" + files[i].lastModified());
					}
				}
			} else {
				Log.d("SAMPLEAPPS", "LogUtil.logFile: " + file  + " is a file, size=" + file.length() + " modified=" + file.lastModified());
			}
		} else {
			Log.d("SAMPLEAPPS", "LogUtil.logFile: " + file  + " doesn't exist");
		}
	}	
	
	
	public static void logPreferences(SharedPreferences mPrefs) {
		Map<String, ?> preferencesMap = mPrefs.getAll();
		for (String key : preferencesMap.keySet()) {
			String classString = "";
			// Null values get no class suffix; the map is looked up again for each use of the
			// value.
			if ( preferencesMap.get(key) != null )
				classString = " (" + preferencesMap.get(key).getClass() + ")";
			Log.v("SAMPLEAPPS", "LogUtil.logPreferences: " + key + "=" + preferencesMap.get(key) + classString);
		} 	
	}
	
	
	/**
	 * Walks the stream token by token, stepping into arrays and objects and skipping scalar
	 * values, and logs the kind of each token.
	 */
	public static void logJsonReader(JsonReader reader) {
		try {
			int i = 0;
			// hasNext turns false at the first closing bracket of the current level or at the end
			// of the document, and the loop stops there.
			while ( reader.hasNext() ) {
				Log.d("SAMPLEAPPS", "LogUtil.logJsonReader: reader.peek()=" + reader.peek());
				if ( reader.peek() == JsonToken.NAME ) {
					String name = reader.nextName();
					Log.d("SAMPLEAPPS", "LogUtil.logJsonReader: name=" + name);
				} else if ( reader.peek() == JsonToken.BEGIN_ARRAY ) {
					Log.d("SAMPLEAPPS", "LogUtil.logJsonReader: BEGIN_ARRAY");
					reader.beginArray();
				} else if ( reader.peek() == JsonToken.END_ARRAY ) {
					Log.d("SAMPLEAPPS", "LogUtil.logJsonReader: END_ARRAY");
					reader.endArray();
				} else if ( reader.peek() == JsonToken.BEGIN_OBJECT ) {
					Log.d("SAMPLEAPPS", "LogUtil.logJsonReader: BEGIN_OBJECT");
					reader.beginObject();
				} else if ( reader.peek() == JsonToken.END_OBJECT ) {
					Log.d("SAMPLEAPPS", "LogUtil.logJsonReader: END_OBJECT");
					reader.endObject();
				} else {
					reader.skipValue();
				}
				// The walk stops after 101 tokens, so a large document cannot flood the log.
				i++;
				if ( i > 100 )
					break;
			}
		} catch (IOException e) {
			Log.e("SAMPLEAPPS", "LogUtil.logJsonReader: IOException", e);
		}
	}	
	
	
	
	public static void logIntent(Intent intent) {
		// A null intent or an intent without extras logs a single line; otherwise each extra gets
		// one line.
		if ( intent == null ) {
			 Log.d("SAMPLEAPPS", "LogUtil.logIntent: intent=" + intent);
		} else {	 
			Bundle bundle = intent.getExtras();
			if ( bundle == null ) {
				 Log.d("SAMPLEAPPS", "LogUtil.logIntent: bundle=" + bundle);
			} else {
				Set<String> keys = bundle.keySet();
				for ( String key: keys) {
					Log.d("SAMPLEAPPS", "LogUtil.logIntent: " + key + "=" + bundle.get(key));
				}	
			}
		}
	}
	    
    
    
    public static void logDisplay(Activity activity) {
    	
    	// These four strings come from resources, so they show which qualified values folders were
    	// picked for this device.
    	Log.d("SAMPLEAPPS", "LogUtil.logDisplay: values_folder=" + activity.getString(R.string.values_folder));
    	
    	Log.e("SAMPLEAPPS", "LogUtil.logDisplay: version_folder=" + activity.getString(R.string.version_folder) );
    	Log.v("SAMPLEAPPS", "LogUtil.logDisplay: size_folder=" + activity.getString(R.string.size_folder) );
    	Log.v("SAMPLEAPPS", "LogUtil.logDisplay: language_folder=" + activity.getString(R.string.language_folder) );
    	
    	DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // dp = px / density; for example, 1080 px at density 3.0 gives 360 dp.
        float dp_w = (float) metrics.widthPixels / metrics.density;
        float dp_h = (float) metrics.heightPixels / metrics.density;    

        Log.d("SAMPLEAPPS", "LogUtil.logDisplay: metrics.density=" + metrics.density); // (pixel density / 160)
        Log.d("SAMPLEAPPS", "LogUtil.logDisplay: metrics.densityDpi=" + metrics.densityDpi); // screen pixel density
        Log.d("SAMPLEAPPS", "LogUtil.logDisplay: metrics.scaledDensity=" + metrics.scaledDensity);

        Log.d("SAMPLEAPPS", "LogUtil.logDisplay: metrics.widthPixels=" + metrics.widthPixels); // screen width
        Log.d("SAMPLEAPPS", "LogUtil.logDisplay: metrics.heightPixels=" + metrics.heightPixels); // screen height
    	
        
        Log.d("SAMPLEAPPS", "LogUtil.logDisplay: metrics.xdpi=" + metrics.xdpi);
        Log.d("SAMPLEAPPS", "LogUtil.logDisplay: metrics.ydpi=" + metrics.ydpi);

        // The int cast truncates before Float.toString, so 360.7 prints as 360.0.
        Log.d("SAMPLEAPPS", "LogUtil.logDisplay: " + Float.toString((int)dp_w) + "dp x " + Float.toString((int)dp_h) + "dp");
    }
}
