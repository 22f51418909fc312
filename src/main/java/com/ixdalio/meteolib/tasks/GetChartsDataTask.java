/*
 * Downloads the chart forecast for the address's geonameid as JSON and reads it as a stream with
 * Gson's JsonReader. Entries in the "weatherforecasts" array are grouped by calendar day into six
 * Chart objects: minimum and maximum temperature, sunshine, precipitation, average wind and
 * maximum gust. Each day's set is saved through ChartDao before the next day's set is started. The
 * stored charts are deleted first, as soon as that array is found. doInBackground records the
 * outcome in a flag and calls publishProgress. onProgressUpdate then reports it to the
 * TaskListener on the UI thread, and onCancelled forwards a cancellation.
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
import com.ixdalio.meteolib.dao.ChartDao;
import com.ixdalio.meteolib.model.Chart;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GetChartsDataTask extends AsyncTask<Object, Object, Object> {

	private Context context;
	private MeteoAddress address;
	private TaskListener listener;
	private ChartDao dao;

    /**
     * Set only after the whole "weatherforecasts" array has been read; onProgressUpdate reads it
     * to choose between onSucceed and onFailed.
     */
    private boolean success = false;
	
	public GetChartsDataTask(Context context, MeteoAddress address, TaskListener listener) {
		this.context = context;
		this.address = address;
		this.listener = listener;
		dao = new ChartDao(context);
	}

	/**
	 * Every chart is stored under the geonameid of the address given to the constructor.
	 */
	private void saveChart(Chart chart) {
		dao.saveChart(address.getGeonameid(), chart);
	}
	
	private void deleteCharts() {
		dao.deleteCharts();
	}

	/**
	 * Always returns null; the outcome reaches the listener through publishProgress and
	 * onProgressUpdate, not onPostExecute. If the task is already cancelled, nothing is fetched
	 * and nothing is published.
	 */
	protected Object doInBackground(Object... params) {
		if (!isCancelled()) {
            String url = MeteoUtil.getProxyChartsUrl(context, address.getGeonameid());
            InputStream inputStream = null;
            JsonReader jsonReader = null;
			try {
                inputStream = NetworkUtil.getInputStreamForUrl(url, true);

                jsonReader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));

                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();

                    // The value is peeked before the name is dispatched, so null
                    // "weatherforecasts" and "error" values fall through to skipValue, which
                    // consumes the null token.
                    boolean nullValue = (jsonReader.peek() == JsonToken.NULL);

                    // "success" and "status" are consumed and ignored; the outcome depends only on
                    // whether "weatherforecasts" was parsed.
                    if (name.equals("success")) {
                        jsonReader.nextBoolean();
                    } else if (name.equals("status")) {
                        jsonReader.nextString();
                    } else if (name.equals("weatherforecasts") && !nullValue) {
                        jsonReader.beginArray();
                        boolean first = true;
                        int hour = -1;
                        // -2 matches no day of month (1 to 31), so the first endDate always starts
                        // a new set of charts; "first" keeps that set from triggering a save of
                        // the not-yet-existing previous day.
                        int currentDay = -2;
                        Date date;
                        // Parsed with the US locale and the device's default time zone, which
                        // getHours and getDate also use.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

                        // Old charts are removed before any new one is written, so if parsing
                        // stops partway, only the days saved so far remain.
                        deleteCharts();
                        Chart chartTempMin = null;
                        Chart chartTempMax = null;
                        Chart chartSun = null;
                        Chart chartRain = null;
                        Chart chartWind = null;
                        Chart chartGust = null;
                        while (jsonReader.hasNext()) {
                            jsonReader.beginObject();
                            Integer gust = null;
                            Integer tempMax = null;
                            Integer windForce = null;
                            Integer sun = null;
                            Integer tempMin = null;
                            Integer rain = null;
                            while (jsonReader.hasNext()) {
                                String chartName = jsonReader.nextName();
                                nullValue = (jsonReader.peek() == JsonToken.NULL);
                                if (chartName.equals("endDate")) {
                                    String dateStr = jsonReader.nextString();
                                    date = simpleDateFormat.parse(dateStr);
                                    // shift back one hour so the forecast end time falls into its own hour slot
                                    Date dateCorr = new Date(date.getTime() - 1000 * 3600);
                                    // For example, an endDate at exactly midnight becomes 23:00 on
                                    // the previous day, giving hour 23 and that previous day's
                                    // number.
                                    hour = dateCorr.getHours();

                                    int day = dateCorr.getDate();
                                    // Only the day of month is compared. When it changes, the
                                    // previous day's six charts are saved and a new set is dated
                                    // at the corrected time of the first entry of the new day.
                                    if (day != currentDay) {
                                        if (!first) {
                                            if (chartTempMin != null) {
                                                saveChart(chartTempMin);
                                            }
                                            if (chartTempMax != null) {
                                                saveChart(chartTempMax);
                                            }
                                            if (chartSun != null) {
                                                saveChart(chartSun);
                                            }
                                            if (chartRain != null) {
                                                saveChart(chartRain);
                                            }
                                            if (chartWind != null) {
                                                saveChart(chartWind);
                                            }
                                            if (chartGust != null) {
                                                saveChart(chartGust);
                                            }
                                        }

                                        first = false;
                                        currentDay = day;
                                        chartTempMin = new Chart(Chart.DATATYPE_TEMPERATURE, dateCorr, Chart.SAMPLE_MIN);
                                        chartTempMax = new Chart(Chart.DATATYPE_TEMPERATURE, dateCorr, Chart.SAMPLE_MAX);
                                        chartSun = new Chart(Chart.DATATYPE_SUNSHINE, dateCorr, Chart.SAMPLE_AVG);
                                        chartRain = new Chart(Chart.DATATYPE_PRECIPITATION, dateCorr, Chart.SAMPLE_AVG);
                                        chartWind = new Chart(Chart.DATATYPE_WIND, dateCorr, Chart.SAMPLE_AVG);
                                        chartGust = new Chart(Chart.DATATYPE_WIND, dateCorr, Chart.SAMPLE_MAX);
                                    }

                                } else if (nullValue) {
                                    // Null values other than endDate are skipped, so their
                                    // variables stay null and their chart slots are not set.
                                    jsonReader.skipValue();
                                } else if (chartName.equals("gust")) {
                                    gust = jsonReader.nextInt();
                                } else if (chartName.equals("tempMax")) {
                                    tempMax = jsonReader.nextInt();
                                } else if (chartName.equals("windForce")) {
                                    windForce = jsonReader.nextInt();
                                } else if (chartName.equals("sun")) {
                                    sun = jsonReader.nextInt();
                                } else if (chartName.equals("tempMin")) {
                                    tempMin = jsonReader.nextInt();
                                } else if (chartName.equals("rain")) {
                                    rain = jsonReader.nextInt();
                                } else {
                                    // Unknown keys are skipped so that extra fields in an entry
                                    // don't break parsing.
                                    jsonReader.skipValue();
                                }
                            }
                            // Values are applied only after the whole entry has been read, so the
                            // order of keys inside an entry does not matter. The hour comes from
                            // that entry's endDate. A missing or null value leaves its slot at 0.
                            if (tempMin != null) {
                                chartTempMin.setValue(hour, tempMin);
                            }
                            if (tempMax != null) {
                                chartTempMax.setValue(hour, tempMax);
                            }
                            if (windForce != null) {
                                chartWind.setValue(hour, windForce);
                            }
                            if (gust != null) {
                                chartGust.setValue(hour, gust);
                            }
                            if (sun != null) {
                                chartSun.setValue(hour, sun);
                            }
                            // Unlike the other values, missing or null rain is written as 0, so
                            // every entry sets its precipitation slot.
                            if (rain == null) {
                                rain = 0;
                            }
                            chartRain.setValue(hour, rain);
                            jsonReader.endObject();
                        }

                        // These saves flush the last day, which no later day change would save;
                        // the null checks cover an empty array, where no chart was ever created.
                        if (chartTempMin != null) {
                            saveChart(chartTempMin);
                        }
                        if (chartTempMax != null) {
                            saveChart(chartTempMax);
                        }
                        if (chartSun != null) {
                            saveChart(chartSun);
                        }
                        if (chartRain != null) {
                            saveChart(chartRain);
                        }
                        if (chartWind != null) {
                            saveChart(chartWind);
                        }
                        if (chartGust != null) {
                            saveChart(chartGust);
                        }

                        jsonReader.endArray();
                        success = true;
                    } else if (name.equals("error") && !nullValue) {
                        // An error message is only logged; it doesn't clear success if
                        // "weatherforecasts" was also read.
                        String errorStr = jsonReader.nextString();
                        Log.e("GetChartDataTask", "doInBackground: error="+errorStr);
                    } else {
                        jsonReader.skipValue();
                    }
                }

                jsonReader.endObject();
                jsonReader.close();
			} catch (IOException e) {
				e.printStackTrace();
                Log.e("GetChartDataTask", "IOException", e);
			} catch (ParseException e) {
				e.printStackTrace();
                Log.e("GetChartDataTask", "ParseException", e);
			} finally {
				try {
					// Closing the JsonReader also closes the reader and stream beneath it, so the
					// stream is closed directly only when the JsonReader was never created.
					if (jsonReader != null) {
						jsonReader.close();
					} else if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					Log.e("GetChartDataTask", "IOException", e);
				}
			}

			// Called on every path that is not cancelled, including failures, so the listener
			// always gets a callback.
			publishProgress();
		}
		return null;
	}

	protected void onCancelled() {
		listener.onCancelled();
	}

	protected void onProgressUpdate(Object... values) {
		// The task may be cancelled between publishProgress and delivery on the UI thread; in that
		// case only onCancelled reports.
		if (!isCancelled()) {
			if (success) {
				listener.onSucceed(null);
			} else {
				// Failure is always reported with code 0, whatever the cause.
				listener.onFailed(0);
			}
		}
	}

}
