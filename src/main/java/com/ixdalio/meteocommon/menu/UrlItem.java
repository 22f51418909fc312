/*
 * A menu list entry that shows an icon and a text label, both given as resource ids, and hands its
 * url to the owning activity's showUrl when tapped. getView fills either a recycled row or a newly
 * inflated menuitem_app row. onItemClick forwards the stored url. Long presses are left
 * unconsumed.
 */
package com.ixdalio.meteocommon.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.R;

/**
 * Menu item that asks the activity to show its url when clicked.
 * 
 * 
 */
public class UrlItem extends MenuListItem {
	
	/**
	 * iconDrawable may be null, which hides the icon. textResource goes to setText and getString,
	 * so it must hold a real string resource id; a null would fail when unboxed.
	 */
	private Integer iconDrawable, textResource;
	private String url;
	
	
	public UrlItem(DoubleSideMenuActivity activity, Integer resourceIconDrawable, Integer resourceTextID, String url) {
		super(activity);
		this.iconDrawable = resourceIconDrawable;
		this.textResource = resourceTextID;
		this.url = url;
	}

	/* (non-Javadoc)
	 * @see com.ixdalio.android.menu.MenuListItem#getViewType(int)
	 */
	@Override
	protected int getViewType(int position) {
		return APP_VIEW_TYPE;
	}
	
	@Override
	public View getView(int position, View previousView, ViewGroup parentView) {
		
        if (previousView == null) {
        	// The row is inflated only when the adapter has no view to recycle. Passing parentView
        	// with attachToRoot false gives the row its layout params from the parent without
        	// adding it to the parent.
        	previousView = getLayoutInflater().inflate(R.layout.menuitem_app, parentView, false);
        }
        ImageView mainIconImageView = (ImageView) previousView.findViewById(R.id.main_icon);

		// A recycled row may still show another item's icon, so both branches set the visibility
		// explicitly. INVISIBLE keeps the icon's space, so the labels stay aligned with rows that
		// have icons.
		if (iconDrawable == null) {
			mainIconImageView.setVisibility(View.INVISIBLE);
		}
		else {
	        mainIconImageView.setBackgroundResource(iconDrawable);
	        mainIconImageView.setVisibility(View.VISIBLE);
		}
		
        TextView textView = (TextView) previousView.findViewById(R.id.text);
        textView.setText(textResource);
        
        ImageView extraIconImage = (ImageView) previousView.findViewById(R.id.extra_icon);
        // GONE hides the extra icon and also removes its space from the row.
        extraIconImage.setVisibility(View.GONE);
        
        return previousView;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
		// Returning false means the long press is not consumed, so it can be handled elsewhere.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		activity.showUrl(url);
	}

	
	@Override
	public String toString() {
		return "UrlItem=[" + activity.getString(textResource) + "]";
	}



}
