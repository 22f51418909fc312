package com.ixdalio.android;

/**
 * Told which option the user picked in a CustomSpinner menu row, with its label.
 */
public interface OnSpinnerOptionSelectedListener {

	void onSpinnerOptionSelected(int position, String label);

}
