/*
 * Represents one saved address in the side menu's favorites. getView shows the address formatted
 * for the configured country and, in edition mode, a delete icon; a tap opens the address through
 * the activity, and a long press offers a dialog with view and delete choices. Deletion goes
 * through the SearchInterface given at construction, which receives this item. Each of these user
 * actions calls notifyAction on the activity before acting.
 */
package com.ixdalio.meteocommon.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.MeteoAddress;

public class FavoriteItem extends MenuListItem {

	private MeteoAddress address = null;
	/**
	 * Read on each bind, so changing it shows or hides the delete icon only once the list rebinds
	 * the row.
	 */
	private boolean editionMode = false;
	
	private SearchInterface searchInterface = null;
	
	public FavoriteItem(BaseActivity activity, MeteoAddress address, SearchInterface searchInterface) {
		super(activity);
		this.address = address;
		this.searchInterface = searchInterface;
	}

	public void setEditionMode(boolean edition) {
		editionMode = edition;
	}

	@Override
	protected int getViewType(int position) {
		return FAVORITE_VIEW_TYPE;
	}
	
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			LayoutInflater inflater = getLayoutInflater();
			v = inflater.inflate(R.layout.menuitem_favorite, parent, false);
		}
		String addressTxt = address.getAddressForList(getActivity(), Config.COUNTRY_ISO2);
		TextView textView = (TextView) v.findViewById(R.id.text);
		textView.setText(addressTxt);
		View icon = v.findViewById(R.id.icon);
		if (editionMode) {

			icon.setVisibility(View.VISIBLE);
			// Set again on every bind, replacing any listener left by the item a recycled view
			// last showed.
			icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View clickedView) {
					activity.notifyAction();					
					delete();
				}
			});

		} else {
			icon.setVisibility(View.GONE);
		}
		return v;
	}
	
	private void view() {
		((BaseActivity) activity).onAddressChanged(address);
	}
	
	private void delete() {
		searchInterface.deleteFavorite(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		activity.notifyAction();
		view();

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(address.getCity());
		// Index 0 views and index 1 deletes, so reordering these labels means changing the checks
		// below.
		String[] items = new String[] { "View", "Delete" };
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	activity.notifyAction();
		        if (which == 0) {
		            view();
		        } else if (which == 1) {
		            delete();
		        }
		    }
		});
		AlertDialog alert =  builder.create();
		alert.show();
		
		// True consumes the long press, so the tap handler does not run as well.
		return true;
	}
	
	public MeteoAddress getAddress() {
		return address;
	}
}
