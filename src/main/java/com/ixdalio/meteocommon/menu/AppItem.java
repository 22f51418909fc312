/*
 * Builds a menu row with an optional icon and a label, and on tap passes the stored store id and
 * package name to the activity's showApp. The extra icon slot of the layout is hidden on every
 * bind. The activity is also kept in a field of the concrete type so showApp can be called on it.
 */
package com.ixdalio.meteocommon.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.R;

/**
 * Row that asks the activity to show another app's page in the given store; view type
 * APP_VIEW_TYPE.
 */
public class AppItem extends MenuListItem {

	private Integer iconDrawable = null;
	private Integer textResource = null;
	private String appPackage = null;
	private int store;

	private DoubleSideMenuActivity activity;
	
	public AppItem(DoubleSideMenuActivity activity, Integer iconDrawable,
			Integer textResource,
			String appPackage, int store) {
		super(activity);
		this.activity = activity;
		this.iconDrawable = iconDrawable;
		this.textResource = textResource;
		this.appPackage = appPackage;
		this.store = store;
	}

	@Override
	protected int getViewType(int position) {
		return APP_VIEW_TYPE;
	}

	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			LayoutInflater inflater = getLayoutInflater();
			v = inflater.inflate(R.layout.menuitem_app, parent, false);
		}
		ImageView iconView = (ImageView) v.findViewById(R.id.main_icon);
		if (iconDrawable == null) {
			// A null icon hides the view but keeps its space.
			iconView.setVisibility(View.INVISIBLE);
		} else {
			iconView.setBackgroundResource(iconDrawable);
			iconView.setVisibility(View.VISIBLE);
		}
		TextView text = (TextView) v.findViewById(R.id.text);
		// textResource is unboxed to an int id here, so a null value fails when the row is bound,
		// and again in toString.
		text.setText(textResource);
		ImageView extraIconView = (ImageView) v.findViewById(R.id.extra_icon);
		extraIconView.setVisibility(View.GONE);
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

		// store and appPackage are passed on unchecked.
		activity.showApp(store, appPackage);

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos,
			long id) {

		return false;
	}
	@Override
	public String toString()
	{	
		return "AppItem=["+this.activity.getString(this.textResource)+"]";
	}

}
