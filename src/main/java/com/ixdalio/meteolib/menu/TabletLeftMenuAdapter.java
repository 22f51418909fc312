/*
 * Builds and maintains the tablet's left slide-out menu as one flat list of rows: the search row,
 * a localize row, a favorites header followed by one row per favorite, an optional ad-removal row,
 * then the options, more, share, bug, rate, help and credit rows. The collapsible sections
 * (options, languages nested inside options, and the localized "more" items) open by inserting
 * rows at positions looked up from the moreItem and shareItem anchors. They close by removing the
 * same number of rows, and boolean flags record which sections are open so a second open does not
 * insert twice. Search results are inserted starting at position 1, just below the search row, and
 * are removed from there. Rows call back into the adapter through the SearchInterface and
 * OptionsInterface methods, and refreshItems resets the flags and rebuilds everything through
 * addItems.
 */
package com.ixdalio.meteolib.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.ixdalio.android.OnSpinnerOptionSelectedListener;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.billing.Billing;
import com.ixdalio.android.menu.MenuListAdapter;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.menu.ActionItem;
import com.ixdalio.meteocommon.menu.DisplayItem;
import com.ixdalio.meteocommon.menu.FavoriteItem;
import com.ixdalio.meteocommon.menu.LanguageItem;
import com.ixdalio.meteocommon.menu.OptionsInterface;
import com.ixdalio.meteocommon.menu.ResultItem;
import com.ixdalio.meteocommon.menu.SearchInterface;
import com.ixdalio.meteocommon.menu.SearchItem;
import com.ixdalio.meteocommon.model.Language;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.util.UnitUtil;
import com.ixdalio.meteolib.MainActivity;
import com.ixdalio.meteolib.R;
import com.ixdalio.meteolib.ShareActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Row positions are looked up from anchor rows each time they are needed, except for
 * optionItemCount, so rows added or removed in other sections (search results, favorites) do not
 * throw the section arithmetic off.
 */
public class TabletLeftMenuAdapter extends MenuListAdapter implements SearchInterface, OptionsInterface {

    /**
     * Host activity, used for resources, DAOs, dialogs and callbacks such as onTemperatureChanged
     * and onSpeedChanged.
     */
    private MainActivity activity;

    /**
     * Favorites header row; the favorite rows directly follow it, so its position + 1 is the first
     * favorite row.
     */
    private MenuListItem favoriteItem;
    private SearchItem searchItem;

    /**
     * Its size tells toggleFavoriteMode and setFavorites how many rows after favoriteItem are
     * favorite rows, so it must stay in step with those rows.
     */
    private List<MeteoAddress> favorites;
    /**
     * Its size tells removeSearchResult how many result rows to take off from position 1.
     */
    private List<MeteoAddress> searchResults;

    /**
     * Toggled by the favorites header's extra icon and pushed to every favorite row.
     */
    private boolean editingFavorites = false;
    /**
     * True between setSearchResult and removeSearchResult, so that removal takes nothing off when
     * nothing was inserted.
     */
    private boolean searchResultShown = false;

    /**
     * Open flags that stop the open methods from inserting a section twice and the close methods
     * from removing rows that are not there.
     */
    private boolean isOptionsOpened = false;
    private boolean isMoreOpened = false;
    private boolean isLanguagesOpened = false;

    /**
     * Number of rows openOptions inserted (four in this code), which closeOptions removes again.
     */
    private int optionItemCount = 0;

    private MenuListItem localizeItem;

    private ActionItem optionItem;
    /**
     * moreItem is the anchor for options: option rows and language rows are inserted directly
     * before it.
     */
    private ActionItem moreItem;
    /**
     * Anchor for the more section: localized items go directly before it, so they sit between
     * moreItem and shareItem.
     */
    private MenuListItem shareItem;
    /**
     * Stays null unless the ad-removal row was added, which removeADS checks.
     */
    private ActionItem inappBillingItem;

    /**
     * Fetched from the activity once and then reused; when it is null or empty, the more section
     * never opens.
     */
    private List<MenuListItem> localizedItems;

    /**
     * Passed to rate and getLocalizedMenuItems, while the billing, share and bug-report rows read
     * Config.STORE instead.
     */
    private int store;

