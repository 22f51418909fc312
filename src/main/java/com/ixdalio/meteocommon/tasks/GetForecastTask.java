/*
 * Loads forecasts for one address off the UI thread and reports the outcome to a TaskListener.
 * doInBackground clears earlier results and passes this task to ForecastProvider as its callback.
 * Either callback stores the forecasts or the error and calls publishProgress, so onProgressUpdate
 * reports the stored result on the UI thread unless the task was cancelled.
 */
package com.ixdalio.meteocommon.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdalio.android.TaskListener;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.tools.ForecastProvider;
import com.ixdalio.meteocommon.util.LoadingError;
import com.ixdalio.meteocommon.util.OnForecastLoadedListener;

public class GetForecastTask extends AsyncTask  implements OnForecastLoadedListener {
	
	private static final boolean LOG = false;
	
	private Context context;
	private MeteoAddress address;
	private TaskListener listener;

	private Forecasts forecasts;
	private LoadingError error;
	
	public GetForecastTask(Context context, MeteoAddress address, TaskListener listener) {
		this.context = context;
		this.address = address;
		this.listener = listener;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		if (!isCancelled()) {
			error = null;
			forecasts = null;
			new ForecastProvider().loadForecasts(context, address, this);
		}
		return null;
	}
	
	@Override
	public void onForecastLoaded(Forecasts forecasts) {
		this.forecasts = forecasts;
		publishProgress();
	}

	@Override
	public void onForecastFailedToLoad(LoadingError error) {
		forecasts = null;
		this.error = error;
		publishProgress();
	}
	
	@Override
	protected void onCancelled() {
		listener.onCancelled();
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
		if (!isCancelled()) {
			if (listener != null) {
				// Success needs both no error and non-null forecasts; otherwise onFailed gets the
				// stored error, which is null if the provider reported success with null
				// forecasts.
				if (error == null && forecasts != null) {
					listener.onSucceed(forecasts);
				} else {
					listener.onFailed(error);
				}
			}
		}
	}

}
