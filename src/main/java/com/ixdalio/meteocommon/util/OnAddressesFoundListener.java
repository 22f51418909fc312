package com.ixdalio.meteocommon.util;

import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.List;

/**
 * addresses may be null or empty; error is true when the search failed.
 */
public interface OnAddressesFoundListener {
	public void onAddressesFound(List<MeteoAddress> addresses, boolean error);
}
