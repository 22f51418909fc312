package com.ixdalio.meteolib.appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteolib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration screen for the {@link MeteoWidgetProvider MeteoWidgetProvider} AppWidget.
 */
public class AppwidgetActivity extends Activity {

    private static final String TAG = "IDMOBILE";
    private static final boolean LOG_APPWIDGET = false;
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private Handler mHandler;
	private CitiesAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the result to CANCELED. This will cause the widget host to cancel
		// out of the widget placement if they press the back button.
		setResult(RESULT_CANCELED);

		// Find the widget id from the intent.
		Intent intent = getIntent();
		// An intent without extras leaves mAppWidgetId invalid, so the check below finishes the
		// activity.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// If they gave us an intent without the widget id, just bail.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// The result is still RESULT_CANCELED here, so the host drops the widget placement.
			finish();
			return;
		}

		// Saved addresses, or the default one when none is saved.
		List<MeteoAddress> addresses = new AddressDao(this).getAddresses();
		// A null or empty list from the DAO is replaced by a single default address for
		// Config.COUNTRY_ISO2, so the list is never empty.
		if (addresses == null || addresses.size() == 0) {
			addresses = new ArrayList<MeteoAddress>();
			MeteoAddress defaultAddress = MeteoUtil.getDefaultAddress(Config.COUNTRY_ISO2);
			addresses.add(defaultAddress);
		}

		setTitle(R.string.cityselect);
		// The handler is created on the main thread. The posted runnable therefore sets the
		// adapter on the UI thread, after onCreate returns.
		mHandler = new Handler();
		setContentView(R.layout.citysearch);
		final ListView lv = (ListView) findViewById(R.id.listViewCities);

		mAdapter = new CitiesAdapter(this, addresses);
		
		// Runnable to update array adapter in UI thread
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				lv.setAdapter(mAdapter);
			}
		});

		// click on listview
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MeteoAddress address = (MeteoAddress) mAdapter.getItem(position);

				// Push widget update with the selected address
				final Context context = AppwidgetActivity.this;
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				// The host sends no first update while a configuration activity is in use, so the
				// widget must be filled here before finishing.
				MeteoWidgetProvider.updateAppWidget(context, appWidgetManager, mAppWidgetId,
						address);

				// Make sure we pass back the original appWidgetId
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
				// Without RESULT_OK and the same widget id, the host discards the widget once this
				// activity finishes.
				setResult(RESULT_OK, resultValue);
				finish();
			}
		});

	}

}
