/*
 * Runs the start-up work off the UI thread. It cancels the OnUpdate alarm, records the network
 * type in analytics, sets up billing when Config.STORE is 0, and then chooses the city whose
 * forecasts to show. With autolocation on, a MeteoLocationProvider is started on the UI thread and
 * onLocationFound carries on from the found position. Otherwise cached forecasts are reused unless
 * they are missing, out of date or for another city, in which case ForecastProvider loads them.
 * The forecast callbacks and the cache path all set the shared forecasts and error fields and call
 * publishProgress. onProgressUpdate reads those fields to tell the listener, since loading can
 * finish after doInBackground has returned.
 */
package com.ixdalio.meteolib.tasks;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.OnUpdate;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.ForecastDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.tools.AddressProvider;
import com.ixdalio.meteocommon.tools.ForecastProvider;
import com.ixdalio.meteocommon.util.LoadingError;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.util.OnAddressesFoundListener;
import com.ixdalio.meteocommon.util.OnForecastLoadedListener;
import com.ixdalio.meteolib.MainActivity;
import com.ixdalio.meteolib.tools.MeteoLocationProvider;

import java.util.List;

public class LaunchTask extends AsyncTask implements MeteoLocationProvider.OnLocationFoundListener,
        OnForecastLoadedListener {

	private MainActivity activity;
	private TaskListener listener;

	/**
	 * Together with error, this holds the result; onProgressUpdate treats a non-null error or a
	 * null forecasts as failure.
	 */
	private Forecasts forecasts;
    private LoadingError error;
	
	public LaunchTask(MainActivity activity, TaskListener listener) {
		this.activity = activity;
		this.listener = listener;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
        OnUpdate.cancelAlarm(activity);

        if (MeteoUtil.isConnected(activity)) {
            String connectionTypeName = MeteoUtil.getConnexionTypeName(activity);
            Log.i("LaunchTask", "doInBackground: connexion=" + connectionTypeName);
            Analytics.getInstance(activity).onEvent("network", connectionTypeName);
        } else {
            Log.e("LaunchTask", "doInBackground: not connected");
            Analytics.getInstance(activity).onEvent("network", "none");
        }

		// Cancellation is checked again between the stages, so a cancelled task stops before the
		// billing setup, the city lookup or the forecast load.
		if (isCancelled()) {
			Log.w("LaunchTask", "doInBackground: task is cancelled");
		} else {
            if (Config.STORE == 0) {
                activity.setupBilling();
            }

			if (isCancelled()) {
				Log.w("LaunchTask", "doInBackground: task is cancelled");
			} else {

                AddressDao addressDao = new AddressDao(activity);
                MeteoAddress currentCity = addressDao.getCurrentCity();
                Log.i("LaunchTask", "doInBackground: currentCity=" + currentCity);

                if (currentCity == null) {
                    // After this fallback, currentCity is null below only if getDefaultAddress
                    // itself returns null.
                    currentCity = MeteoUtil.getDefaultAddress(Config.COUNTRY_ISO2);
                }
                Log.i("LaunchTask", "doInBackground: currentCity=" + currentCity);

                if (isCancelled()) {
                    Log.w("LaunchTask", "doInBackground: task is cancelled");
                } else {
                    OptionDao optionDao = new OptionDao(activity);
                    boolean autolocation = optionDao.getAutolocation();

                    // The location lookup is started on the main thread, and its result comes back
                    // through onLocationFound rather than through this method.
                    if (autolocation || currentCity == null) {
                        // launch geoloc in main thread
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new MeteoLocationProvider(activity, LaunchTask.this);
                            }
                        });
                    } else {
                        // Example: cached forecasts that are still fresh but belong to city A
                        // while the stored city is B are reloaded; if the cached address is null,
                        // only isOutOfDate decides.
                        boolean refresh = false;

                        ForecastDao forecastDao = new ForecastDao(activity);
                        Forecasts previousForecasts = forecastDao.getForecasts();

                        if (previousForecasts == null) {
                            refresh = true;
                        } else {
                            if (previousForecasts.isOutOfDate()) {
                                refresh = true;
                            }
                            // When the cached forecasts are of another city than the stored one
                            // (a tapped widget's, say), the refresh loads the stored city.
                            if (previousForecasts.getAddress() != null &&
                                    !currentCity.equals(previousForecasts.getAddress())) {
                                refresh = true;
                            }
                        }

                        if (refresh) {
                            // if we don't have geonameId, we can search reverse
                            if (currentCity.getGeonameid() == null) {
                                Log.w("DataProvider", "loadForecasts: geonameid is null");
                                ForecastProvider forecastProvider = new ForecastProvider();
                                forecastProvider.loadForecastsByReversegeoloc(activity, currentCity, this);
                            } else {
                                ForecastProvider forecastProvider = new ForecastProvider();
                                forecastProvider.loadForecastsByGeonameid(activity, currentCity,
                                        this);
                            }
                        } else {
                            // A fresh cache is shown at once with no network request.
                            forecasts = previousForecasts;
                            publishProgress();
                        }
                    }
                }
			}
		}

		return null;
	}

	@Override
	public void onLocationFound(Location location) {
        Log.i("LaunchTask", "onLocationFound: location=" + location);
		if (isCancelled()) {
			Log.w("LaunchTask", "onLocationFound: task is cancelled");
		} else {
            AddressDao addressDao = new AddressDao(activity);
            MeteoAddress currentCity = addressDao.getCurrentCity();

            // Without a position, the stored city (or the default one) is loaded by reverse
            // geolocation.
            if (location == null) {
                if (currentCity == null) {
                    currentCity = MeteoUtil.getDefaultAddress(Config.COUNTRY_ISO2);
                }
                ForecastProvider forecastProvider = new ForecastProvider();
                forecastProvider.loadForecastsByReversegeoloc(activity, currentCity, this);
            } else {
                // Both fields are reset before the address search, because onForecastLoaded sets
                // only forecasts, and a leftover error would make a later success be reported as a
                // failure.
                forecasts = null;
                error = null;

                AddressProvider.searchAddresses(activity, location.getLatitude(), location.getLongitude(),
                        new OnAddressesFoundListener() {
                            @Override
                            public void onAddressesFound(List<MeteoAddress> addresses, boolean error) {
                                // The first address returned is taken as the located city; an
                                // error flag, a null list or an empty list falls back to the
                                // country's default address, loaded by geonameid.
                                if (!error && addresses != null && addresses.size() > 0) {
                                    for (int i = 0 ; i < addresses.size() ; i++) {
                                        Log.v("IDMOBILE", "DataProvider.loadForecastsByLocation.onAddressesFound: addresses["+i+"]="+addresses.get(i));
                                    }
                                    Log.i("IDMOBILE", "Localized in "+addresses.get(0));

                                    ForecastProvider forecastProvider = new ForecastProvider();
                                    forecastProvider.loadForecastsByReversegeoloc(activity, addresses.get(0), LaunchTask.this);

                                } else {
                                    ForecastProvider forecastProvider = new ForecastProvider();
                                    MeteoAddress defaultAddress = MeteoUtil.getDefaultAddress(Config.COUNTRY_ISO2);
                                    forecastProvider.loadForecastsByGeonameid(activity, defaultAddress, LaunchTask.this);
                                }
                            }
                        });

            }
		}
	}

    @Override
    public void onForecastLoaded(Forecasts forecasts) {
        // Leaves error as it is, so the result counts as a success only if no earlier error was
        // recorded.
        this.forecasts = forecasts;
        publishProgress();
    }

    @Override
    public void onForecastFailedToLoad(LoadingError error) {
        this.forecasts = null;
        this.error = error;
        // Clearing forecasts ensures that onProgressUpdate reports this load as failed even if an
        // earlier load had succeeded.
        publishProgress();
    }

	@Override
	protected void onCancelled() {
		Log.i("LaunchTask", "onCancelled");
        listener.onCancelled();
	}

	@Override
	protected void onProgressUpdate(Object... values) {
        if (!isCancelled()) {
            if (listener != null) {
                // If a callback delivers null forecasts with no error, onFailed receives null.
                if (error != null || forecasts == null) {
                    listener.onFailed(error);
                } else {
                   listener.onSucceed(forecasts);
                }
            }

        }
	}

}
