/*
 * Stand-in for BaseView of the Smaato SOMA SDK, which no registry here serves: the view of a
 * banner, which shows a plain grey block with the word "Ad" once loaded.
 */
package com.smaato.soma;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class BaseView extends TextView {

    public BaseView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }
}
