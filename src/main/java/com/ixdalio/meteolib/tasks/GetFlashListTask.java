/*
 * Fetches the flash list for the address and type and stores it through FlashDao under the
 * country's ISO2 code and the language. When a non-null "content" array arrives, the stored
 * flashes of this type are deleted. Each element is then read into a Flash, whose thumbnail is
 * downloaded into the cache directory before it is saved. The success flag is set only after the
 * whole array has been read, and publishProgress delivers the outcome to the listener on the UI
 * thread.
 */
package com.ixdalio.meteolib.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteolib.dao.FlashDao;
import com.ixdalio.meteolib.model.Flash;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;

public class GetFlashListTask extends AsyncTask<Object, Object, Object> {

	private Context context;
	private MeteoAddress address;
	private TaskListener listener;
	private FlashDao dao;
	private String language;
	private String type;

    private boolean success = false;
	
	public GetFlashListTask(Context context, MeteoAddress address, String language, String type, TaskListener listener) {
		this.context = context;
		this.address = address;
		this.listener = listener;
		this.language = language;
		this.type = type;
		dao = new FlashDao(context);
	}

	private void saveFlash(Flash flash) {
		// The thumbnail is downloaded during parsing, so each flash costs one extra request before
		// the next element is read; a failed download saves the flash with a null thumbnail file.
		String thumbnailFile = loadThumbnail(flash);
		flash.setThumbnailFile(thumbnailFile);
		dao.saveFlash(address.getCountryISO2(), flash, language);
	}
	
	private void deleteFlashList() {
		// Only flashes of this task's type are removed; other types stay stored.
		dao.deleteFlashes(type);
	}

    // Downloads the thumbnail into the cache directory; returns its path, or null on failure
	private String loadThumbnail(Flash flash) {
		String filename = null;
		String url = flash.getThumbnail();
		// The file name is taken from the last path segment, split on '&'; the first part starting
		// with "video=" supplies it. For example, "thumb?x=1&video=abc.jpg" gives "abc.jpg", but
		// "thumb?video=abc.jpg" matches nothing, because that part starts with "thumb?".
		String[] parts = url.split("/");
		parts = parts[parts.length - 1].split("&");
		for (int i = 0; filename == null && i < parts.length; i++) {
			if (parts[i].startsWith("video=")) {
				filename = parts[i].substring(parts[i].indexOf("=") + 1);
			}
		}
		if (filename == null) {
			Log.e("GetFlashListTask", "No thumbnail file name in "+url);
			return null;
		}

		File dir = new File(context.getCacheDir(), FlashDao.FLASHES_DIRECTORY);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File file = new File(dir, filename);
		
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		String result = null;
		try {
			// The canonical path must lie inside the flashes directory, so a name such as "../x"
			// is rejected before any request is made.
			if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
				throw new IOException("Thumbnail file name outside of cache directory: " + filename);
			}
			bis = new BufferedInputStream(NetworkUtil.getInputStreamForUrl(flash.getThumbnail(), false));
			fos = new FileOutputStream(file);

			final int size = 1024;
			byte[] bytes = new byte[size];
			int n;
    		while ((n = bis.read(bytes, 0, size)) != -1) {
    			fos.write(bytes, 0, n);
            }
    		// Set only after the whole stream has been copied, so any IOException makes the method
    		// return null.
    		result = file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("GetFlashListTask", "IOException getting "+url);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	protected Object doInBackground(Object... params) {
		if (!isCancelled()) {
            String url = MeteoUtil.getProxyFlashListUrl(context, address, type);

			InputStream inputStream = null;
			JsonReader jsonReader = null;
			try {
                inputStream = NetworkUtil.getInputStreamForUrl(url, true);


                jsonReader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();

                    // Peeked before the name is dispatched so that null "error" and "content"
                    // values can be consumed with nextNull instead of being read as a string or
                    // array.
                    boolean nullValue = (jsonReader.peek() == JsonToken.NULL);

                    if (name.equals("success")) {
                        jsonReader.nextBoolean();
                    } else if (name.equals("status")) {
                        jsonReader.nextString();
                    } else if (name.equals("error")) {
                        if (nullValue) {
                            jsonReader.nextNull();
                        } else {
                            String errorStr = jsonReader.nextString();
                            Log.e("GetFlashListTask", "doInBackground: error="+errorStr);
                        }
                    } else if (name.equals("content")) {
                        if (nullValue) {
                            jsonReader.nextNull();
                        } else {
                            jsonReader.beginArray();

                            // The delete happens once the array has opened, so an IOException
                            // later in the array leaves only the flashes saved up to that point.
                            deleteFlashList();

                            while (jsonReader.hasNext()) {
                                try {
                                    // A ParseException affects only this flash: it is logged, it
                                    // is not saved, and the loop goes on to the next element.
                                    Flash flash = new Flash(jsonReader);
                                    saveFlash(flash);

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    Log.e("GetFlashListTask", "ParseException", e);
                                }
                            }
                            jsonReader.endArray();
                            success = true;
                        }
                    } else {
                        // Unknown top-level properties are logged and skipped, not treated as
                        // failure.
                        Log.e("GetFlashListTask", "unknown json property "+name+", skipping value");
                        jsonReader.skipValue();
                    }
                }

                jsonReader.endObject();
                jsonReader.close();
			} catch (IOException e) {
				e.printStackTrace();
                Log.e("GetFlashListTask", "IOException", e);
			} finally {
				try {
					if (jsonReader != null) {
						jsonReader.close();
					} else if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			publishProgress();
		}
		return null;
	}

	protected void onCancelled() {
		listener.onCancelled();
	}

	protected void onProgressUpdate(Object... values) {
		if (!isCancelled()) {
			if (success) {
				listener.onSucceed(null);
			} else {
				// Failure is always reported with code 0, whether the request, the JSON or the
				// content was at fault.
				listener.onFailed(0);
			}
		}
	}
}
