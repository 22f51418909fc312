/*
 * Flash describes a video item, with its title, thumbnail, description, movie path, type, width,
 * bitrate and date. It can be read field by field from a streaming JsonReader, or from a
 * JSONObject in the form that getJson writes. Only that stored form carries thumbnail_file, the
 * local thumbnail path, which is otherwise set through setThumbnailFile. As a Video it always
 * reports a movie type and no image.
 */
package com.ixdalio.meteolib.model;

import android.util.Log;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Flash implements Video {
	
	public static final long EXPIRATION_FLASH = 60 * 60 * 1000; // 1 hour
	
	public static final int QUALITY_LOW = 0;
	public static final int QUALITY_MEDIUM = 1;
	public static final int QUALITY_HIGH = 2;
	
	private static final boolean LOG_DATA = false;
	
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	private String title;
	private String thumbnail;
	private String description;
	private int width;
	private String name;
	private int bitrate;
	private String movie;
	private String type;
	private Date date;
	
	private String thumbnailFile;
	
	/**
	 * The reader must be positioned at the start of an object. Keys may come in any order, and a
	 * key that never appears leaves its field at null or 0, including date.
	 */
	public Flash(JsonReader reader) throws ParseException, IOException {
		reader.beginObject();
		
		while (reader.hasNext()) {
			String property = reader.nextName();
			if (property.equals("title")) {
				title = reader.nextString();
			} else if (property.equals("name")) {
				this.name = reader.nextString();
			} else if (property.equals("thumbnail")) {
				thumbnail = reader.nextString();
			} else if (property.equals("description")) {
				description = reader.nextString();
			} else if (property.equals("width")) {
				width = reader.nextInt();
			} else if (property.equals("bitrate")) {
				bitrate = reader.nextInt();
			} else if (property.equals("movie")) {
				movie = reader.nextString();
			} else if (property.equals("type")) {
				type = reader.nextString();
			} else if (property.equals("date")) {
				date = sdf.parse(reader.nextString());
			} else {
				// The value of an unknown key is skipped so the reader stays aligned on the next
				// name.
				Log.e("Flash", "Flash.new: unhandled json property " + property);
				reader.skipValue();
			}
		}
		
		reader.endObject();
	}

	/**
	 * Every field except thumbnail_file is required and throws JSONException if it is absent.
	 * optString gives "" when thumbnail_file is missing.
	 */
	public Flash(JSONObject json) throws JSONException, ParseException {
		title = json.getString("title");
		thumbnail = json.getString("thumbnail");
		description = json.getString("description");
		width = json.getInt("width");
		name = json.getString("name");
		bitrate = json.getInt("bitrate");
		movie = json.getString("movie");
		type = json.getString("type");
		date = sdf.parse(json.getString("date"));
		
		thumbnailFile = json.optString("thumbnail_file");
	}
	
	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("title", title);
		json.put("thumbnail", thumbnail);
		json.put("description", description);
		json.put("width", width);
		json.put("name", name);
		json.put("bitrate", bitrate);
		json.put("movie", movie);
		json.put("type", type);
		json.put("date", sdf.format(date));
		
		// org.json removes the key when the value is null. A thumbnailFile that was never set is
		// therefore absent in the output and reads back as "".
		json.put("thumbnail_file", thumbnailFile);
		
		return json;
	}


	@Override
	public String getThumbnailFile() {
		return thumbnailFile;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getDescription() {
		return description;
	}

	public int getWidth() {
		return width;
	}

	public String getName() {
		return name;
	}

	public int getBitrate() {
		return bitrate;
	}

	@Override
	public String getMovie() {
		return movie;
	}

	public String getType() {
		return type;
	}

	public Date getDate() {
		return date;
	}

	public void setThumbnailFile(String thumbnailFile) {
		this.thumbnailFile = thumbnailFile;
	}

	@Override
	public int getVideoType() {
		return Video.TYPE_MOVIE;
	}

	@Override
	public String getImage() {
		return null;
	}

	/**
	 * The quality is appended to the path as an extra query parameter. For example, "v?id=7" with
	 * QUALITY_LOW gives "v?id=7&quality=low", and QUALITY_MEDIUM or any other value returns the
	 * path unchanged.
	 */
	public static String forceQualityForMovie(String movie, int quality) {
		Log.i("IDMOBILE", "Flash.forceQualityForMovie: path=" + movie + " quality=" + quality);
		String result = movie;
		switch (quality) {
		case QUALITY_LOW:
			result += "&quality=low";
			break;
		case QUALITY_HIGH:
			result += "&quality=high";
			break;
		default:
			break;
		}
		return result;
	}

	
	
}
