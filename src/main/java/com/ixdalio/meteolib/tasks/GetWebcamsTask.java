/*
 * Fetches the webcam list for one address from a proxy URL, streams the JSON reply, downloads each
 * webcam's preview image into a cache subdirectory and replaces the stored webcams through
 * WebcamDao. doInBackground parses the reply and calls loadThumbnail once per entry. The success
 * flag is set on the background thread once the webcams array is saved. onProgressUpdate then
 * reads it on the UI thread to call the listener's onSucceed or onFailed. doInBackground returns
 * null in every case, so the result reaches the listener only through publishProgress.
 */
package com.ixdalio.meteolib.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.util.MdUtil;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteolib.dao.WebcamDao;
import com.ixdalio.meteolib.model.Webcam;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class GetWebcamsTask extends AsyncTask {

    private Context context;
    private MeteoAddress address;
    private TaskListener listener;
    /**
     * Stays false unless a non-null "webcams" array was parsed and saved; a reply with only
     * "error" or "status" ends as a failure.
     */
    private boolean success = false;

    private WebcamDao dao;

    public GetWebcamsTask(Context context,
                          MeteoAddress address,
                          TaskListener listener) {
        this.context = context;
        this.address = address;
        this.listener = listener;

        dao = new WebcamDao(context);
    }

    /**
     * Downloads the webcam preview image into the cache directory.
     * @param webcam the webcam whose preview is downloaded
     * @return the absolute path of the cached file, or null on failure
     */
    public String loadThumbnail(Webcam webcam) {
        String thumbnailPath = null;

        String url = webcam.getPreviewUrl();
        // The cache file name comes from MdUtil.md5 of the preview URL rather than the raw URL.
        String filename = MdUtil.md5(url);

        File dir = new File(context.getCacheDir(), WebcamDao.WEBCAMS_DIRECTORY);
        if (!dir.exists()) {
            // The result of mkdirs is ignored; if the directory cannot be made, opening the output
            // file throws an IOException, which is caught below and yields null.
            dir.mkdirs();
        }

        File file = new File(dir, filename);

        BufferedInputStream in = null;
        FileOutputStream out = null;

        try {
            in = new BufferedInputStream(NetworkUtil.getInputStreamForUrl(
                    webcam.getPreviewUrl(), false));
            out = new FileOutputStream(file);

            // Copies in 1024-byte chunks; read may return fewer bytes than asked, so only count
            // bytes are written, and -1 ends the loop.
            byte data[] = new byte[1024];
            int count;
            while ((count = in.read(data, 0, 1024)) != -1) {
                out.write(data, 0, count);
            }

            // Reached only after the whole copy succeeds; on an IOException the method returns
            // null even though a partial file may remain in the directory.
            thumbnailPath = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("IDMOBILE","GetWebcamsTask.IOException getting "+url);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        return thumbnailPath;
    }

    @Override
    protected Object doInBackground(Object... params) {
        if (!isCancelled()) {
            String url = MeteoUtil.getProxyWebcamsUrl(context, address.getGeonameid());

            InputStream is = null;
            try {
                is = NetworkUtil.getInputStreamForUrl(url, true);
                JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    // Peeked before the value is read so that a JSON null can be consumed with
                    // nextNull, which nextString does not accept.
                    boolean valueNull = (reader.peek() == JsonToken.NULL );

                    if (name.equals("success")) {
                        // value is ignored
                        reader.nextBoolean();
                    } else if (name.equals("status")) {
                        // value is ignored
                        reader.nextString();
                    } else if (name.equals("error")) {
                        if (valueNull) {
                            reader.nextNull();
                        } else {
                            String error = reader.nextString();
                            Log.e("IDMOBILE", "GetWebcamsTask.doInBackground: error=" + error);
                        }
                    } else if (name.equals("webcams")) {
                        if (valueNull) {
                            reader.nextNull();
                        } else {
                            reader.beginArray();

                            // The stored webcams are cleared as soon as the array opens, so an
                            // IOException later in the array leaves no webcams saved at all.
                            dao.deleteWebcams();

                            List<Webcam> webcams = new ArrayList<Webcam>();
                            while (reader.hasNext()) {
                                try {
                                    // Webcam reads one array entry from the reader; a
                                    // ParseException leaves that webcam out of the list and the
                                    // loop goes on to the next element.
                                    Webcam webcam = new Webcam(reader);

                                    String thumbnailFile = loadThumbnail(webcam);
                                    // The path may be null when the download failed; the webcam is
                                    // still kept and saved without a thumbnail.
                                    webcam.setThumbnailFile(thumbnailFile);

                                    webcams.add(webcam);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    Log.e("IDMOBILE", "GetWebcamsTask.doInBackground: ParseException", e);
                                }
                            }
                            reader.endArray();

                            // An empty array still counts as success and stores an empty list for
                            // this geonameid.
                            dao.saveWebcams(address.getGeonameid(), webcams);

                            success = true;
                        }
                    } else {
                        Log.e("IDMOBILE", "GetWebcamsTask.unknown json property " + name + ", skipping value");
                        // Unknown keys are skipped value and all, so extra server fields do not
                        // break parsing.
                        reader.skipValue();
                    }
                }
                reader.endObject();
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("IDMOBILE", "GetWebcamsTask.IOException", e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Called on both success and failure so that onProgressUpdate always notifies the
            // listener, unless the task is cancelled by then.
            publishProgress();
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        listener.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (!isCancelled()) {
            if (success) {
                listener.onSucceed(null);
            } else {
                // The failure code 0 carries no detail about what went wrong.
                listener.onFailed(0);
            }
        }
    }
}
