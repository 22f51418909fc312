/*
 * Abstract menu row that keeps its activity and that activity's layout inflater for building views
 * in getView. The integer constants 0 through 10 name eleven kinds of row for getViewType.
 * Subclasses supply click and long-click handling and the view, and MenuListAdapter calls these
 * handlers for the item at the clicked position.
 */
package com.ixdalio.android.menu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixdalio.android.DoubleSideMenuActivity;

public abstract class MenuListItem {

	public static final int SEARCH_VIEW_TYPE = 0;
	public static final int RESULT_VIEW_TYPE = 1;
	public static final int MENU_VIEW_TYPE = 2;
	public static final int OPTIONS_VIEW_TYPE = 3;
	public static final int LANGUAGE_VIEW_TYPE = 4;
	public static final int ADS_VIEW_TYPE = 5;
	public static final int FAVORITE_VIEW_TYPE = 6;
	public static final int DISPLAY_VIEW_TYPE = 7;
	public static final int APP_VIEW_TYPE = 8;
	public static final int MOREAPPS_VIEW_TYPE = 9;
	public static final int MORERESULTS_VIEW_TYPE = 10;
	
	private LayoutInflater inflater;
	
	protected DoubleSideMenuActivity activity;

	/**
	 * The inflater is fetched once here, so the activity must already be usable when a row is
	 * built.
	 */
	public MenuListItem(DoubleSideMenuActivity activity) {
		this.activity = activity;		
		inflater = activity.getLayoutInflater();	
	}

	public LayoutInflater getLayoutInflater() {
		return inflater;
	}
	
	public Activity getActivity() {
		return activity;
	}

	public abstract void onItemClick(AdapterView<?> adapterView, View clickedView, int position, long id);

	public abstract boolean onItemLongClick(AdapterView<?> adapterView, View clickedView, int pos, long id);

	/**
	 * Both id methods default to 0, so rows that do not override them share the same id.
	 */
	public long getId() {
		return 0;
	}
	
	public int getItemId(){
		return 0;
	}
	
	public abstract View getView(int position, View convertView, ViewGroup parent);

	protected abstract int getViewType(int position);
}
