package com.ixdalio.meteocommon.menu;

/**
 * Implemented by the left menu adapters that can fold their option and language rows.
 */
public interface OptionsInterface {

	void closeOptions(boolean animate);

	void closeLanguages(boolean animate);

}
