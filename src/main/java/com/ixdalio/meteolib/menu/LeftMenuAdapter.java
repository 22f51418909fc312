/*
 * Builds the slide-out side menu as a list of rows and expands or collapses three groups of extra
 * rows inside it. The constructor adds the fixed rows in order: an optional remove-ads row,
 * options, more, share, an optional bug-report row, rating, help, and a last row with no action.
 * It then opens the options and more groups without animation. Each group is placed by looking up
 * the current position of a fixed anchor row: option and language rows go just above moreItem, and
 * localized rows go just above shareItem. The open flags and optionItemCount record what is
 * currently inserted, and the close methods rely on those rows still sitting directly above their
 * anchor.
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
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.menu.ActionItem;
import com.ixdalio.meteocommon.menu.LanguageItem;
import com.ixdalio.meteocommon.menu.OptionsInterface;
import com.ixdalio.meteocommon.model.Language;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.util.UnitUtil;
import com.ixdalio.meteolib.MainActivity;
import com.ixdalio.meteolib.R;
import com.ixdalio.meteolib.ShareActivity;

import java.util.Collections;
import java.util.List;

public class LeftMenuAdapter extends MenuListAdapter implements OptionsInterface {

    private BaseActivity activity;

    /**
     * Store identifier passed in by the caller and used for the localized more rows and the rating
     * action, while the billing and bug-report checks read Config.STORE instead.
     */
    private int store;
    /**
     * Anchor for the options group: option and language rows are inserted at its position, so they
     * end up just above it.
     */
    private ActionItem moreItem;

    /**
     * Anchor for the more group: localized rows are inserted at its position, so they sit between
     * moreItem and shareItem.
     */
    private MenuListItem shareItem;

    /**
     * Created only when in-app billing exists for the store and the user has not paid, otherwise
     * null, which removeADS checks.
     */
    private ActionItem inappBillingItem;
    private ActionItem optionItem;

    /**
     * These flags make opening an open group or closing a closed one do nothing, so the row
     * positions stay consistent.
     */
    private boolean isOptionsOpened = false;
    private boolean isMoreOpened = false;
    private boolean isLanguagesOpened = false;

    /**
     * Localized rows are fetched on the first openMore and reused afterwards, so closeMore can
     * remove exactly the objects that were inserted.
     */
    private List<MenuListItem> localizedItems;

    /**
     * Number of rows the last openOptions inserted (4 after a full open); closeOptions removes
     * that many rows above moreItem.
     */
    private int optionItemCount = 0;

    public LeftMenuAdapter(final MainActivity activity, int store) {
        super(activity.getSlideHolder(), false);
        this.activity = activity;
        this.store = store;

        // The dialog offers a one-time purchase and a subscription, and each button starts the
        // purchase flow with its own product id.
        if (Billing.hasInappBilling(activity, Config.STORE)) {
            if (!activity.userPaid()) {
                inappBillingItem = new ActionItem(activity, R.drawable.bt_menu_remove_ads, R.string.option_remove_ads, null, new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                                .setTitle(String.format(activity.getString(R.string.buy_adsfree), activity.getString(R.string.app_name_complete)))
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
                                .setIcon(android.R.drawable.ic_dialog_alert);
                        builder.show();
                    }
                }, activity.getResources().getColor(R.color.menu_item_background));
                add(inappBillingItem);
            }
        }

        // options
        optionItem = new ActionItem(activity, R.drawable.bt_menu_options, R.string.options, R.drawable.bt_menu_down,
                new Runnable() {
                    @Override
                    public void run() {
                        toggleOptions();
                    }
                }, activity.getResources().getColor(R.color.menu_item_background));
        add(optionItem);

        // more
        moreItem = new ActionItem(activity, R.drawable.bt_menu_moreapps, R.string.option_more, R.drawable.bt_menu_down, new Runnable() {
            @Override
            public void run() {
                toggleMore();
            }
        }, activity.getResources().getColor(R.color.menu_item_background));
        add(moreItem);

        // share
        shareItem = new ActionItem(activity, R.drawable.bt_menu_share, R.string.option_share, null, new Runnable() {
            @Override
            public void run() {
                share();
            }
        }, activity.getResources().getColor(R.color.menu_item_background));
        add(shareItem);

        // The bug-report row is left out when Config.STORE is AppUtil.AMAZON_STORE.
        if (Config.STORE != AppUtil.AMAZON_STORE) {
            // bug report
            add(new ActionItem(activity, R.drawable.bt_menu_signalbug, R.string.option_send_bug, null, new Runnable() {
                @Override
                public void run() {
                    bugReport();
                }
            }, activity.getResources().getColor(R.color.menu_item_background)));
        }

        // rating
        add(new ActionItem(activity, R.drawable.bt_menu_rate, R.string.rating_text, null, new Runnable() {
            @Override
            public void run() {
                activity.rate(LeftMenuAdapter.this.store, "menu");
            }
        }, activity.getResources().getColor(R.color.menu_item_background)));

        // help
        add(new ActionItem(activity, R.drawable.bt_menu_help, R.string.help, null, new Runnable() {
            @Override
            public void run() {
                // Opens the help dialog with argument 0 and records a page view under "help".
                activity.showHelpDialog(0);
                Analytics.getInstance(activity).onPageView("help");
            }
        }, activity.getResources().getColor(R.color.menu_item_background)));

        // meteonews content
        add(new ActionItem(activity, R.drawable.ic_app_meteonews, R.string.content_from_meteonews, null, null, activity.getResources().getColor(R.color.meteonews_item_background)));

        // openOptions runs first and inserts above moreItem, then openMore inserts above
        // shareItem, so the groups don't overlap. Example without a billing row: options at 0 and
        // moreItem at 1, the four option rows fill 1 to 4, and moreItem moves to 5.
        openOptions(false);
        openMore(false);
    }

    /**
     * Puts the current city id (null when no current city is saved) and the last search into a
     * report text, opens a mail chooser with it, logs the event with that id, then finishes the
     * activity.
     */
    private void bugReport() {
        getSlideHolder().close();
        AddressDao dao = new AddressDao(activity);
        String geonameid = null;
        if (dao.getCurrentCity() != null)
            geonameid = dao.getCurrentCity().getGeonameid();
        String textResult = MeteoUtil.getBugReportText(activity, geonameid, dao.getLastSearch());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@meteo.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "bug report: " + activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, textResult);
        activity.startActivity(Intent.createChooser(intent, "Mail"));

        Analytics.getInstance(activity).onEvent("bugreport", geonameid);

        activity.finish();
    }

    /**
     * Closes the menu and starts ShareActivity for a result with request code 1, passing the
     * prepared share text under the "text" extra.
     */
    private void share() {
        getSlideHolder().close();
        String textResult = MeteoUtil.getShareText(activity, Config.STORE);
        Intent shareIntent = new Intent(activity.getApplicationContext(), ShareActivity.class);
        shareIntent.putExtra("text", textResult);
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
     * The language list closes without animation but opens with it.
     */
    private void toggleLanguages() {
        if (isLanguagesOpened) {
            closeLanguages(false);
        } else {
            openLanguages(true);
        }
    }

    /**
     * Positions are looked up on every call because inserting or removing groups shifts the
     * anchors; openMore treats a negative result as not found.
     */
    private int getPositionForMore() {
        return getPosition(moreItem);
    }

    private int getPositionForShare() {
        return getPosition(shareItem);
    }

    /**
     * Does nothing when the localized list is null or empty, or when the group is already open.
     * Item i goes at sharePosition + i, so the list keeps its order. For example, with shareItem
     * at 6 and three items, they land at 6, 7 and 8, and shareItem moves to 9. The animate flag
     * picks insert(item, pos), otherwise add(pos, item).
     */
    private void openMore(boolean animate) {
        if (localizedItems == null) {
            localizedItems = activity.getLocalizedMenuItems(store);
        }
        if (localizedItems != null && localizedItems.size() > 0) {
            if (!isMoreOpened) {
                int startPosition = getPositionForShare();
                if (startPosition >= 0) {
                    moreItem.setExtraIconBackgroundResource(R.drawable.bt_menu_up);
                    for (int i = 0; i < localizedItems.size(); i++) {
                        if (animate)
                            insert(localizedItems.get(i), startPosition + i);
                        else
                            add(startPosition + i, localizedItems.get(i));
                    }
                    isMoreOpened = true;
                    notifyDataSetChanged();
                } else {
                    Log.e("LeftMenuAdapter", "openMore: share item not found");
                    logItems();
                }
            }
        }
    }

    /**
     * Removes the cached rows by identity rather than by position, so it works wherever they ended
     * up, provided localizedItems is still the list openMore inserted.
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
     * Inserts four rows at consecutive positions starting at moreItem's current position: the
     * autolocation checkbox, the temperature spinner, the speed spinner and the language row. Each
     * goes at offset + options, so they keep that order and moreItem is pushed below them.
     */
    private void openOptions(boolean animate) {
        if (!isOptionsOpened) {
            optionItem.setExtraIconBackgroundResource(R.drawable.bt_menu_up);

            int offset = getPositionForMore();
            int options = 0;

            // Captured by the autolocation listener, which saves the checkbox state on each tap.
            final OptionDao optionDao = new OptionDao(activity);

            // autolocation
            MenuListItem item = new MeteoOptionItem(activity, R.layout.menuitem_option_autolocation, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox state after the tap is both saved and sent as the analytics
                    // label.
                    boolean autolocation = ((CheckBox) v).isChecked();
                    optionDao.saveAutoLocation(autolocation);
                    Analytics.getInstance(activity).onEvent("autolocalize", String.valueOf(autolocation));
                }
            }, optionDao.getAutolocation());
            if (animate)
                insert(item, offset + options);
            else
                add(offset + options, item);
            options++;

            // temperature
            final String[] items = {"°C", "°F"};
            // Stored temperature units are CELSIUS_UNIT (0) = °C and FARENTHEIT_UNIT (1) = °F,
            // matching the spinner indexes. Any other stored value shows °C.
            int selectedIndex = 0;
            final int originalTemperatureUnit = new OptionDao(activity).getTemperatureUnit();
            switch (originalTemperatureUnit) {
                case UnitUtil.CELSIUS_UNIT:
                    selectedIndex = 0;
                    break;
                case UnitUtil.FARENTHEIT_UNIT:
                    selectedIndex = 1;
                    break;
            }
            // Maps the spinner position back to the unit constant and to the label sent to
            // analytics; onTemperatureChanged runs only after a real change has been saved.
            OnSpinnerOptionSelectedListener listener = new OnSpinnerOptionSelectedListener() {
                @Override
                public void onSpinnerOptionSelected(int position, String string) {
                    Integer unit = null;
                    String unitStr = "undefined";
                    switch (position) {
                        case 0:
                            unit = UnitUtil.CELSIUS_UNIT;
                            unitStr = "celsius";
                            break;
                        case 1:
                            unit = UnitUtil.FARENTHEIT_UNIT;
                            unitStr = "farenheit";
                            break;
                    }
                    // Compared with the stored unit, so choosing the unit already in use does not
                    // save or notify.
                    OptionDao optionDao = new OptionDao(activity);
                    if (unit != optionDao.getTemperatureUnit()) {
                        optionDao.saveTemperatureUnit(unit);

                        activity.onTemperatureChanged();

                        Analytics.getInstance(activity).onEvent("temperature", unitStr);
                    }
                }
            };
            // selectedIndex is the entry the spinner shows when first bound.
            item = new MeteoOptionItem(activity, R.layout.menuitem_option_temperature, items, selectedIndex, listener);
            if (animate)
                insert(item, offset + options);
            else
                add(offset + options, item);
            options++;

            // speed
            final String[] speedItems = {"km/h", "mph", "m/s", "kts", "Bft"};
            // Stored speed units KMH_UNIT (0) to BFT_UNIT (4) map to the spinner indexes in
            // speedItems order. An unknown value shows km/h.
            selectedIndex = 0;
            final int originalSpeedUnit = new OptionDao(activity).getSpeedUnit();
            switch (originalSpeedUnit) {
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
            }
            // Uses the same pattern as temperature: positions 0 to 4 map to KMH_UNIT through
            // BFT_UNIT, and a real change saves the unit, calls onSpeedChanged and logs the label.
            listener = new OnSpinnerOptionSelectedListener() {
                @Override
                public void onSpinnerOptionSelected(int position, String string) {
                    Integer unit = null;
                    String unitStr = "undefined";
                    switch (position) {
                        case 0:
                            unit = UnitUtil.KMH_UNIT;
                            unitStr = "kmh";
                            break;
                        case 1:
                            unit = UnitUtil.MPH_UNIT;
                            unitStr = "mph";
                            break;
                        case 2:
                            unit = UnitUtil.MS_UNIT;
                            unitStr = "ms";
                            break;
                        case 3:
                            unit = UnitUtil.KTS_UNIT;
                            unitStr = "kts";
                            break;
                        case 4:
                            unit = UnitUtil.BFT_UNIT;
                            unitStr = "bft";
                            break;
                    }
                    OptionDao optionDao = new OptionDao(activity);
                    if (unit != optionDao.getSpeedUnit()) {
                        optionDao.saveSpeedUnit(unit);

                        activity.onSpeedChanged();

                        Analytics.getInstance(activity).onEvent("speed", unitStr);
                    }
                }
            };
            item = new MeteoOptionItem(activity, R.layout.menuitem_option_speed, speedItems, selectedIndex, listener);
            if (animate)
                insert(item, offset + options);
            else
                add(offset + options, item);
            options++;

            // languages
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLanguages();
                }
            };
            // A saved locale takes precedence, and without one the device locale string is used.
            // An unrecognized locale gives a null Language and a flag id of 0. Tapping this row
            // toggles the language list below it.
            String locale = new OptionDao(activity).getLocale();
            if (locale == null) {
                locale = activity.getResources().getConfiguration().locale.toString();
            }
            Language language = Language.getFromLocale(locale);
            int flagResourceId = 0;
            if (language != null)
                flagResourceId = language.getFlagResourceId();
            item = new MeteoOptionItem(activity, R.layout.menuitem_option_language, onClickListener, flagResourceId);
            if (animate)
                insert(item, offset + options);
            else
                add(offset + options, item);
            options++;

            isOptionsOpened = true;
            notifyDataSetChanged();

            // closeOptions removes exactly this many rows, so it must match the number of rows
            // added above.
            optionItemCount = options;
        }
    }

    /**
     * Collapses the language list first so that the option rows are again the ones directly above
     * moreItem. It then removes optionItemCount rows going upward from the row just above
     * moreItem. For example, with moreItem at 5 and four options, offset is 4 and rows 4, 3, 2 and
     * 1 are removed. Removing from the bottom up keeps the lower indexes valid.
     */
    @Override
    public void closeOptions(boolean animate) {
        if (isOptionsOpened) {
            optionItem.setExtraIconBackgroundResource(R.drawable.bt_menu_down);
            closeLanguages(false);
            int offset = getPositionForMore() - 1;
            for (int i = 0; i < optionItemCount; i++) {
                remove(offset - i, animate);
            }
            isOptionsOpened = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Every language is inserted at moreItem's position, and each insert at the same index pushes
     * the earlier ones down, so the list is reversed first to end up in getLanguages order. For
     * example, the reversed list C, B, A inserted at k gives A, B, C at k to k+2. The rows land
     * below the language option row, which sits just above moreItem.
     */
    private void openLanguages(boolean animate) {
        List<Language> languages = Language.getLanguages();
        Collections.reverse(languages);
        if (!isLanguagesOpened) {
            int offset = getPositionForMore();
            for (Language language : languages) {
                if (animate)
                    insert(new LanguageItem(activity, language), offset);
                else
                    add(offset, new LanguageItem(activity, language));
            }
            isLanguagesOpened = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Works from the row just above moreItem upward, so each removal leaves the indexes still to
     * be removed unchanged.
     */
    @Override
    public void closeLanguages(boolean animate) {
        if (isLanguagesOpened) {
            int offset = getPositionForMore() - 1;
            // The language rows directly above moreItem are removed, as many as openLanguages()
            // inserted.
            for (int i = 0; i < Language.LANGUAGE_COUNT; i++) {
                remove(offset - i, animate);
            }
            isLanguagesOpened = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the lock on the inherited items list while it logs each row with its index.
     */
    public void logItems() {
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                Log.v("FixedAnimatedBaseAdapter", "logItems: #" + i + " " + items.get(i));
            }
        }
    }

    /**
     * Only the remove-ads row is dropped; when it was never created because billing is missing or
     * the user already paid, nothing happens.
     */
    @Override
    public void removeADS() {
        if (inappBillingItem != null)
            remove(inappBillingItem);
    }
}
