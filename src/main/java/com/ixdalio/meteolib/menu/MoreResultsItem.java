/*
 * List row that re-runs a search: it always shows the extend_search string, and when clicked it
 * clears the country on the Search object it was given and calls the main activity's search button
 * handler. It reports its own view type, so it only reuses views of its own kind.
 */
package com.ixdalio.meteolib.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.menu.SearchInterface;
import com.ixdalio.meteolib.MainActivity;
import com.ixdalio.meteolib.R;

public class MoreResultsItem extends MenuListItem {

    /**
     * Reference to the caller's Search object, changed in place on click.
     */
    private SearchInterface.Search search;

    public MoreResultsItem(MainActivity activity, SearchInterface.Search search) {
        super(activity);
        this.search = search;
    }

    @Override
    protected int getViewType(int position) {
        // MORERESULTS_VIEW_TYPE keeps this row from reusing views of other row kinds that report
        // different types.
        return MORERESULTS_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // No recycled view, inflate from XML
            view = getLayoutInflater().inflate(R.layout.menuitem_result, parent, false);
        } else {
            view = convertView;
        }

        // The text is set on every bind because a recycled view is reused as is.
        TextView tv = (TextView) view.findViewById(R.id.text);
        tv.setText(R.string.extend_search);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // The country is cleared before the handler runs, on the same Search object the
        // constructor received, so the caller sees the change.
        search.country = null;
        ((MainActivity) getActivity()).onClickOnSearchButton(view);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
        return false;
    }
}
