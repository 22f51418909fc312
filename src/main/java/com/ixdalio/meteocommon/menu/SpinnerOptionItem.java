/*
 * Represents an options row whose value is chosen from a dropdown spinner. The constructor copies
 * the labels into a list and records the starting index. Each getView builds a fresh adapter over
 * that list, attaches a listener that forwards the chosen index and label and remembers the index,
 * then restores selectedIndex. Tap and long press reach the spinner through listeners on the row
 * view itself, so the list-level onItemClick and onItemLongClick do nothing.
 */
package com.ixdalio.meteocommon.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixdalio.android.CustomSpinner;
import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.android.OnSpinnerOptionSelectedListener;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Option row holding a spinner; view type OPTIONS_VIEW_TYPE. Tapping or long-pressing anywhere on
 * the row opens the spinner. The chosen index survives rebinds.
 */
public class SpinnerOptionItem extends MenuListItem {

	private List<String> spinnerItems = null;
	private OnSpinnerOptionSelectedListener spinnerListener = null;
	/**
	 * 0 means no resource: getView then skips the icon or text and leaves whatever the layout or a
	 * recycled view had.
	 */
	private int iconResourceId = 0;
	private int textResourceId = 0;
	/**
	 * Updated by the spinner listener, so the next bind restores the same choice.
	 */
	private int selectedIndex;

	/**
	 * initialIndex is the starting index and must lie within labels.
	 */
	public SpinnerOptionItem(DoubleSideMenuActivity activity,
			int iconResourceId, int textResourceId, String[] labels,
			int initialIndex, OnSpinnerOptionSelectedListener listener) {
		super(activity);
		this.spinnerListener = listener;
		this.selectedIndex = initialIndex;

		// A null labels array throws here; an empty one gives a spinner with no items.
		int length = labels.length;
		spinnerItems = new ArrayList<String>();
		for (int i = 0; i < length; i++) {
			spinnerItems.add(labels[i]);
		}

		this.iconResourceId = iconResourceId;
		this.textResourceId = textResourceId;
	}

	@Override
	protected int getViewType(int position) {
		return OPTIONS_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			LayoutInflater inflater = getLayoutInflater();
			v = inflater.inflate(R.layout.menuitem_option_spinner, parent,
					false);
		}

		if (this.iconResourceId != 0) {
			View icon = v.findViewById(R.id.main_icon);
			icon.setBackgroundResource(this.iconResourceId);
		}
		if (this.textResourceId != 0) {
			TextView text = (TextView) v.findViewById(R.id.text);
			text.setText(this.textResourceId);
		}

		final CustomSpinner spinner = (CustomSpinner) v
				.findViewById(R.id.spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				v.getContext(),
				android.R.layout.simple_spinner_item, spinnerItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Set before setSelection, so restoring the index may itself trigger onItemSelected and
		// report the current value to the listener.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int index, long id) {
				// spinnerListener must be non-null by the time a selection happens, or this
				// throws.
				spinnerListener.onSpinnerOptionSelected(index,
						spinnerItems.get(index));
				selectedIndex = index;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
			
		});
		// Without this the fresh adapter would start at index 0, e.g. initialIndex 2 over three
		// labels shows the third label.
		spinner.setSelection(selectedIndex);
		
		// performClick on the spinner opens its dropdown, so the whole row acts as the spinner.
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				spinner.performClick();
			}
		});

		v.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View clickedView) {
				spinner.performClick();
				// True consumes the long press, so no click follows it.
				return true;
			}
		});

		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		return false;
	}

}
