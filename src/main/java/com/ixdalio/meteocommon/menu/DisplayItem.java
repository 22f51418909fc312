/*
 * Holds the text for a non-interactive menu row, given directly or as a string resource id, and
 * binds it into the result-row layout on each getView.
 */
package com.ixdalio.meteocommon.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.R;

/**
 * Text-only row, view type DISPLAY_VIEW_TYPE. It reuses the result-row layout and ignores taps and
 * long presses.
 */
public class DisplayItem extends MenuListItem {

	/**
	 * The first constructor overwrites this default with whatever it is given, including null.
	 */
	private String text = "";

	public DisplayItem(DoubleSideMenuActivity activity, String text) {
		super(activity);
		this.text = text;
	}
	
	public DisplayItem(DoubleSideMenuActivity activity, int textResourceId) {
		// The string is resolved once here, so later changes to the resources do not alter this
		// row's stored text.
		this(activity, activity.getResources().getString(textResourceId));
	}

	@Override
	protected int getViewType(int position) {
		return DISPLAY_VIEW_TYPE;
	}
	
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			LayoutInflater inflater = getLayoutInflater();
			v = inflater.inflate(R.layout.menuitem_result, parent, false);
		}
		TextView textView = (TextView) v.findViewById(R.id.text);
		textView.setText(text);
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		return false;
	}

	@Override
	public String toString()
	{	
		return "DisplayItem: text=" + this.text;
	}
}
