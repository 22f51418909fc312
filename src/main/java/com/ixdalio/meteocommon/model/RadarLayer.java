/*
 * Holds one static map overlay: the cache file of its image and its z-index, which Radar uses to
 * choose foreground (1) or background. nextLayer reads a layer object from the server stream. It
 * stores the image, inline bytes or a URL, through setBytes or setUrl, which re-encode it as PNG
 * into the file. getJson and the JSONObject constructor save and restore the path and the z-index.
 */
package com.ixdalio.meteocommon.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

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

import org.json.JSONException;
import org.json.JSONObject;

public class RadarLayer implements Serializable {

    private static final long serialVersionUID = 1L;
    private File file;
    /**
     * Null until a zindex member is read or a snapshot is loaded.
     */
    private Integer zIndex;
    private static final boolean LOG = false;
    private static final String TAG = "IDMOBILE";

    public File getFile() {
	return file;
    }

    public Integer getZIndex() {
	return zIndex;
    }

    /**
     * The file is opened before decoding, so undecodable bytes are logged and leave an empty file.
     * I/O errors are printed, not thrown.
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
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (bitmap == null) {
		    Log.e(TAG, "RadarLayer.setBytes: bitmap is null, file=" + file);
		} else {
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

    public void setZIndex(Integer zIndex) {
	this.zIndex = zIndex;
    }

    @Override
    public String toString() {
	StringBuilder string = new StringBuilder();
	string.append("RadarLayer: zIndex=").append(zIndex);
	if (file != null) {
	    string.append(" file=").append(file.getAbsolutePath());
	}
	return string.toString();
    }

    public RadarLayer() {
    }

    public RadarLayer(JSONObject jsonObject) throws JSONException {
	Long jsonVersion = jsonObject.optLong("version");
	if (jsonVersion != null && jsonVersion != 0 && jsonVersion != 1) {
	    throw new IllegalStateException("Radar is version " + jsonVersion + " (should be 1)");
	}

	String fileName = jsonObject.optString("file");
	if (fileName != null) {
	    file = new File(fileName);
	}

	// optInt gives 0 for a missing zIndex, so such a layer is restored as background.
	zIndex = jsonObject.optInt("zIndex");
    }

    /**
     * Needs file to be set. A null zIndex makes put drop the key, and the constructor then reads
     * it as 0.
     */
    public JSONObject getJson() throws JSONException {
	JSONObject jsonObject = new JSONObject();
	jsonObject.put("version", 1L);

	jsonObject.put("file", file.getAbsoluteFile());
	jsonObject.put("zIndex", zIndex);

	return jsonObject;
    }

    public Object getObjectFromJson(JSONObject jsonObject) {
	RadarLayer layer = null;
	try {
	    layer = new RadarLayer(jsonObject);
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return layer;
    }

    /**
     * Unlike setBytes, nothing is written when the download does not decode. Download and write
     * errors are dropped silently, but the file is still recorded.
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

	    if (bitmap == null) {
		Log.e(TAG, "RadarLayer.setUrl: bitmap is null, url=" + url);
	    } else {
		FileOutputStream fos = new FileOutputStream(file);
		try {
		    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} finally {
		    fos.close();
		}
	    }
	} catch (MalformedURLException e) {
	} catch (IOException e) {
	}
    }

    /**
     * The stream key is "zindex" in lower case, and any member other than it and "map-layer" is
     * skipped. A layer without zindex keeps a null z-index.
     */
    public static RadarLayer nextLayer(Context context, JsonReader reader, String subdirectory, int layerIndex) throws IOException {
	reader.beginObject();

	RadarLayer layer = new RadarLayer();

	while (reader.hasNext()) {
	    String name = reader.nextName();
	    if (name.equals("map-layer")) {
		// Named layer_N under the type's cache folder, so each load overwrites the previous files.
		File file = new File(context.getCacheDir(), subdirectory + "/layer_" + layerIndex);
		// the layer is either an array of bytes or a URL string
		try {
		    // A string image makes beginArray throw before consuming anything, so the catch reads
		    // it as a URL.
		    reader.beginArray();
		    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		    while (reader.hasNext()) {
			// write keeps only the low eight bits of each number.
			int nextByte = reader.nextInt();
			buffer.write(nextByte);
		    }
		    layer.setBytes(buffer.toByteArray(), file);
		    buffer.close();
		    reader.endArray();
		} catch (IllegalStateException e) {
		    String url = reader.nextString();
		    layer.setUrl(url, file);
		}
	    } else if (name.equals("zindex")) {
		int zIndex = reader.nextInt();
		layer.setZIndex(zIndex);
	    } else {
		reader.skipValue();
	    }
	}
	reader.endObject();
	return layer;
    }

}
