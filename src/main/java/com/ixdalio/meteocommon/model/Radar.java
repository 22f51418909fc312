/*
 * Models one loaded radar animation: an ordered list of timed frames, an optional background and
 * foreground map layer, the target address, the radar type and the time it was loaded. It is built
 * in one of two ways. getRadarFromJsonReader reads the server's streamed reply and hands each
 * layer and frame entry to RadarLayer.nextLayer and RadarFrame.nextFrame, which save the images in
 * a cache subfolder for the radar type. The JSONObject constructor instead restores a snapshot
 * written by getJson. Only file references are kept, so images are decoded again on every bitmap
 * or drawable request. A radar read from the stream has no load date, so isOutOfDate reports it
 * stale until setLoadDate is called.
 */
package com.ixdalio.meteocommon.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Radar implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String PRECIPITATION_RADAR = "precipitation";
    public static final String SATELLITE_RADAR = "satellite";
    public static final String RADAR_RADAR = "radar";

    /**
     * isOutOfDate compares in milliseconds: 600 × 1000 = 600000 ms, that is ten minutes after
     * loadDate.
     */
    public static final long VALIDITY_TIME = 600; // en seconde

    private List<RadarFrame> frames = new ArrayList<RadarFrame>();

    private RadarLayer backgroundImage;
    private RadarLayer foregroundImage;

    private MeteoAddress address; // cible
    private Calendar loadDate;
    private String radarType;

    public Radar(String radarType) {
	this.radarType = radarType;
    }

    public Radar(JSONObject jsonObject) throws JSONException {

	// optLong yields 0 when the key is absent, so snapshots without a version are accepted. Any
	// value other than 0 or 1 raises IllegalStateException rather than JSONException.
	Long jsonVersion = jsonObject.optLong("version");
	if (jsonVersion != null && jsonVersion != 0 && jsonVersion != 1) {
	    throw new IllegalStateException("Radar is version " + jsonVersion + " (should be 1)");
	}

	// An absent loadDate reads as null and leaves loadDate unset.
	String dateString = jsonObject.optString("loadDate", null);
	if (dateString != null) {
	    // Uses the same pattern and locale as getJson, so a saved date reads back to the second.
	    // The text is interpreted in the device's default time zone.
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	    loadDate = Calendar.getInstance();
	    try {
		loadDate.setTime(dateFormat.parse(dateString));
	    } catch (ParseException e) {
		throw new JSONException("loadDate cannot be parsed [" + dateString + "]");
	    }
	}

	// An absent radarType reads as an empty string, which getRadarTypeSubfolder would reject.
	radarType = jsonObject.optString("radarType");

	JSONObject backgroundObject = jsonObject.optJSONObject("background");
	if (backgroundObject != null) {
	    backgroundImage = new RadarLayer(backgroundObject);
	}

	JSONObject foregroundObject = jsonObject.optJSONObject("foreground");
	if (foregroundObject != null) {
	    foregroundImage = new RadarLayer(foregroundObject);
	}

	JSONArray framesArray = jsonObject.optJSONArray("frames");
	if (framesArray != null) {
	    // Entries that are not objects are skipped, and frames restored here do not pass through
	    // addFrame's file check.
	    for (int i = 0; i < framesArray.length(); i++) {
		JSONObject frameObject = framesArray.optJSONObject(i);
		if (frameObject != null) {
		    RadarFrame frame = new RadarFrame(frameObject);
		    frames.add(frame);
		}
	    }
	}

	JSONObject addressObject = jsonObject.optJSONObject("address");
	if (addressObject != null) {
	    address = new MeteoAddress(addressObject);
	}
    }

    public void setAddress(MeteoAddress address) {
	this.address = address;
    }

    public MeteoAddress getAddress() {
	return address;
    }

    /**
     * Reports stale when there is nothing to show, no load time, or more than VALIDITY_TIME
     * seconds have passed. Example: loaded at 12:00:00 and checked at 12:10:00 gives exactly
     * 600000 ms, which is not greater, so the radar is still valid; one second later it is out of
     * date.
     */
    public boolean isOutOfDate() {
	if (frames == null || frames.size() == 0 || loadDate == null) {
	    return true;
	}

	long loadDateMilliSec = loadDate.getTimeInMillis();
	long nowMilliSec = new Date().getTime();
	if (nowMilliSec - loadDateMilliSec > VALIDITY_TIME * 1000) {
	    return true;
	}
	return false;
    }

    public void setLoadDate(Calendar loadDate) {
	this.loadDate = loadDate;
    }

    public Calendar getLoadDate() {
	return loadDate;
    }

    public void setRadarType(String radarType) {
	this.radarType = radarType;
    }

    public String getRadarType() {
	return radarType;
    }

    /**
     * Returns the matching constant itself, or "unknown" for any other value. radarType must not
     * be null.
     */
    public static String getRadarTypeName(String radarType) {
	if (radarType.equals(Radar.RADAR_RADAR)) {
	    return Radar.RADAR_RADAR;
	} else if (radarType.equals(Radar.PRECIPITATION_RADAR)) {
	    return Radar.PRECIPITATION_RADAR;
	} else if (radarType.equals(Radar.SATELLITE_RADAR)) {
	    return Radar.SATELLITE_RADAR;
	}
	return "unknown";
    }

    public String getRadarTypeName() {
	return getRadarTypeName(radarType);
    }

    /**
     * Maps the type to its cache folder name; precipitation uses the plural "precipitations". Any
     * other type throws, and getRadarFromJsonReader turns that into a null result.
     */
    public static String getRadarTypeSubfolder(String radarType) {
	String subfolder;
	if (radarType.equals(Radar.RADAR_RADAR)) {
	    subfolder = "radar";
	} else if (radarType.equals(Radar.PRECIPITATION_RADAR)) {
	    subfolder = "precipitations";
	} else if (radarType.equals(Radar.SATELLITE_RADAR)) {
	    subfolder = "satellite";
	} else {
	    throw new IllegalStateException("unknown radar type: " + radarType);
	}
	return subfolder;
    }

    public String getRadarTypeSubfolder() {
	return getRadarTypeSubfolder(radarType);
    }

    public void setBackground(RadarLayer layer) {
	backgroundImage = layer;
    }

    public void setForeground(RadarLayer layer) {
	foregroundImage = layer;
    }

    /**
     * setBytes and setUrl record the file before any image is written. So a frame built by
     * nextFrame is rejected here only when its stream entry had no image member.
     */
    public void addFrame(RadarFrame frame) {
	if (frame.getFile() == null) {
	    throw new IllegalStateException("RadarFrame has no file");
	}
	frames.add(frame);
    }

    private Bitmap getBitmapFromFile(File file) {
	BitmapFactory.Options options = new BitmapFactory.Options();
	// Decodes at full 32-bit colour. decodeFile returns null if the file is missing or is not an
	// image.
	options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public Bitmap getBackgroundBitmap() {
	return backgroundImage == null ? null : getBitmapFromFile(backgroundImage.getFile());
    }

    public Drawable getBackgroundDrawable() {
	// Each call decodes the file again, so the drawable wraps a freshly decoded bitmap.
	return backgroundImage == null ? null : new BitmapDrawable(getBackgroundBitmap());
    }

    public Bitmap getForegroundBitmap() {
	return foregroundImage == null ? null : getBitmapFromFile(foregroundImage.getFile());
    }

    public Drawable getForegroundDrawable() {
	return foregroundImage == null ? null : new BitmapDrawable(getForegroundBitmap());
    }

    public RadarFrame getFrame(int i) {
	return frames.get(i);
    }

    public int getFrameCount() {
	return frames.size();
    }

    @Override
    public String toString() {
	StringBuilder str = new StringBuilder();
	str.append("type=").append(radarType);

	if (frames == null) {
	    str.append(" frames=null");
	} else {
	    str.append(" ").append(getFrameCount()).append(" frames");
	}

	str.append(" address=").append(address);
	str.append(" backgroundImage=").append(backgroundImage);
	str.append(" foregroundImage=").append(foregroundImage);

	if (loadDate == null) {
	    str.append(" loadDate=null");
	} else {
	    str.append(" loadDate=").append(loadDate.getTime());
	}

	return str.toString();
    }

    private static final boolean LOG = false;
    private static final String TAG = "IDMOBILE";

    /**
     * Writes version 1 and only the fields that are set. The frames array is omitted when empty;
     * the constructor reads that back as no frames, and isOutOfDate then reports the radar stale.
     */
    public JSONObject getJson() throws JSONException {
	JSONObject jsonObject = new JSONObject();
	jsonObject.put("version", 1L);

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	if (loadDate != null) {
	    jsonObject.put("loadDate", dateFormat.format(loadDate.getTime()));
	}

	jsonObject.put("radarType", radarType);

	if (address != null) {
	    jsonObject.put("address", address.getJson());
	}
	if (backgroundImage != null) {
	    jsonObject.put("background", backgroundImage.getJson());
	}
	if (foregroundImage != null) {
	    jsonObject.put("foreground", foregroundImage.getJson());
	}

	if (getFrameCount() > 0) {
	    JSONArray framesArray = new JSONArray();
	    for (int i = 0; i < getFrameCount(); i++) {
		framesArray.put(frames.get(i).getJson());
	    }
	    jsonObject.put("frames", framesArray);
	}

	return jsonObject;
    }

    /**
     * Ignores this instance and builds a new Radar. A JSONException becomes null, but the
     * IllegalStateException for an unsupported version still propagates.
     */
    public Object getObjectFromJson(JSONObject jsonObject) {
	Radar radar = null;
	try {
	    radar = new Radar(jsonObject);
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return radar;
    }

    // ================ JsonReader

    public static Radar getRadarFromJsonReader(Context context, JsonReader reader, String radarType) {
	// Expects the reply object to begin with a status member. Layers and frames are read only
	// after a non-null "ok" status; any other status returns null without consuming the rest of
	// the object.
	Radar radar = null;
	try {
	    reader.beginObject();
	    String status = reader.nextName();
	    boolean isNull = reader.peek() == JsonToken.NULL;
	    // If the first member is not a non-null status, nothing else is read. endObject then meets
	    // an unread value and throws IllegalStateException, which yields null.
	    if (status.equals("status") && !isNull) {
		status = reader.nextString();
		if (!status.equals("ok")) {
		    return null;
		}
		// The requested type decides the cache subfolder. An unknown type therefore ends the load,
		// with null, before any layer or frame is read.
		radar = new Radar(radarType);
		while (reader.hasNext()) {
		    String name = reader.nextName();
		    if (name.equals("map-layers")) {
			reader.beginArray();
			int layerIndex = 0;
			while (reader.hasNext()) {
			    RadarLayer layer = RadarLayer.nextLayer(context, reader, radar.getRadarTypeSubfolder(), layerIndex);
			    // zIndex 1 is the foreground and every other value is background, so when several
			    // background layers arrive the last one read replaces the earlier ones.
			    if (layer.getZIndex() == 1) { // foreground
				radar.setForeground(layer);
			    } else {
				radar.setBackground(layer);
			    }
			    layerIndex++;
			}
			reader.endArray();
		    } else if (name.equals("map-content")) {
			reader.beginArray();
			int frameIndex = 0;
			while (reader.hasNext()) {
			    // frameIndex names the cache file frame_N. Frames therefore keep stream order, and
			    // each load overwrites the files of the previous load of the same type.
			    RadarFrame frame = RadarFrame.nextFrame(context, reader, radar.getRadarTypeSubfolder(), frameIndex);
			    radar.addFrame(frame);
			    frameIndex++;
			}
			reader.endArray();
		    } else {
			reader.skipValue();
		    }
		}
	    }
	    reader.endObject();
	} catch (IOException e) {
	    e.printStackTrace();
	    radar = null;
	} catch (ParseException e) {
	    e.printStackTrace();
	    radar = null;
	} catch (IllegalStateException e) {
	    e.printStackTrace();
	    radar = null;
	}
	return radar;
    }

}
