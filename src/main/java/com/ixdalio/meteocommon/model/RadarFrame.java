/*
 * Represents one animation step: the time it shows and the cache file that holds its image.
 * nextFrame reads one frame object from the server stream and parses its timestep. It then passes
 * the image, either inline bytes or a URL, to setBytes or setUrl, which decode it and write it to
 * the file as PNG. getJson and the JSONObject constructor save and restore the time and the file
 * path, while the image itself stays on disk.
 */
package com.ixdalio.meteocommon.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.stream.JsonReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RadarFrame implements Serializable {

    private static final long serialVersionUID = 1L;
    private Calendar calendar;
    private File file;

    @Override
    public String toString() {
	StringBuilder str = new StringBuilder();
	if (file == null) {
	    str.append("file is null");
	} else {
	    str.append("file=").append(file.getAbsolutePath());
	    if (file.exists()) {
		str.append(" exists");
	    } else {
		str.append(" doesn't exist");
	    }
	}
	// calendar must already be set, because it is read here without a null check.
	str.append(" calendar=").append(calendar.getTime());
	return str.toString();
    }

    public Calendar getCalendar() {
	return calendar;
    }

    public File getFile() {
	return file;
    }

    /**
     * Records the file first and opens it before decoding, so bytes that do not form an image
     * leave an empty file. Write errors are printed, not thrown.
     */
    public void setBytes(byte[] bytes, File file) {
	this.file = file;

	if (!file.getParentFile().isDirectory()) {
	    file.getParentFile().mkdirs();
	}

	FileOutputStream fos;
	try {
	    fos = new FileOutputStream(file);
	    try {
		Bitmap bitmap;
		bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

		if (bitmap != null) {
		    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
	    } finally {
		fos.close();
	    }

	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

    public void setCalendar(Calendar calendar) {
	this.calendar = calendar;
    }

    /**
     * Wraps the date in a calendar that uses the default time zone and locale.
     */
    public void setDate(Date date) {
	Calendar calendar = Calendar.getInstance();
	calendar.setTime(date);
	this.calendar = calendar;
    }

    private static final boolean LOG_DATA = false;
    private static final String TAG = "IDMOBILE";

    public RadarFrame() {
    }

    public RadarFrame(JSONObject jsonObject) throws JSONException {
	Long jsonVersion = jsonObject.optLong("version");
	if (jsonVersion != null && jsonVersion != 0 && jsonVersion != 1) {
	    throw new IllegalStateException("Radar is version " + jsonVersion + " (should be 1)");
	}

	String fileName = jsonObject.optString("file");
	if (fileName != null) {
	    file = new File(fileName);
	}

	// A missing time comes back from optString as an empty string. It fails to parse and is
	// reported as JSONException.
	String dateString = jsonObject.optString("time");
	if (dateString != null) {
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	    calendar = Calendar.getInstance();
	    try {
		calendar.setTime(dateFormat.parse(dateString));
	    } catch (ParseException e) {
		throw new JSONException("loadDate cannot be parsed [" + dateString + "]");
	    }
	}
    }

    /**
     * Needs both file and calendar to be set. The absolute path is stored, and the time uses the
     * same pattern the constructor parses.
     */
    public JSONObject getJson() throws JSONException {
	JSONObject jsonObject = new JSONObject();
	jsonObject.put("version", 1L);

	jsonObject.put("file", file.getAbsoluteFile());

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	jsonObject.put("time", dateFormat.format(calendar.getTime()));

	return jsonObject;
    }

    /**
     * Ignores this instance. A JSONException becomes null, while an unsupported version still
     * throws IllegalStateException.
     */
    public Object getObjectFromJson(JSONObject jsonObject) {
	RadarFrame frame = null;
	try {
	    frame = new RadarFrame(jsonObject);
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return frame;
    }

    /**
     * Downloads synchronously on the calling thread, decodes the stream, then writes the result as
     * PNG. The output file is created even when decoding yields null, and failures are only
     * printed.
     */
    public void setUrl(String url, File file) {
	this.file = file;

	if (!file.getParentFile().isDirectory()) {
	    file.getParentFile().mkdirs();
	}

	try {
	    URL imageUrl = new URL(url);

	    InputStream is = imageUrl.openConnection().getInputStream();
	    Bitmap bitmap;
	    try {
		bitmap = BitmapFactory.decodeStream(is);
	    } finally {
		is.close();
	    }

	    FileOutputStream fos = new FileOutputStream(file);
	    try {
		if (bitmap != null) {
		    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
	    } finally {
		fos.close();
	    }

	} catch (MalformedURLException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Reads one frame object. A timestep that does not match the pattern throws ParseException to
     * the caller, and a frame without a timestep keeps a null calendar.
     */
    public static RadarFrame nextFrame(Context context, JsonReader reader, String subdirectory, int frameIndex) throws IOException, ParseException {
	reader.beginObject();
	RadarFrame frame = new RadarFrame();
	while (reader.hasNext()) {
	    String name = reader.nextName();
	    if (name.equals("timestep")) {
		String dateTime = reader.nextString();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Date date = sdf.parse(dateTime);

		frame.setDate(date);
	    } else if (name.equals("image")) {
		// The name depends only on the folder and the index, for example cache/radar/frame_3, so
		// the same file is reused on every load.
		File file = new File(context.getCacheDir(), subdirectory + "/frame_" + frameIndex);
		// the image is either an array of bytes or a URL string
		try {
		    // When the image is a string, beginArray throws IllegalStateException without
		    // consuming the token, so the catch can still read it as a URL.
		    reader.beginArray();
		    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		    while (reader.hasNext()) {
			int nextByte = reader.nextInt();
			// write keeps only the low eight bits, so both 255 and -1 produce the byte 0xFF.
			buffer.write(nextByte);
		    }
		    reader.endArray();
		    frame.setBytes(buffer.toByteArray(), file);
		    buffer.close();
		} catch (IllegalStateException e) {
		    String url = reader.nextString();
		    frame.setUrl(url, file);
		}
	    } else {
		reader.skipValue();
	    }
	}
	reader.endObject();
	return frame;
    }

}
