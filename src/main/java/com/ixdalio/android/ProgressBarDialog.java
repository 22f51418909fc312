package com.ixdalio.android;

import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Modal "loading" dialog of DoubleSideMenuActivity. Cancelling it (Back) asks the activity to stop
 * the work in progress and closes only when the activity agrees.
 */
public class ProgressBarDialog extends Dialog {

	private final DoubleSideMenuActivity activity;

	public ProgressBarDialog(DoubleSideMenuActivity activity) {
		super(activity);
		this.activity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(activity));
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void cancel() {
		if (activity.onCancelProgressDialog()) {
			super.cancel();
		}
	}

}
