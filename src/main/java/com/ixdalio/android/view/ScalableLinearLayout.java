package com.ixdalio.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of a more-apps page, whose alpha the pager adapter changes while the user swipes.
 */
public class ScalableLinearLayout extends LinearLayout {

	public ScalableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
