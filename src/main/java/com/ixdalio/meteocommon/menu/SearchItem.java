/*
 * Represents the search box row of the menu. Each bind refills the field from the activity's
 * stored search when it has non-empty text, and wires the keyboard search action and the search
 * button to one check that calls the activity only when the field is not empty. getSearchString
 * reads the field kept from the latest bind, so it throws NullPointerException if called before
 * the first getView.
 */
package com.ixdalio.meteocommon.menu;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.R;

/**
 * Search field row, view type SEARCH_VIEW_TYPE. A search starts only from the keyboard action or
 * the button, never from a row tap.
 */
public class SearchItem extends MenuListItem {

	private EditText searchView;

	public SearchItem(BaseActivity activity) {
		super(activity);
	}

	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			LayoutInflater inflater = getLayoutInflater();
			v = inflater.inflate(R.layout.menuitem_search, parent, false);
		}

		searchView = (EditText) v.findViewById(R.id.search);
		SearchInterface.Search search = ((BaseActivity) getActivity()).getSearch();
		// An empty or missing saved text leaves whatever a recycled view already holds.
		if (search != null && search.text != null && !"".equals(search.text)) {
			searchView.setText(search.text);
		}

		TextView.OnEditorActionListener imActionListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onClickOnSearchButton(v);
				}
				// Returning false lets the platform's default handling of the action still run.
				return false;
			}
		};
		searchView.setOnEditorActionListener(imActionListener);

		View searchButton = v.findViewById(R.id.search_button);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickOnSearchButton(v);
			}
		});

		return v;
	}

	private void onClickOnSearchButton(View v) {
		// Whitespace counts as text: " " passes this check.
		String searchString = searchView.getText().toString();
		if (searchString != null && !"".equals(searchString)) {
			((BaseActivity) getActivity()).onClickOnSearchButton(v);
		}
	}

	@Override
	protected int getViewType(int position) {
		return SEARCH_VIEW_TYPE;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		return false;
	}

	public String getSearchString() {
		return searchView.getText().toString();
	}

}
