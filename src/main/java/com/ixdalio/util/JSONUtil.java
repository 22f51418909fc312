package com.ixdalio.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Integer readers that keep a missing or JSON-null value as null instead of 0.
 */
public class JSONUtil {

	public static Integer optInt(JSONObject json, String name) {
		if (json.isNull(name))
			return null;
		return json.optInt(name);
	}

	public static Integer getInt(JSONObject json, String name) throws JSONException {
		if (json.isNull(name))
			return null;
		return json.getInt(name);
	}
}
