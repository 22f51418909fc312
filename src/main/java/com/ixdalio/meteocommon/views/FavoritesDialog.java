/*
 * Builds a list dialog of saved addresses. The labels array follows the order of favorites, so the
 * clicked position indexes straight back into the list. Picking an item and cancelling both call
 * notifyAction on the activity; a pick then passes the chosen address to onAddressChanged.
 */
package com.ixdalio.meteocommon.views;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.List;

public class FavoritesDialog {

	private AlertDialog alertDialog;
	
	public FavoritesDialog(final BaseActivity activity, final List<MeteoAddress> favorites) {
		
		String[] strings = new String[favorites.size()];
		int i = 0;
		for(MeteoAddress address : favorites) {
			strings[i] = address.getAddressForList(activity, Config.COUNTRY_ISO2);
			++i;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.favoris);
		builder.setItems(strings, new DialogInterface.OnClickListener() {        	
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	activity.notifyAction();
		    	activity.onAddressChanged(favorites.get(which));
		    }
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				activity.notifyAction();					
			}
		});	
		// The dialog is built once here, and show() only displays it.
		alertDialog = builder.create();
	}
	
	public void show() {
		alertDialog.show();
	}

}
