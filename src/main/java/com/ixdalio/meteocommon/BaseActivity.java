/*
 * Defines the contract that activities must meet for search, popups, unit and locale changes,
 * address changes and forecast display. It also declares a single AsyncTask slot behind
 * getCurrentTask and setCurrentTask, which the one concrete method checks.
 */
package com.ixdalio.meteocommon;

import android.os.AsyncTask;
import android.view.View;

import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.android.popup.PopupManager;
import com.ixdalio.meteocommon.menu.SearchInterface;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;

public abstract class BaseActivity extends DoubleSideMenuActivity {

	abstract public SearchInterface.Search getSearch();
	
	abstract public void resetSearch();
	
	abstract public PopupManager getPopupManager();

	/**
	 * The slot may hold null when no task is running, and isCurrentTaskCancelledOrNone treats that
	 * case as true.
	 */
	abstract public AsyncTask getCurrentTask();
	
	abstract public void setCurrentTask(AsyncTask task);

	/**
	 * False once a newer task has replaced a cancelled one, so the cancelled task's listener
	 * leaves the newer task, its progress dialog and its tab alone.
	 */
	public boolean isCurrentTaskCancelledOrNone() {
		// The task is read once, so both the null check and the cancelled check apply to the same
		// object.
		AsyncTask current = getCurrentTask();
		return current == null || current.isCancelled();
	}
	
	abstract public void onClickOnSearchButton(View v);

	abstract public void onElevationChanged(int position);
	
	abstract public void onLocaleChanged(String langCode);
	
	abstract public void onTemperatureChanged();
	
	abstract public void onSpeedChanged();
	
	abstract public void onAddressChanged(MeteoAddress address);

	abstract public void notifyLoad();
	
	abstract public MeteoAddress getCurrentCity();
	
	abstract public void displayForecasts(final Forecasts forecasts);
	
}
