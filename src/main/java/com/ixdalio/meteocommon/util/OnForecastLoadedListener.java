/*
 * Receives the outcome of a forecast load: the forecasts, or a failure.
 */
package com.ixdalio.meteocommon.util;

import com.ixdalio.meteocommon.model.Forecasts;

/**
 * error may be null.
 */
public interface OnForecastLoadedListener {
	public void onForecastLoaded(Forecasts forecasts);

	public void onForecastFailedToLoad(LoadingError error);
}
