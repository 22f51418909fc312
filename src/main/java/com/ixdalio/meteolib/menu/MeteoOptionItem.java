/*
 * Renders one row of the options group in one of three modes, chosen by which fields the
 * constructor filled: a checkbox when checked is set, a spinner when spinnerItems is set, and
 * otherwise a flag image with a click listener. getView inflates the given layout only when no
 * view is recycled, then binds the widgets of the chosen mode each time. Values the user changes,
 * the checkbox state and the spinner index, are written back to the fields, so a later bind shows
 * them again.
 */
package com.ixdalio.meteolib.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.android.CustomSpinner;
import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.android.OnSpinnerOptionSelectedListener;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteolib.R;

import java.util.ArrayList;
import java.util.List;

public class MeteoOptionItem extends MenuListItem {

    /**
     * The layout must contain the ids the chosen mode looks up: spinner, autolocation or
     * language_flag.
     */
    private int itemLayoutResourceId;

    private View.OnClickListener onClickListener;
    private Integer flagImageResourceId = null;

    private List<String> spinnerItems = null;
    private int selectedIndex;
    private OnSpinnerOptionSelectedListener spinnerListener = null;

    /**
     * Null marks a row that is not a checkbox; getView tests it together with spinnerItems to pick
     * the language mode.
     */
    private Boolean checked = null;

    /**
     * Zero means the layout's own icon and text are left untouched.
     */
    private int iconResourceId = 0;
    private int textResourceId = 0;

    /**
     * Checkbox mode, chosen by the boolean parameter; passing an int flag id selects the language
     * overload below instead.
     */
    public MeteoOptionItem(DoubleSideMenuActivity activity, int itemLayoutResourceId, View.OnClickListener onClickListener, boolean checked) {
        super(activity);
        this.itemLayoutResourceId = itemLayoutResourceId;
        this.onClickListener = onClickListener;
        this.checked = checked;
    }

    /**
     * constructor for language
     */
    public MeteoOptionItem(DoubleSideMenuActivity activity, int itemLayoutResourceId, View.OnClickListener onClickListener, int flagImageResourceId) {
        super(activity);
        this.itemLayoutResourceId = itemLayoutResourceId;
        this.onClickListener = onClickListener;
        this.flagImageResourceId = flagImageResourceId;
    }

    /**
     * Spinner mode with icon and text taken from the layout itself; the array is copied into a new
     * list.
     */
    public MeteoOptionItem(DoubleSideMenuActivity activity, int itemLayoutResourceId, String[] items, int selectedIndex, OnSpinnerOptionSelectedListener spinnerListener) {
        super(activity);
        this.itemLayoutResourceId = itemLayoutResourceId;
        this.spinnerListener = spinnerListener;
        this.selectedIndex = selectedIndex;
        int itemCount = items.length;
        this.spinnerItems = new ArrayList<String>();
        for (int i = 0; i < itemCount; i++) {
            spinnerItems.add(items[i]);
        }
    }

    /**
     * constructor for option items with spinner
     */
    public MeteoOptionItem(DoubleSideMenuActivity activity, int iconResourceId, int textResourceId, String[] items, final int selectedIndex, OnSpinnerOptionSelectedListener spinnerListener) {
        super(activity);
        // Always uses the generic spinner layout, whose icon and text getView fills from the given
        // resource ids.
        this.itemLayoutResourceId = R.layout.menuitem_option_spinner;
        this.spinnerListener = spinnerListener;
        this.selectedIndex = selectedIndex;
        int itemCount = items.length;
        this.spinnerItems = new ArrayList<String>();
        for (int i = 0; i < itemCount; i++) {
            spinnerItems.add(items[i]);
        }
        this.iconResourceId = iconResourceId;
        this.textResourceId = textResourceId;
    }

    /**
     * All MeteoOptionItem rows report OPTIONS_VIEW_TYPE, whatever their layout.
     */
    @Override
    protected int getViewType(int position) {
        return OPTIONS_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled view keeps whatever the previous bind left, so each mode below sets its
            // own listeners again.
            convertView = getLayoutInflater().inflate(itemLayoutResourceId, parent, false);
        }

        if (spinnerItems != null) {
            if (iconResourceId != 0) {
                convertView.findViewById(R.id.main_icon).setBackgroundResource(iconResourceId);
            }
            if (textResourceId != 0) {
                TextView text = (TextView) convertView.findViewById(R.id.text);
                text.setText(textResourceId);
            }

            final CustomSpinner spinner = (CustomSpinner) convertView.findViewById(R.id.spinner);
            // A new adapter is built on every bind over the same spinnerItems list.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(convertView.getContext(), android.R.layout.simple_spinner_item, spinnerItems);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            // The listener is installed before setSelection, so it can be called for the restored
            // index as well as for user picks. Callers must cope with being told the current
            // value, as the menu adapter's listeners do by comparing with the stored unit.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    spinnerListener.onSpinnerOptionSelected(position, spinnerItems.get(position));
                    // Stored so the next bind restores the user's choice instead of the index
                    // given to the constructor.
                    selectedIndex = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            spinner.setSelection(selectedIndex);

            // Tapping or long-pressing anywhere on the row opens the spinner's dropdown; the
            // long-press handler returns true to consume the event.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    spinner.performClick();
                }
            };
            convertView.setOnClickListener(onClickListener);
            View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    spinner.performClick();
                    return true;
                }
            };
            convertView.setOnLongClickListener(longClickListener);
        }

        if (checked != null) {
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.autolocation);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field is updated before delegating, so the new state survives a rebind.
                    checked = ((CheckBox) view).isChecked();
                    onClickListener.onClick(view);
                }
            });
            // Shows the current value, kept up to date on each tap. The click listener is
            // responsible for saving changes.
            checkBox.setChecked(checked.booleanValue());
        }

        if (checked == null && spinnerItems == null) {
            // language
            ImageView imageView = (ImageView) convertView.findViewById(R.id.language_flag);
            // A flag id of 0 clears the background, so an unrecognized language shows no flag.
            imageView.setBackgroundResource(flagImageResourceId);
            convertView.setOnClickListener(onClickListener);
        }

        return convertView;
    }

    /**
     * Row clicks are handled by the listeners set in getView, so the list-level callbacks do
     * nothing and report long clicks as unhandled.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
        return false;
    }
}
