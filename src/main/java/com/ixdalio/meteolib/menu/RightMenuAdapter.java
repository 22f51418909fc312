/*
 * Backs the right slide menu with a list of rows: a search row at index 0, a localize row, a
 * favorites header action row, and one row per favorite address at the end. Search results are
 * inserted just below the search row, starting at index 1, so the favorite rows always stay at the
 * tail. The favorite and result rows are found only by counting from the end or from index 1, so
 * the sizes of the favorites and searchResults lists must match the rows shown.
 */
package com.ixdalio.meteolib.menu;

import com.ixdalio.android.menu.MenuListAdapter;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.menu.ActionItem;
import com.ixdalio.meteocommon.menu.DisplayItem;
import com.ixdalio.meteocommon.menu.FavoriteItem;
import com.ixdalio.meteocommon.menu.ResultItem;
import com.ixdalio.meteocommon.menu.SearchInterface;
import com.ixdalio.meteocommon.menu.SearchItem;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteolib.MainActivity;
import com.ixdalio.meteolib.R;

import java.util.ArrayList;
import java.util.List;

public class RightMenuAdapter extends MenuListAdapter implements SearchInterface 
{
    private MainActivity activity;
    private MenuListItem localizeItem;
    private MenuListItem favoriteItem;
    private SearchItem searchItem;
    /**
     * Whether the favorite rows currently show their edit mode, flipped by the header's action
     * button.
     */
    private boolean editingFavorites = false;
    /**
     * Records whether setSearchResult inserted rows, so removeSearchResult knows whether there is
     * anything to take out.
     */
    private boolean searchResultShown = false;
    private List<MeteoAddress> favorites;
    private List<MeteoAddress> searchResults;
    
    public RightMenuAdapter(MainActivity activity, List<MeteoAddress> favorites)
    {
        super(activity.getSlideHolder(), false);
        this.favorites = favorites;
        this.activity = activity;
        
        searchResults = new ArrayList<MeteoAddress>();
        
        addItems();
    }
    
    /**
     * Rows are appended in this order, and the favorites must come last because toggleFavoriteMode
     * and setFavorites address them from the end of the list.
     */
    private void addItems()
    {
        searchItem = new SearchItem(activity);
        add(searchItem);
        
        localizeItem = new LocalizeItem(activity);
        add(localizeItem);
        
        favoriteItem = new ActionItem(activity, R.drawable.bt_menu_favorites, R.string.favoris, 
                R.drawable.bt_menu_edit_fav, new Runnable() {

                    @Override
                    public void run() {
                        activity.notifyAction();
                        toggleFavoriteMode();
                    }
                }, 
                activity.getResources().getColor(R.color.menu_item_background));
        add(favoriteItem);
        
        for (MeteoAddress address : favorites) {
            add(new FavoriteItem(activity, address, this));
        }
    }
    
    private void toggleFavoriteMode() {
        editingFavorites = !editingFavorites;

        // Favorite items are the last entries of the list
        int toUpdateCount = favorites.size();
        // With 3 favorites and 7 rows, this updates rows 6, 5 and 4. Any search result rows sit at
        // index 1, before these, so they are not touched.
        for (int i = 1; i <= toUpdateCount; i++) {
            ((FavoriteItem) getItem(getCount() - i)).setEditionMode(editingFavorites);
        }
        activity.getRightMenuListView().invalidateViews();
    }
    
    @Override
    public void removeADS() {
        
    }
    
    @Override
    public void deleteFavorite(FavoriteItem item) {
        // Both the row and the address are removed, so the favorites size still equals the number
        // of favorite rows that the other methods count from the tail.
        remove(item);
        favorites.remove(item.getAddress());

        AddressDao dao = new AddressDao(activity);
        dao.deleteAddress(item.getAddress());
        
        notifyDataSetChanged();
    }
    
    @Override
    public String getSearchText() {
        return searchItem.getSearchString();
    }
    
    public void setFavorites(List<MeteoAddress> favorites)
    {
        // Drops as many tail rows as the old list had, before the field is switched to the new
        // list.
        int toDeleteCount = this.favorites.size();
        for (int i = 0; i < toDeleteCount; i++) {
            remove(getCount() - 1);
        }
        
        this.favorites = favorites;

        int toAddCount = favorites.size();
        for (int i = 0; i < toAddCount; i++) {
            add(new FavoriteItem(activity, favorites.get(i), this));
        }
        notifyDataSetChanged();
    }
    
    @Override
    public void removeSearchResult() {
        // A shown search with no results occupies exactly one row at index 1; otherwise each
        // result takes one row starting at index 1, followed by the more-results row if one was
        // shown.
        if (searchResultShown) {
            // An empty result list still produced one row, either the no-result message or a
            // more-results row, at index 1.
            if (searchResults.size() == 0) {
                remove(1);
            }
            else {
                int toDeleteCount = searchResults.size();
                if (toDeleteCount > 0) {
                    for (int i = 0; i < toDeleteCount; i++) {
                        remove(1);
                    }
                    // The more-results row was inserted before the result rows, so once those rows
                    // are gone it has moved up to index 1.
                    if (getItem(1) instanceof MoreResultsItem) {
                        remove(1);
                    }
                }
            }
        }
        searchResults = new ArrayList<MeteoAddress>();
        searchResultShown = false;
    }
    
    @Override
    public void setSearchResult(List<MeteoAddress> searchResults) {
        this.searchResults = searchResults;
        int toAddCount = searchResults.size();
        Search search = activity.getSearch();
        
        // When the search has a country, the more-results row is shown in place of the no-result
        // message.
        if (toAddCount == 0) {
            if (search.country == null) {
                insert(new DisplayItem(activity, R.string.searchTextNoResult), 1);
            }
            else {
                insert(new MoreResultsItem(activity, search), 1);
            }
        }
        else {
            if (search.country != null) {
                insert(new MoreResultsItem(activity, search), 1);
            }
            // Inserting in reverse at index 1 keeps the list order: results A, B, C go in as C, B,
            // A and end up at rows 1, 2 and 3, with any more-results row at row 4.
            for (int i = toAddCount - 1; i >= 0 ; i--) {
                insert(new ResultItem(activity, searchResults.get(i)), 1);
            }
        }
        searchResultShown = true;
    }
    
    @Override
    public void onAddressesFound(List<MeteoAddress> addresses, boolean error) {
        activity.hideKeyboard();
        // The rows are changed inside a runnable passed to runOnUiThread, and a null list is shown
        // the same way as an empty result.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (addresses == null) {
                    setSearchResult(new ArrayList<MeteoAddress>());
                }
                else {
                    setSearchResult(addresses);
                }
                activity.setShowProgressDialog(false);
            }
            
        });
    }
    
    @Override
    public void refreshItems() {
        // Rebuilds every row from the current favorites list.
        removeAll();
        // The rebuilt rows hold no search results.
        searchResultShown = false;
        addItems();
        notifyDataSetChanged();
    }
    
}