    /**
     * Keeps the caller's favorites list itself rather than a copy, so deleteFavorite's removals
     * show up in that list; rows are built straight away.
     */
    public TabletLeftMenuAdapter(MainActivity activity, List<MeteoAddress> favorites, int store) {
        super(activity.getSlideHolder(), false);
        this.activity = activity;
        this.favorites = favorites;
        this.store = store;
        searchResults = new ArrayList<MeteoAddress>();
        addItems();
    }

    /**
     * The order of the add calls is the on-screen order, and the anchor lookups rely on it. The
     * final openMore(false) expands the more section, without animation, whenever localized items
     * exist.
     */
    private void addItems() {
        searchItem = new SearchItem(activity);
        add(searchItem);

        localizeItem = new LocalizeItem(activity);
        add(localizeItem);

        // The header's extra icon (edit favorites) runs toggleFavoriteMode.
        favoriteItem = new ActionItem(activity,
                R.drawable.bt_menu_favorites,
                R.string.favoris,
                R.drawable.bt_menu_edit_fav, new Runnable() {
                    public void run() {
                        toggleFavoriteMode();
                    }
                }, activity.getResources().getColor(R.color.menu_item_background));
        add(favoriteItem);

        // Passing this lets each favorite row call back into deleteFavorite.
        for (MeteoAddress address : favorites) {
            add(new FavoriteItem(activity, address, this));
        }

        // Shown only when in-app billing is available for Config.STORE and the user has not paid.
        if (Billing.hasInappBilling(activity, Config.STORE) && !activity.userPaid()) {
            inappBillingItem = new ActionItem(activity,
                    R.drawable.bt_menu_remove_ads,
                    R.string.option_remove_ads,
                    null,
                    new Runnable() {
                        public void run() {
                            // The positive button starts the one-year purchase flow and the
                            // negative button starts the subscription flow.
                            new AlertDialog.Builder(activity)
                                    .setTitle(String.format(
                                            activity.getString(R.string.buy_adsfree),
                                            activity.getString(R.string.app_name_complete)))
                                    .setMessage(R.string.buy_adsfree_popup_content)
                                    .setPositiveButton(R.string.one_year, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            activity.launchPurchaseFlow("otadsfree");
                                        }
                                    })
                                    .setNegativeButton(R.string.subscribe, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            activity.launchPurchaseFlow("subadsfree");
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert).show();
                        }
                    }, activity.getResources().getColor(R.color.menu_item_background));
            add(inappBillingItem);
        }

        // Starts with the down arrow, which openOptions swaps for the up arrow.
        optionItem = new ActionItem(activity, R.drawable.bt_menu_options, R.string.options,
                R.drawable.bt_menu_down,
                new Runnable() {
                    public void run() {
                        toggleOptions();
                    }
                }, activity.getResources().getColor(R.color.menu_item_background));
        add(optionItem);

        moreItem = new ActionItem(activity, R.drawable.bt_menu_moreapps,
                R.string.option_more,
                R.drawable.bt_menu_down,
                new Runnable() {
                    public void run() {
                        toggleMore();
                    }
                }, activity.getResources().getColor(R.color.menu_item_background));
        add(moreItem);

        shareItem = new ActionItem(activity, R.drawable.bt_menu_share, R.string.option_share, null,
                new Runnable() {
                    public void run() {
                        share();
                    }
                }, activity.getResources().getColor(R.color.menu_item_background));
        add(shareItem);

        // No bug-report row is added when Config.STORE is AppUtil.AMAZON_STORE.
        if (Config.STORE != AppUtil.AMAZON_STORE) {
            add(new ActionItem(activity,
                    R.drawable.bt_menu_signalbug,
                    R.string.option_send_bug, null,
                    new Runnable() {
                        public void run() {
                            bugReport();
                        }
                    }, activity.getResources().getColor(R.color.menu_item_background)));
        }

        // Passes "menu" as the place the rating was started from.
        add(new ActionItem(activity, R.drawable.bt_menu_rate, R.string.rating_text, null,
                new Runnable() {
                    public void run() {
                        activity.rate(store, "menu");
                    }
                }, activity.getResources().getColor(R.color.menu_item_background)));

        add(new ActionItem(activity, R.drawable.bt_menu_help, R.string.help, null,
                new Runnable() {
                    public void run() {
                        activity.showHelpDialog(0);
                        Analytics.getInstance(activity).onPageView("help");
                    }
                }, activity.getResources().getColor(R.color.menu_item_background)));

        // Its action is null, so the row only displays the content credit.
        add(new ActionItem(activity,
                R.drawable.ic_app_meteonews,
                R.string.content_from_meteonews,
                null,
                null,
                activity.getResources().getColor(R.color.meteonews_item_background)));

        openMore(false);

    }

    /**
     * Closes the menu, then builds a report from the last searched name and the current city's
     * geonameid, which stays null when there is no current city. It opens a mail chooser with that
     * text, logs the event and then finishes the activity.
     */
    private void bugReport() {
        getSlideHolder().close();
        AddressDao dao = new AddressDao(activity);
        String geonameid = null;
        String cityName = dao.getLastSearch();
        if (dao.getCurrentCity() != null) {
            geonameid = dao.getCurrentCity().getGeonameid();
        }
        String text = MeteoUtil
                .getBugReportText(activity, geonameid, cityName);
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                "appsupport@support.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "bug report: "
                + activity.getString(R.string.app_name));
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(emailIntent,
                "Mail"));
        Analytics.getInstance(activity).onEvent("bugreport",
                geonameid);
        activity.finish();
    }

    /**
     * Closes the menu, then hands the share text to ShareActivity, started for a result with
     * request code 1, and logs the share.
     */
    private void share() {
        getSlideHolder().close();
        String text = MeteoUtil.getShareText(activity, Config.STORE);

        Intent shareIntent = new Intent(activity.getApplicationContext(), ShareActivity.class);
        shareIntent.putExtra("text", text);
        activity.startActivityForResult(shareIntent, 1);
        Analytics.getInstance(activity).onEvent("share");
    }

    private void toggleMore() {
        if (isMoreOpened) {
            closeMore();
        } else {
            openMore(true);
        }
    }

    private void toggleOptions() {
        if (isOptionsOpened) {
            closeOptions(true);
        } else {
            openOptions(true);
        }
    }

    /**
     * Closes without animation but opens with animation.
     */
    private void toggleLanguages() {
        if (isLanguagesOpened) {
            closeLanguages(false);
        } else {
            openLanguages(true);
        }
    }

    /**
     * Looked up on every call, because rows shift as sections and search results come and go.
     */
    private int getPositionForMore() {
        return getPosition(moreItem);
    }

    private int getPositionForShare() {
        return getPosition(shareItem);
    }

    /**
     * Inserts the localized items directly before shareItem, each at index + i so they keep their
     * list order. For example, with share at 12 and three items, they land at 12, 13 and 14, and
     * share moves to 15. When animate is true insert is used, otherwise plain add.
     */
    private void openMore(boolean animate) {

        if (localizedItems == null) {
            localizedItems = activity.getLocalizedMenuItems(store);
        }

        if (localizedItems != null && localizedItems.size() > 0 && !isMoreOpened) {
            int index = getPositionForShare();
            if (index >= 0) {

                moreItem.setExtraIconBackgroundResource(R.drawable.bt_menu_up);

                for (int i = 0; i < localizedItems.size(); i++) {
                    if (animate) {
                        insert(localizedItems.get(i), index + i);
                    } else {
                        add(index + i, localizedItems.get(i));
                    }
                }
                isMoreOpened = true;
                notifyDataSetChanged();
            } else {
                Log.e("LeftMenuAdapter", "openMore: share item not found");
                logItems();
            }

        }
    }

    /**
     * Removes rows by object, last item first, so no positions are needed.
     */
    private void closeMore() {
        if (isMoreOpened) {
            moreItem.setExtraIconBackgroundResource(R.drawable.bt_menu_down);
            for (int i = localizedItems.size() - 1; i >= 0; i--) {
                remove(localizedItems.get(i));
            }
            isMoreOpened = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Inserts four rows directly before moreItem: autolocation, temperature, speed and language.
     * Each insertion increments index, so the rows keep that order. For example, with moreItem at
     * 9 they fill 9 to 12, moreItem moves to 13, and optionItemCount becomes 4.
     */
    private void openOptions(boolean animate) {
        if (!isOptionsOpened) {
            optionItem.setExtraIconBackgroundResource(R.drawable.bt_menu_up);
            int firstIndex = getPositionForMore();
            int index = firstIndex;

            // Captured by the autolocation listener, which saves the checkbox state each time it
            // is clicked.
            final OptionDao optionDao = new OptionDao(activity);

            // auto location
            MenuListItem item;
            item = new MeteoOptionItem(activity, R.layout.menuitem_option_autolocation,
                    new View.OnClickListener() {

                        public void onClick(View v) {
                            boolean checked = ((CheckBox) v).isChecked();
                            optionDao.saveAutoLocation(checked);
                            Analytics.getInstance(activity).onEvent(
                                    "autolocalize", String.valueOf(checked));
                        }
                    }, optionDao.getAutolocation());
            if (animate) {
                insert(item, index);
            } else {
                add(index, item);
            }
            index++;

            // temperature unit

            final String[] temperatureStrings = {"°C", "°F"};
            int selectedIndex;
            final int currentTempUnit;
            currentTempUnit = new OptionDao(activity).getTemperatureUnit();
            // Stored codes CELSIUS_UNIT (0) and FARENTHEIT_UNIT (1) map directly to spinner
            // positions; any other stored value shows °C.
            switch (currentTempUnit) {
                case UnitUtil.CELSIUS_UNIT:
                    selectedIndex = 0;
                    break;
                case UnitUtil.FARENTHEIT_UNIT:
                    selectedIndex = 1;
                    break;
                default:
                    selectedIndex = 0;
                    break;
            }
            OnSpinnerOptionSelectedListener onSpinnerSelected = new OnSpinnerOptionSelectedListener() {
                @Override
                public void onSpinnerOptionSelected(int position, String name) {
                    // Maps the spinner position back to a unit code, in the same order as
                    // temperatureStrings.
                    Integer newTempUnit = null;
                    String analyticsName = "undefined";
                    switch (position) {
                        case 0:
                            newTempUnit = UnitUtil.CELSIUS_UNIT;
                            analyticsName = "celsius";
                            break;
                        case 1:
                            newTempUnit = UnitUtil.FARENTHEIT_UNIT;
                            analyticsName = "farenheit";
                            break;
                    }
                    // Compared with the stored unit, so choosing the unit already in use does not
                    // save or notify.
                    OptionDao optionDao = new OptionDao(activity);
                    if (newTempUnit != optionDao.getTemperatureUnit()) {
                        optionDao.saveTemperatureUnit(newTempUnit);
                        activity.onTemperatureChanged();
                        Analytics.getInstance(activity).onEvent("temperature", analyticsName);
                    }
                }
            };
            item = new MeteoOptionItem(activity,
                    R.layout.menuitem_option_temperature,
                    temperatureStrings, selectedIndex,
                    onSpinnerSelected);
            if (animate) {
                insert(item, index);
            } else {
                add(index, item);
            }
            index++;

            // speed unit
            final String[] speedStrings = {"km/h", "mph", "m/s", "kts",
                    "Bft"};
            final int currentSpeedUnit = new OptionDao(activity).getSpeedUnit();
            // Stored codes KMH_UNIT (0) to BFT_UNIT (4) match the order of speedStrings; any other
            // stored value shows km/h.
            switch (currentSpeedUnit) {
                case UnitUtil.KMH_UNIT:
                    selectedIndex = 0;
                    break;
                case UnitUtil.MPH_UNIT:
                    selectedIndex = 1;
                    break;
                case UnitUtil.MS_UNIT:
                    selectedIndex = 2;
                    break;
                case UnitUtil.KTS_UNIT:
                    selectedIndex = 3;
                    break;
                case UnitUtil.BFT_UNIT:
                    selectedIndex = 4;
                    break;
                default:
                    selectedIndex = 0;
                    break;
            }

            onSpinnerSelected = new OnSpinnerOptionSelectedListener() {
                @Override
                public void onSpinnerOptionSelected(int position, String name) {
                    // Maps the position in speedStrings order. For example, choosing "kts"
                    // (position 3) saves KTS_UNIT and calls onSpeedChanged, but only when that
                    // differs from the stored unit.
                    Integer newSpeedUnit = null;
                    String analyticsName = "undefined";
                    switch (position) {
                        case 0:
                            newSpeedUnit = UnitUtil.KMH_UNIT;
                            analyticsName = "kmh";
                            break;
                        case 1:
                            newSpeedUnit = UnitUtil.MPH_UNIT;
                            analyticsName = "mph";
                            break;
                        case 2:
                            newSpeedUnit = UnitUtil.MS_UNIT;
                            analyticsName = "ms";
                            break;
                        case 3:
                            newSpeedUnit = UnitUtil.KTS_UNIT;
                            analyticsName = "kts";
                            break;
                        case 4:
                            newSpeedUnit = UnitUtil.BFT_UNIT;
                            analyticsName = "bft";
                            break;
                    }
                    OptionDao optionDao = new OptionDao(activity);
                    if (newSpeedUnit != optionDao.getSpeedUnit()) {
                        optionDao.saveSpeedUnit(newSpeedUnit);
                        activity.onSpeedChanged();
                        Analytics.getInstance(activity).onEvent("speed", analyticsName);
                    }
                }
            };
            item = new MeteoOptionItem(activity, R.layout.menuitem_option_speed,
                    speedStrings, selectedIndex,
                    onSpinnerSelected);
            if (animate) {
                insert(item, index);
            } else {
                add(index, item);
            }
            index++;

            // language
            View.OnClickListener onClickListener = new View.OnClickListener() {

                public void onClick(View v) {
                    toggleLanguages();
                }
            };
            // The stored locale wins; otherwise the device configuration's locale string is used.
            // flagId stays 0 when no Language matches.
            String currentLocaleString = new OptionDao(activity).getLocale();
            if (currentLocaleString == null) {
                currentLocaleString = activity.getResources().getConfiguration().locale.toString();
            }
            Language currentLanguage = Language.getFromLocale(currentLocaleString);
            int flagId = 0;
            if (currentLanguage != null) {
                flagId = currentLanguage.getFlagResourceId();
            }
            item = new MeteoOptionItem(activity,
                    R.layout.menuitem_option_language, onClickListener, flagId);

            if (animate) {
                insert(item, index);
            } else {
                add(index, item);
            }
            index++;

            isOptionsOpened = true;
            notifyDataSetChanged();
            // Recorded so closeOptions removes exactly the rows added here.
            optionItemCount = index - firstIndex;
        }
    }

    /**
     * Languages are closed first, because their rows sit between the language option row and
     * moreItem. Removal then runs upward from the row above moreItem. For example, with options at
     * 9 to 12 and more at 13, it removes 12, 11, 10 and 9.
     */
    public void closeOptions(boolean animate) {
        if (isOptionsOpened) {
            optionItem.setExtraIconBackgroundResource(R.drawable.bt_menu_down);
            closeLanguages(false);
            int index = getPositionForMore() - 1;
            for (int i = 0; i < optionItemCount; i++) {
                remove(index - i, animate);
            }
            isOptionsOpened = false;
            notifyDataSetChanged();
        }
    }

    /**
     * The list is reversed and every row is inserted at the same index, so each insert pushes the
     * earlier ones down. For A, B, C, inserting C, then B, then A at 13 gives A, B, C in order,
     * all directly above moreItem.
     */
    private void openLanguages(boolean animate) {
        List<Language> languageList = Language.getLanguages();
        Collections.reverse(languageList);
        if (!isLanguagesOpened) {
            int index = getPositionForMore();
            for (Language language : languageList) {
                if (animate) {
                    insert(new LanguageItem(activity, language), index);
                } else {
                    add(index, new LanguageItem(activity, language));
                }
            }

            isLanguagesOpened = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Relies on Language.LANGUAGE_COUNT equalling the number of rows openLanguages inserted.
     */
    public void closeLanguages(boolean animate) {
        if (isLanguagesOpened) {
            int index = getPositionForMore() - 1;
            // Removes the language rows upward from the row just above moreItem.
            for (int i = 0; i < Language.LANGUAGE_COUNT; i++) {
                remove(index - i, animate);
            }
            isLanguagesOpened = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the inherited items lock while logging each row with its position.
     */
    public void logItems() {
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                Log.v("FixedAnimatedBaseAdapter", "logItems: #" + i + " " + items.get(i));
            }
        }
    }


    /**
     * Does nothing when the ad-removal row was never added.
     */
    public void removeADS() {
        if (inappBillingItem != null) {
            remove(inappBillingItem);
        }
    }

    /**
     * Flips the mode and casts each row after the header to FavoriteItem, which relies on
     * favorites.size() matching the number of favorite rows. invalidateViews then redraws the rows
     * without changing the data.
     */
    private void toggleFavoriteMode() {
        editingFavorites = !editingFavorites;
        int toUpdateCount = favorites.size();
        int firstFavoriteIndex = getPosition(favoriteItem) + 1;
        for (int i = 0; i < toUpdateCount; i++) {
            ((FavoriteItem) getItem(firstFavoriteIndex + i)).setEditionMode(editingFavorites);
        }
        activity.getLeftMenuListView().invalidateViews();
    }

    /**
     * Removes the row, the address from favorites (keeping the count in step with the rows) and
     * the stored address.
     */
    @Override
    public void deleteFavorite(FavoriteItem item) {

        remove(item);

        favorites.remove(item.getAddress());
        new AddressDao(activity).deleteAddress(item.getAddress());

        notifyDataSetChanged();
    }

    @Override
    public String getSearchText() {
        return searchItem.getSearchString();
    }

    /**
     * Removes the old rows by repeatedly taking the same position, since each removal moves the
     * next row up, then adds the new ones in order. The given list becomes the tracked favorites
     * list.
     */
    public void setFavorites(List<MeteoAddress> addresses) {

        int toDeleteCount = favorites.size();
        int toAddCount;
        int firstFavoriteIndex = getPosition(favoriteItem) + 1;
        for (int i = 0; i < toDeleteCount; i++) {
            remove(firstFavoriteIndex);
        }

        favorites = addresses;
        toAddCount = favorites.size();
        for (int i = 0; i < toAddCount; i++) {
            add(firstFavoriteIndex + i, new FavoriteItem(activity, addresses.get(i), this));
        }
        notifyDataSetChanged();
    }

    @Override
    public void removeSearchResult() {
        if (searchResultShown) {
            if (searchResults.size() == 0) {
                remove(1);
            } else {
                int toDeleteCount = searchResults.size();
                if (toDeleteCount > 0) {
                    // Result rows were inserted from position 1 downward, so repeatedly removing
                    // position 1 takes them off from the top, followed by the more-results row if
                    // one was shown.
                    for (int i = 0; i < toDeleteCount; i++) {
                        remove(1);
                    }
                    if (getItem(1) instanceof MoreResultsItem) {
                        remove(1);
                    }
                }
            }
            searchResultShown = false;
        }
        searchResults = new ArrayList<MeteoAddress>();
    }

    @Override
    public void setSearchResult(List<MeteoAddress> searchResults) {
        this.searchResults = searchResults;
        int toAddCount = searchResults.size();

        Search search = activity.getSearch();

        if (toAddCount == 0) {
            if (search.country == null) {
                insert(new DisplayItem(activity, R.string.searchTextNoResult), 1);
            } else {
                insert(new MoreResultsItem(activity, search), 1);
            }
        } else {
            if (search.country != null) {
                insert(new MoreResultsItem(activity, search), 1);
            }

            for (int i = toAddCount - 1; i >= 0; i--) {
                insert(new ResultItem(activity, searchResults.get(i)), 1);
            }
        }
        searchResultShown = true;
    }

    @Override
    public void onAddressesFound(final List<MeteoAddress> addresses, boolean isSearchError) {
        activity.hideKeyboard();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (addresses == null) {
                    setSearchResult(new ArrayList<MeteoAddress>());
                } else {
                    setSearchResult(addresses);
                }
                activity.setShowProgressDialog(false);
            }
        });
    }

    @Override
    public void refreshItems() {
        // Rebuilds the whole menu from scratch through addItems, whose rows start with every
        // section closed.
        removeAll();
        // The flags are reset so that the open methods act on the rebuilt rows rather than
        // treating them as already open.
        searchResultShown = false;
        isOptionsOpened = false;
        isLanguagesOpened = false;
        isMoreOpened = false;
        addItems();
        notifyDataSetChanged();
    }
}
