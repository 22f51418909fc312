/*
 * Provides a local copy of the file at url, with a time-based cache. If the file exists and was
 * modified less than expiration milliseconds ago, success is reported without any network access.
 * Otherwise the file is downloaded in 1 KB chunks, overwriting it. In both cases the result
 * reaches the listener through publishProgress: onSucceed with the file, or onFailed with null.
 */
package com.ixdalio.meteolib.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.util.NetworkUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GetFileTask extends AsyncTask<Object, Object, Object> {

	private Context context;
	private String url;
	private File file;
	private long expiration;
	private TaskListener listener;
	
	private boolean success = false;
	
	public GetFileTask(Context context, String url, File file, long expiration, TaskListener listener) {
		this.context = context;
		this.url = url;
        this.file = file;
		this.expiration = expiration;
		this.listener = listener;
	}

	protected Object doInBackground(Object... params) {
		if (!isCancelled()) {
			// For example, with expiration 3600000 and a file modified ten minutes ago, 600000 <
			// 3600000, so the file is reused; an expiration of 0 or less always downloads.
			if (file.exists() && (System.currentTimeMillis() - file.lastModified() < expiration)) {
				success = true;
				publishProgress();
			} else {
				BufferedInputStream bis = null;
				FileOutputStream fos = null;
				try {
					bis = new BufferedInputStream(NetworkUtil.getInputStreamForUrl(url, false));
					fos = new FileOutputStream(file);

					final int size = 1024;
					byte[] bytes = new byte[size];
					int n;
            		while ((n = bis.read(bytes, 0, size)) != -1) {
            			fos.write(bytes, 0, n);
                    }
            		
            		success = true;
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("GetFileTask", "IOException getting "+url);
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
				publishProgress();
			}
		}
		return null;
	}
	
	protected void onCancelled() {
		listener.onCancelled();
	}
	
	protected void onProgressUpdate(Object... values) {
		if (!isCancelled()) {
			if (success) {
				listener.onSucceed(file);
			} else {
				listener.onFailed(null);
			}
		}
	}
}
