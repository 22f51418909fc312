/*
 * Holds one bulletin's type, title, text and optional expiration date. Both constructors and
 * getJson format the expiration with the same pattern, so a bulletin written by getJson reads back
 * with the same date, to the second.
 */
package com.ixdalio.meteocommon.model;

import android.util.Log;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text bulletin of the "bulletin" command. It reads the server format from a JsonReader and
 * what getJson writes from a JSONObject; it is expired once its expiration date has passed.
 */
public class Bulletin {

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	private String type;
	private String title;
	private String text;
	private Date expiration;

	public Bulletin(JsonReader reader) throws IOException, ParseException {
		reader.beginObject();
		while (reader.hasNext()) {
			String property = reader.nextName();
			if (property.equals("type")) {
				type = reader.nextString();
			} else if (property.equals("title")) {
				title = reader.nextString();
			} else if (property.equals("text")) {
				text = reader.nextString();
			} else if (property.equals("expiration")) {
				expiration = sdf.parse(reader.nextString());
			} else {
				// An unknown property is logged and its value skipped, which leaves the reader on
				// the next name.
				Log.e("Bulletin", "Bulletin.new: unhandled json property " + property);
				reader.skipValue();
			}
		}
		reader.endObject();
	}

	public Bulletin(JSONObject json) throws JSONException, ParseException {
		// Here type, title and text are required, and a missing one throws JSONException. The
		// stream constructor instead leaves absent fields null.
		type = json.getString("type");
		title = json.getString("title");
		text = json.getString("text");
		if (json.has("expiration"))
			expiration = sdf.parse(json.getString("expiration"));
	}

	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("type", type);
		json.put("title", title);
		json.put("text", text);
		if (expiration != null)
			json.put("expiration", sdf.format(expiration));
		return json;
	}

	public boolean isExpired() {
		// A bulletin with no expiration counts as expired.
		return expiration == null || expiration.before(new Date());
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}
}
