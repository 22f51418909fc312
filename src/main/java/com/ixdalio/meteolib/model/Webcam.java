/*
 * Holds one webcam's title, preview, image and movie URLs, its date, and a thumbnail file name
 * that only setThumbnailFile or the stored JSON supplies. The stream and stored-JSON forms share
 * one date pattern, so getJson output reads back through the JSONObject constructor. Players see
 * it through Video, where getVideoType picks movie or image from the movie field.
 */
package com.ixdalio.meteolib.model;

import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A webcam: a still image, or a movie when the server gives one. The JsonReader constructor reads
 * the server format, the JSONObject constructor what getJson writes (with thumbnail_file).
 */
public class Webcam implements Video {

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	private String title;
	private String preview;
	private String image;
	private String movie;
	private Date date;

	private String thumbnailFile;

	/**
	 * Reads one whole object before parsing the date, so a bad date leaves the reader at the next
	 * array element.
	 */
	public Webcam(JsonReader reader) throws ParseException, IOException {
		String dateString = null;
		reader.beginObject();

		while (reader.hasNext()) {
			String property = reader.nextName();
			// A JSON null, for any property including unknown ones, is consumed and leaves its
			// field unset.
			if (reader.peek() == JsonToken.NULL) {
				reader.nextNull();
			} else if (property.equals("title")) {
				title = reader.nextString();
			} else if (property.equals("preview")) {
				preview = reader.nextString();
			} else if (property.equals("image")) {
				image = reader.nextString();
			} else if (property.equals("movie")) {
				movie = reader.nextString();
			} else if (property.equals("date")) {
				dateString = reader.nextString();
			} else {
				Log.e("Webcam", "Webcam.new: unhandled json property " + property);
				reader.skipValue();
			}
		}

		reader.endObject();

		if (dateString != null) {
			date = sdf.parse(dateString);
		}
	}

	public Webcam(JSONObject json) throws JSONException, ParseException {
		title = json.getString("title");
		preview = json.getString("preview");
		// getJson omits null fields, because put with a null value removes the key, so an absent
		// image or movie reads back as null here.
		image = json.optString("image", null);
		movie = json.optString("movie", null);
		if (json.has("date")) {
			date = sdf.parse(json.getString("date"));
		}
		// With no fallback given, optString turns a missing thumbnail_file into an empty string
		// rather than null.
		thumbnailFile = json.optString("thumbnail_file");
	}

	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("title", title);
		json.put("preview", preview);
		json.put("image", image);
		json.put("movie", movie);
		if (date != null) {
			json.put("date", sdf.format(date));
		}
		json.put("thumbnail_file", thumbnailFile);
		return json;
	}

	public String getPreviewUrl() {
		return preview;
	}

	public void setThumbnailFile(String thumbnailFile) {
		this.thumbnailFile = thumbnailFile;
	}

	@Override
	public String getThumbnailFile() {
		return thumbnailFile;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public int getVideoType() {
		// An empty movie string counts as no movie. A movie of "" gives TYPE_IMAGE, and any other
		// non-null value gives TYPE_MOVIE.
		return (movie != null && !movie.equals("")) ? Video.TYPE_MOVIE : Video.TYPE_IMAGE;
	}

	@Override
	public String getImage() {
		return image;
	}

	@Override
	public String getMovie() {
		return movie;
	}

}
