/*
 * Menu row that locates the device and switches the app to the address found there. When tapped,
 * it notifies the activity, shows the progress dialog and asks MeteoLocationProvider for a
 * location. A null location hides the dialog and shows an unavailable-location toast. Otherwise
 * the coordinates go to AddressProvider for an address search, and the first address returned is
 * passed to onAddressChanged.
 */
package com.ixdalio.meteolib.menu;

import android.location.Location;

import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.menu.ActionItem;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.tools.AddressProvider;
import com.ixdalio.meteocommon.util.OnAddressesFoundListener;
import com.ixdalio.meteolib.R;
import com.ixdalio.meteolib.tools.MeteoLocationProvider;

import java.util.List;

public class LocalizeItem extends ActionItem {

    public LocalizeItem(final BaseActivity activity) {
        super(activity, R.drawable.bt_menu_geoloc, R.string.option_geolocme, null, new Runnable() {
            @Override
            public void run() {
                activity.notifyAction();
                activity.setShowProgressDialog(true);
                new MeteoLocationProvider(activity, new MeteoLocationProvider.OnLocationFoundListener() {
                    @Override
                    public void onLocationFound(Location location) {
                        if (location == null) {
                            // no location found
                            activity.setShowProgressDialog(false);
                            activity.showToast(activity.getResources().getString(R.string.unavailable_location));
                        } else {
                            AddressProvider.searchAddresses(activity, location.getLatitude(), location.getLongitude(), new OnAddressesFoundListener() {
                                @Override
                                public void onAddressesFound(List<MeteoAddress> addresses, boolean error) {
                                    // Nothing is applied when the lookup reports an error or
                                    // returns no addresses; with several results only the first is
                                    // used.
                                    if (!error && addresses != null && addresses.size() > 0) {
                                        activity.onAddressChanged(addresses.get(0));
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }, activity.getResources().getColor(R.color.menu_item_background));
    }
}
