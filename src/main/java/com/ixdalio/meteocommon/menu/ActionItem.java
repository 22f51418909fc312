/*
 * Builds one side-menu row with an optional icon, a text label and an optional extra icon, and
 * runs a stored Runnable when the row is tapped. getView inflates a layout only when no recycled
 * view is passed, then rebinds the background, icon, text and extra icon from the fields on each
 * call. The extra icon view found during binding is kept, so setExtraIconBackgroundResource can
 * update a row already on screen; before the first getView the call only records the resource.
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
 * Menu row that runs a Runnable when tapped; view type MENU_VIEW_TYPE. textResource must be
 * non-null, since it is unboxed to an int resource id in getView and toString.
 */
public class ActionItem extends MenuListItem {

	private Integer iconDrawable = null;
	private ImageView extraIconView = null;
	private Integer extraDrawable = null;
	private Integer textResource = null;

	private Runnable action = null;

	private int backgroundColor;

	public ActionItem(DoubleSideMenuActivity activity, Integer iconDrawable,
			Integer textResource,
			Integer extraDrawable, Runnable action, int backgroundColor) {
		super(activity);
		this.iconDrawable = iconDrawable;
		this.extraDrawable = extraDrawable;
		this.textResource = textResource;
		this.action = action;
		this.backgroundColor = backgroundColor;
	}

	@Override
	protected int getViewType(int position) {
		return MENU_VIEW_TYPE;
	}

	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			LayoutInflater inflater = getLayoutInflater();
			v = inflater.inflate(R.layout.menuitem_with_icon, parent, false);
		}
		v.setBackgroundColor(backgroundColor);
		ImageView iconView = (ImageView) v.findViewById(R.id.main_icon);
		if (iconDrawable == null) {
			// INVISIBLE rather than GONE keeps the icon's space in the layout.
			iconView.setVisibility(View.INVISIBLE);
		} else {
			iconView.setBackgroundResource(iconDrawable);
			iconView.setVisibility(View.VISIBLE);
		}
		TextView text = (TextView) v.findViewById(R.id.text);
		text.setText(textResource);
		// Overwritten on each bind, so it refers to the view of the latest row this item was bound
		// to.
		extraIconView = (ImageView) v.findViewById(R.id.extra_icon);
		if (extraDrawable == null) {
			extraIconView.setVisibility(View.GONE);
		} else {
			setExtraIconBackgroundResource(extraDrawable);
		}
		return v;
	}
	
	/**
	 * Storing the id makes later binds show it too, because getView shows the extra icon whenever
	 * extraDrawable is non-null.
	 */
	public void setExtraIconBackgroundResource(final int resourceId) {
		this.extraDrawable = resourceId;
		if (extraIconView != null) {
			extraIconView.setBackgroundResource(resourceId);
			extraIconView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

		if (action != null) {
			action.run();
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos,
			long id) {

		// Returning false leaves the long press unconsumed.
		return false;
	}
	
	@Override
	public String toString()
	{	
		return "ActionItem=["+this.activity.getString(this.textResource)+"]";
	}

}
