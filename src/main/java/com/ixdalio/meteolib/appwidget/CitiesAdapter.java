/*
 * Feeds a list of addresses to a ListView, one row per address showing its list label for the
 * configured country. Rows are built from the listitem_city layout, and recycled rows are reused.
 * The adapter reads the caller's list directly, so changes made to that list later show up on the
 * next redraw.
 */
package com.ixdalio.meteolib.appwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteolib.R;

import java.util.List;

public class CitiesAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MeteoAddress> mAddresses;

	public CitiesAdapter(Context context, List<MeteoAddress> addresses) {
		mInflater = LayoutInflater.from(context);
        mAddresses = addresses;
	}

	public int getCount() {
		return mAddresses.size();
	}

	public Object getItem(int position) {
		return mAddresses.get(position);
	}

	/**
	 * The position doubles as the row id, so ids are only stable while the list order stays the
	 * same.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A layout is inflated only when there is no recycled row; otherwise the old row's
			// text view is simply overwritten below.
			convertView = mInflater.inflate(R.layout.listitem_city, null);
		}

		// display text
		TextView tv = (TextView) convertView.findViewById(R.id.text);
		// Every row's label is recomputed here from the address and Config.COUNTRY_ISO2, so
		// scrolling never shows a stale recycled label.
		tv.setText(mAddresses.get(position).getAddressForList(convertView.getContext(), Config.COUNTRY_ISO2));

		return convertView;
	}

}
