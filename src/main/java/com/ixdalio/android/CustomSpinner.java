/*
 * Shows the chosen item's text in a TextView and lets the user pick another from an AlertDialog
 * list instead of a drop-down. setAdapter copies the adapter's items into a String array and makes
 * both click and long click open the dialog. A pick sets the text through setSelection and reports
 * the index to the listener, while cancelling reports that nothing was selected. setAdapter has to
 * run before setSelection or the dialog, since both read the copied strings.
 */
package com.ixdalio.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * A TextView replacing a Spinner, letting the user pick an item in a dialog.
 */
public class CustomSpinner extends TextView {


    /*
     * =====================================================
     *
     * Constructors.
     *
     * =====================================================
     */

    public CustomSpinner(Context context) {
        super(context);
    }


    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /*
     * =====================================================
     *
     * Public methods.
     *
     * =====================================================
     */

    /**
     * Set the title of the dialog.
     */
    public void setDialogTitle(String title) {
        dialogTitle = title;
    }


    /*
     * =====================================================
     *
     * Selection dialog.
     *
     * =====================================================
     */

    private void openSpinnerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Sets a title only when it has text after trimming, so a blank title gives a dialog with
        // no title.
        if (dialogTitle != null && !"".equals(dialogTitle.trim())) {
            builder.setTitle(dialogTitle);
        }

        // Lists the copied strings; which is the index of the tapped entry.
        builder.setItems(strings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setSelection(which);
                // Passes no parent or view and gives the index as both position and id.
                listener.onItemSelected(null, null, which, which);
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                listener.onNothingSelected(null);
            }

        });
        builder.create().show();
    }


    /*
     * =====================================================
     *
     * Implementation of Spinner methods.
     *
     * =====================================================
     */

    public void setAdapter(SpinnerAdapter adapter) {
        // Copies the items once, so later adapter changes are not shown until setAdapter is called
        // again.
        int count = adapter.getCount();
        strings = new String[count];
        for (int i = 0; i < count; i++) {
            // Casts each item to String, so an adapter holding other types throws
            // ClassCastException here.
            strings[i] = (String) adapter.getItem(i);
        }

        setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                openSpinnerDialog();
            }

        });
        // Returns true so the long click is consumed and does not also fire the normal click.
        setOnLongClickListener(new OnLongClickListener() {

            public boolean onLongClick(View v) {
                openSpinnerDialog();
                return true;
            }
        });
    }


    @SuppressWarnings("unused")
    public void setDropDownViewResource(int resourceId) {
        // too bad, has no effect !
        Log.w("IDMOBILE", "CustomSpinner.setDropDownViewResource: callback ignored");

    }


    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }


    /**
     * Sets the text from the copied strings; the index must lie within the adapter's count.
     */
    public void setSelection(int selectedIndex) {
        this.setText(strings[selectedIndex]);
    }


    /*
     * =====================================================
     *
     * Private variables.
     *
     * =====================================================
     */

    private String dialogTitle;
    /**
     * Labels copied from the adapter, indexed like the adapter's positions.
     */
    private String[] strings;
    private AdapterView.OnItemSelectedListener listener;

}
