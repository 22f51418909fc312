package com.ixdalio.meteocommon.util;

import com.ixdalio.meteocommon.model.Radar;

/**
 * radar is null when loading failed.
 */
public interface OnRadarLoadedListener {
	public void onRadarLoaded(Radar radar);
}
