package com.ixdalio.android.popup;

/**
 * Told when the user touches a play/pause control, so the activity can pass the action on to the
 * PopupManager.
 */
public interface OnActionListener {

	void onAction();

}
