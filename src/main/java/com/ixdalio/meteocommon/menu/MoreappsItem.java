/*
 * Represents a menu row that leads to the developer's app listing, with an optional icon and
 * label. A missing icon leaves the icon view invisible and a missing label leaves the text empty.
 * Tap and long press do the same thing: the popup manager's screen when the activity has one,
 * otherwise showDeveloperPage, which picks a URL for the configured store and hands it to the
 * activity's showUrl.
 */
package com.ixdalio.meteocommon.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.R;

/**
 * Row leading to the developer's app listing; view type MOREAPPS_VIEW_TYPE. It uses the popup
 * manager's screen when there is one, otherwise the store page.
 */
public class MoreappsItem extends MenuListItem {
	
	private BaseActivity activity;

	private Integer iconDrawable = null;
	private Integer textResource = null;
	private int store;

	/**
	 * This constructor leaves store at 0 and icon and text null, so the row binds blank, and the
	 * store fallback reaches the default case unless AppUtil defines one of the store constants as
	 * 0.
	 */
	public MoreappsItem(BaseActivity activity) {
		super(activity);
		this.activity = activity;
	}

	public MoreappsItem(BaseActivity activity, int storeType, int iconDrawable,
			int textResource) {
		super(activity);
		this.activity = activity;
		this.store = storeType;
		this.iconDrawable = iconDrawable;
		this.textResource = textResource;
	}

	@Override
	protected int getViewType(int position) {
		return MOREAPPS_VIEW_TYPE;
	}

	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			LayoutInflater inflater = getLayoutInflater();
			v = inflater.inflate(R.layout.menuitem_moreapps, parent, false);
		}
		ImageView iconView = (ImageView) v.findViewById(R.id.main_icon);
		if (iconDrawable == null) {
			iconView.setVisibility(View.INVISIBLE);
		} else {
			iconView.setBackgroundResource(iconDrawable);
			iconView.setVisibility(View.VISIBLE);
		}
		TextView text = (TextView) v.findViewById(R.id.text);
		if (textResource == null) {
			// An explicit empty string is needed, because passing a null Integer to setText would
			// fail on unboxing.
			text.setText("");
		} else {
			text.setText(textResource);
		}
		return v;
	}

	private void showDeveloperPage() {
		String url;
		// store is checked only here, at click time. Any value other than GOOGLE_STORE,
		// AMAZON_STORE and SAMSUNG_STORE throws IllegalStateException.
		switch (store) {
		case AppUtil.GOOGLE_STORE: // Google Play
			url = "https://play.google.com/store/apps/developer?id=Example+Developer";
			break;
		case AppUtil.AMAZON_STORE: // Amazon
			url = "http://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&field-brandtextbin=Example%20Developer&node=2350149011";
			break;
		case AppUtil.SAMSUNG_STORE: // Samsung
			url = "samsungapps://SellerDetail/SELLER_ID";
			break;
		default:
			throw new IllegalStateException("Unknown store [" + store + "]");
		}
		activity.showUrl(url);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

		// getPopupManager is called twice, and the second call assumes the same non-null result.
		if (activity.getPopupManager() == null) {
			showDeveloperPage();
		} else {
			this.activity.getPopupManager().showMoreapps();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos,
			long id) {

		if (activity.getPopupManager() == null) {
			showDeveloperPage();
		} else {
			this.activity.getPopupManager().showMoreapps();
		}

		// Consumes the long press after acting like a tap, so the tap handler does not run again.
		return true;
	}

}
