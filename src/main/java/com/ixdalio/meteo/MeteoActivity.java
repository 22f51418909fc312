/*
 * Supplies one country build's settings to MainActivity. A static initializer overwrites Config's
 * hostname, country code and default language when this class is initialized. Three overrides each
 * build a fresh menu list of app and link items for one store. A fourth returns extra ad view
 * configurations.
 */
package com.ixdalio.meteo;

import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.menu.AppItem;
import com.ixdalio.meteocommon.menu.UrlItem;
import com.ixdalio.meteolib.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class MeteoActivity extends MainActivity {
    
    static {
        // Config's fields are static and mutable, so these assignments replace its defaults for
        // all code that reads them after this class initializes. Code that reads them earlier
        // still sees Config's own values, such as "en_US" instead of "zh_TW".
        Config.METEO_HOSTNAME = "forecast-server.example";
        Config.COUNTRY_ISO2 = "CN";
        Config.DEFAULT_LANGUAGE = "zh_TW"; 
    }
    
    /**
     * The last AppItem argument is AppUtil.GOOGLE_STORE in every Google item, AMAZON_STORE in every
     * Amazon item and SAMSUNG_STORE in every Samsung item. A new entry should follow its list's
     * value. Items appear in the order they are added.
     */
    @Override
    public List<MenuListItem> getGoogleMenuItems() {
        // A new ArrayList is built on each call, so a caller can change the returned list without
        // affecting later calls.
        List<MenuListItem> items = new ArrayList<MenuListItem>();
        items.add(new AppItem(this, R.drawable.ic_app_horo, R.string.horoscope, "com.ixdalio.horoscope", AppUtil.GOOGLE_STORE));
        items.add(new AppItem(this, R.drawable.ic_app_ellehoroscope, R.string.ellehoroscope, "com.ixdalio.ellehoroscope", AppUtil.GOOGLE_STORE));
        items.add(new AppItem(this, R.drawable.ic_app_flashlite, R.string.flashlight, "com.ixdalio.flashlight", AppUtil.GOOGLE_STORE));
        items.add(new AppItem(this, R.drawable.ic_app_meteo_ru, R.string.russia_meteo, "com.ixdalio.rumeteo", AppUtil.GOOGLE_STORE));
        items.add(new AppItem(this, R.drawable.ic_app_meteo_jp, R.string.japan_meteo, "com.ixdalio.japanmeteo", AppUtil.GOOGLE_STORE));
        items.add(new AppItem(this, R.drawable.ic_app_meteo_world, R.string.world_meteo, "com.ixdalio.worldmeteo", AppUtil.GOOGLE_STORE));
        // UrlItem takes a link string in place of a package name and store constant.
        items.add(new UrlItem(this, R.drawable.ic_app_ourapps, R.string.all_apps, "https://play.google.com/store/apps/developer?id=Sample+Developer"));
        return items;
    }

    /**
     * Unlike the Google list, this one has no flashlight or Russia entry and adds a USA entry.
     */
    @Override
    public List<MenuListItem> getAmazonMenuItems() {
        List<MenuListItem> items = new ArrayList<MenuListItem>();
        items.add(new AppItem(this, R.drawable.ic_app_horo, R.string.horoscope, "com.ixdalio.horoscope", AppUtil.AMAZON_STORE));
        items.add(new AppItem(this, R.drawable.ic_app_ellehoroscope, R.string.ellehoroscope, "com.ixdalio.ellehoroscope", AppUtil.AMAZON_STORE));
        items.add(new AppItem(this, R.drawable.ic_app_meteo_jp, R.string.japan_meteo, "com.ixdalio.japanmeteo", AppUtil.AMAZON_STORE));
        items.add(new AppItem(this, R.drawable.ic_app_meteo_usa, R.string.usa_meteo, "com.ixdalio.usameteo", AppUtil.AMAZON_STORE));
        items.add(new AppItem(this, R.drawable.ic_app_meteo_world, R.string.world_meteo, "com.ixdalio.worldmeteo", AppUtil.AMAZON_STORE));
        items.add(new UrlItem(this, R.drawable.ic_app_ourapps, R.string.all_apps, "http://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&field-brandtextbin=Sample%20Developer&node=2350149011"));
        return items;
    }

    /**
     * Four app entries; the closing link uses an app-store scheme rather than a web address.
     */
    @Override
    public List<MenuListItem> getSamsungMenuItems() {
        List<MenuListItem> items = new ArrayList<MenuListItem>();
        items.add(new AppItem(this, R.drawable.ic_app_horo, R.string.horoscope, "com.ixdalio.horoscope", AppUtil.SAMSUNG_STORE));
        items.add(new AppItem(this, R.drawable.ic_app_ellehoroscope, R.string.ellehoroscope, "com.ixdalio.ellehoroscope", AppUtil.SAMSUNG_STORE));
        items.add(new AppItem(this, R.drawable.ic_app_flashlite, R.string.flashlight, "com.ixdalio.flashlight", AppUtil.SAMSUNG_STORE));
        items.add(new AppItem(this, R.drawable.ic_app_meteo_world, R.string.world_meteo, "com.ixdalio.worldmeteo", AppUtil.SAMSUNG_STORE));
        items.add(new UrlItem(this, R.drawable.ic_app_ourapps, R.string.all_apps, "samsungapps://SellerDetail/SELLER_ID"));
        return items;
    }

    /**
     * Three configurations, each built from a unit ID string and two integers, returned in the
     * order they are added.
     */
    @Override
    public List<AdViewConfiguration> getAdmobExtraConfigurations() {
        List<AdViewConfiguration> extra = new ArrayList<AdViewConfiguration>();
        extra.add(new AdViewConfiguration("ADMOB_AD_UNIT_ID_1", 1280, 560));
        extra.add(new AdViewConfiguration("ADMOB_AD_UNIT_ID_2", 260, 380));
        extra.add(new AdViewConfiguration("ADMOB_AD_UNIT_ID_3", 600, 836));
        return extra;
    }

}
