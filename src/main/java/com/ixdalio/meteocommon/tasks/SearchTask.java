/*
 * Runs a proxy address search for a SearchInterface.Search and passes the results back to the
 * SearchInterface. doInBackground only starts AddressProvider.searchAddressOnProxy, which runs its
 * own AsyncTask. Its callback copies the error flag and address list into this task's fields and
 * calls publishProgress. onProgressUpdate then forwards them to searchInterface unless the task
 * was cancelled.
 */
package com.ixdalio.meteocommon.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixdalio.meteocommon.menu.SearchInterface;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.tools.AddressProvider;
import com.ixdalio.meteocommon.util.OnAddressesFoundListener;

import java.util.List;

public class SearchTask extends AsyncTask {
	
	private static final boolean LOG = true;
	
	private Context context;
	private SearchInterface.Search search;
	private SearchInterface searchInterface;
	private OnAddressesFoundListener listener;
	
	private boolean error = false;
	private List<MeteoAddress> addresses = null;
	
	
	public SearchTask(Context context, SearchInterface.Search search, SearchInterface searchInterface) {
		this.context = context;
		this.search = search;
		this.searchInterface = searchInterface;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// If the task is cancelled before it runs, no search starts and searchInterface is never
		// called.
		if (isCancelled()) {
			if (LOG) Log.w("SearchTask", "doInBackground: task is cancelled");
		}
		else {
			AddressProvider.searchAddressOnProxy(context, search, 
					new OnAddressesFoundListener() {
				
				@Override
				public void onAddressesFound(List<MeteoAddress> addresses, boolean error) {
					if (LOG) Log.i("SearchTask", "doInBackground.onAddressesFound: error=" + error+" addresses="+addresses);
					SearchTask.this.error = error;
					SearchTask.this.addresses = addresses;
					publishProgress();
				}
			});
		}
		return null;
	}
	
	@Override
	protected void onCancelled() {
		if (LOG) Log.i("SearchTask", "onCancelled");
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
		if (LOG) Log.i("SearchTask", "onProgressUpdate");
		// Cancelling after the search has started does not stop the proxy request; its result is
		// simply dropped here.
		if (isCancelled()) {
			Log.w("SearchTask", "onProgressUpdate: isCancelled");
		}
		else {
			Log.w("SearchTask", "onProgressUpdate: calling onAddressesFound on " + searchInterface);
			// addresses is null after a proxy status other than "ok" or after a failure before the
			// list was built; error tells the two cases apart only for failures.
			searchInterface.onAddressesFound(addresses, error);
		}
	}

}
