/*
 * Represents one address from a search and binds its formatted text. On tap it prepares the
 * activity (hides the keyboard, turns on the progress dialog, resets the search), builds a
 * GetForecastTask for the address, cancels whatever task the activity reports as current,
 * registers the new task as current and starts it. The activity's current-task slot is the shared
 * state: the callbacks clear it on failure, and on cancellation only when no live newer task holds
 * it.
 */
package com.ixdalio.meteocommon.menu;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.tasks.GetForecastTask;

/**
 * Search result row; view type RESULT_VIEW_TYPE. A tap loads forecasts for the address and replaces
 * any running forecast task.
 */
public class ResultItem extends MenuListItem {

	private MeteoAddress address = null;
	private BaseActivity activity;

	public ResultItem(BaseActivity activity, MeteoAddress address) {
		super(activity);
		this.activity = activity;
		this.address = address;
	}

	@Override
	protected int getViewType(int position) {
		return RESULT_VIEW_TYPE;
	}
	
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			LayoutInflater inflater = getLayoutInflater();
			v = inflater.inflate(R.layout.menuitem_result, parent, false);
		}
		String addressTxt = address.getAddressForList(getActivity(), Config.COUNTRY_ISO2);
		TextView textView = (TextView) v.findViewById(R.id.text);
		textView.setText(addressTxt);
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		activity.hideKeyboard();
		activity.notifyAction();		
		// Nothing in this class turns the dialog off on success; only the cancellation branch
		// below resets it.
		activity.setShowProgressDialog(true);
		activity.resetSearch();
		AsyncTask forecastsTask = new GetForecastTask(getActivity(), address, new TaskListener() {
			@Override
			public void onSucceed(Object result) {
				// The cast assumes the task delivers a Forecasts object.
				Forecasts forecasts = (Forecasts) result;
				activity.displayForecasts(forecasts);
				activity.notifyLoad();
			}

			@Override
			public void onFailed(Object result) {
				activity.setCurrentTask(null);
				activity.showAlert(activity.getString(R.string.error), activity.getString(R.string.failed_page), false);
			}

			@Override
			public void onCancelled() {
				// On cancellation no alert is shown. The dialog is hidden only if no newer task has
				// replaced this one.
				if (activity.isCurrentTaskCancelledOrNone()) {
					activity.setShowProgressDialog(false);
					activity.setCurrentTask(null);
				}
			}
		});
		// The old task is cancelled before the new one is registered. Its onCancelled callback
		// reaches the main thread only after this method returns, so it then finds the new,
		// uncancelled task current and leaves the dialog and slot alone.
		AsyncTask currentTask = activity.getCurrentTask();
		if (currentTask != null) {
			currentTask.cancel(true);
		}
		activity.setCurrentTask(forecastsTask);
		// Starting last means the task is registered as current before any of its callbacks can
		// run.
		forecastsTask.execute();

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		return false;
	}
	
	@Override
	public String toString()
	{	
		StringBuilder str = new StringBuilder(getClass().getSimpleName());
		str.append(": address=").append(this.address);
		return str.toString();
	}
}
