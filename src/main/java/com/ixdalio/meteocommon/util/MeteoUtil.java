/*
 * Static helpers for the weather client: they map forecast symbol codes to drawable resources,
 * choose per-country defaults and feature flags, build query-signed request URLs for the forecast
 * proxy, and turn JSON responses into model objects. Each getProxy…Url builder follows the same
 * path. getChecksumAppVersionLangParams, which starts from getChecksumParams, produces the query
 * tail; the builder puts a cmd=… part in front of it; and getMeteoURI wraps the whole query in an
 * http URI for Config.METEO_HOSTNAME. The state shared across calls is the lazily created Random
 * and the public, mutable PROXY_PORT. Language choices come from getLanguage, which prefers the
 * stored option and falls back to the device locale.
 */
package com.ixdalio.meteocommon.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.MdUtil;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.util.JSONUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The DefaultLocale suppression covers the argument-less toLowerCase() calls in getLanguage and
 * getConnexionTypeName, which lower-case with the device's default locale.
 */
@SuppressLint("DefaultLocale")
public class MeteoUtil {

    /**
     * Public and mutable. getMeteoURI leaves the port out of the URI while this equals 80 and
     * writes it explicitly for any other value, so changing it affects every proxy URL built
     * afterwards.
     */
    public static int PROXY_PORT = 80;

    /**
     * Connection timeout of 60 000 ms, that is one minute.
     */
    public static final int CONNEC_TIMEOUT_MILLS = 60000;

    private static final boolean LOG = false;

    private static final String TAG = "IDMOBILE";

    /**
     * Created on the first getRandom call and reused afterwards, so every checksum draws from this
     * one generator.
     */
    private static Random random;

    /**
     * Lazy accessor for the shared generator. The field is assigned only here, the first time it
     * is found null.
     */
    public static Random getRandom() {
        if (random == null) {
            random = new Random();
        }
        return random;
    }

    /**
     * Maps symbol codes 1 to 56 to the drawable with the same number, and code 57 to sy90. Any
     * other code (0, negatives, 58 and above) matches no case, so the initial 0 is returned, which
     * is not a usable drawable id. Raw codes should go through getActualMeteoCode first so that 90
     * arrives here as 57.
     */
    public static int getPictoImg(int code) {
        int imgId = 0;

        switch (code) {
            case 1:
                imgId = R.drawable.sy1;
                break;
            case 2:
                imgId = R.drawable.sy2;
                break;
            case 3:
                imgId = R.drawable.sy3;
                break;
            case 4:
                imgId = R.drawable.sy4;
                break;
            case 5:
                imgId = R.drawable.sy5;
                break;
            case 6:
                imgId = R.drawable.sy6;
                break;
            case 7:
                imgId = R.drawable.sy7;
                break;
            case 8:
                imgId = R.drawable.sy8;
                break;
            case 9:
                imgId = R.drawable.sy9;
                break;
            case 10:
                imgId = R.drawable.sy10;
                break;
            case 11:
                imgId = R.drawable.sy11;
                break;
            case 12:
                imgId = R.drawable.sy12;
                break;
            case 13:
                imgId = R.drawable.sy13;
                break;
            case 14:
                imgId = R.drawable.sy14;
                break;
            case 15:
                imgId = R.drawable.sy15;
                break;
            case 16:
                imgId = R.drawable.sy16;
                break;
            case 17:
                imgId = R.drawable.sy17;
                break;
            case 18:
                imgId = R.drawable.sy18;
                break;
            case 19:
                imgId = R.drawable.sy19;
                break;
            case 20:
                imgId = R.drawable.sy20;
                break;
            case 21:
                imgId = R.drawable.sy21;
                break;
            case 22:
                imgId = R.drawable.sy22;
                break;
            case 23:
                imgId = R.drawable.sy23;
                break;
            case 24:
                imgId = R.drawable.sy24;
                break;
            case 25:
                imgId = R.drawable.sy25;
                break;
            case 26:
                imgId = R.drawable.sy26;
                break;
            case 27:
                imgId = R.drawable.sy27;
                break;
            case 28:
                imgId = R.drawable.sy28;
                break;
            case 29:
                imgId = R.drawable.sy29;
                break;
            case 30:
                imgId = R.drawable.sy30;
                break;
            case 31:
                imgId = R.drawable.sy31;
                break;
            case 32:
                imgId = R.drawable.sy32;
                break;
            case 33:
                imgId = R.drawable.sy33;
                break;
            case 34:
                imgId = R.drawable.sy34;
                break;
            case 35:
                imgId = R.drawable.sy35;
                break;
            case 36:
                imgId = R.drawable.sy36;
                break;
            case 37:
                imgId = R.drawable.sy37;
                break;
            case 38:
                imgId = R.drawable.sy38;
                break;
            case 39:
                imgId = R.drawable.sy39;
                break;
            case 40:
                imgId = R.drawable.sy40;
                break;
            case 41:
                imgId = R.drawable.sy41;
                break;
            case 42:
                imgId = R.drawable.sy42;
                break;
            case 43:
                imgId = R.drawable.sy43;
                break;
            case 44:
                imgId = R.drawable.sy44;
                break;
            case 45:
                imgId = R.drawable.sy45;
                break;
            case 46:
                imgId = R.drawable.sy46;
                break;
            case 47:
                imgId = R.drawable.sy47;
                break;
            case 48:
                imgId = R.drawable.sy48;
                break;
            case 49:
                imgId = R.drawable.sy49;
                break;
            case 50:
                imgId = R.drawable.sy50;
                break;
            case 51:
                imgId = R.drawable.sy51;
                break;
            case 52:
                imgId = R.drawable.sy52;
                break;
            case 53:
                imgId = R.drawable.sy53;
                break;
            case 54:
                imgId = R.drawable.sy54;
                break;
            case 55:
                imgId = R.drawable.sy55;
                break;
            case 56:
                imgId = R.drawable.sy56;
                break;
            case 57:
                // Code 57 is the slot that getActualMeteoCode assigns to raw code 90, so the
                // drawable keeps the raw number in its name.
                imgId = R.drawable.sy90;
                break;
        }
        return imgId;
    }


    /**
     * Same code range and 0 fallback as getPictoImg. Codes that have an "n" drawable use it, and
     * the rest reuse the day image: 5, 6, 13–18, 25–30, 37–42, 49–54 and 56. When a code is added,
     * both switches need a matching case.
     */
    public static int getPictoEveningImg(int code) {
        int imgId = 0;

        switch (code) {
            case 1:
                imgId = R.drawable.sy1n;
                break;
            case 2:
                imgId = R.drawable.sy2n;
                break;
            case 3:
                imgId = R.drawable.sy3n;
                break;
            case 4:
                imgId = R.drawable.sy4n;
                break;
            case 5:
                imgId = R.drawable.sy5;
                break;
            case 6:
                imgId = R.drawable.sy6;
                break;
            case 7:
                imgId = R.drawable.sy7n;
                break;
            case 8:
                imgId = R.drawable.sy8n;
                break;
            case 9:
                imgId = R.drawable.sy9n;
                break;
            case 10:
                imgId = R.drawable.sy10n;
                break;
            case 11:
                imgId = R.drawable.sy11n;
                break;
            case 12:
                imgId = R.drawable.sy12n;
                break;
            case 13:
                imgId = R.drawable.sy13;
                break;
            case 14:
                imgId = R.drawable.sy14;
                break;
            case 15:
                imgId = R.drawable.sy15;
                break;
            case 16:
                imgId = R.drawable.sy16;
                break;
            case 17:
                imgId = R.drawable.sy17;
                break;
            case 18:
                imgId = R.drawable.sy18;
                break;
            case 19:
                imgId = R.drawable.sy19n;
                break;
            case 20:
                imgId = R.drawable.sy20n;
                break;
            case 21:
                imgId = R.drawable.sy21n;
                break;
            case 22:
                imgId = R.drawable.sy22n;
                break;
            case 23:
                imgId = R.drawable.sy23n;
                break;
            case 24:
                imgId = R.drawable.sy24n;
                break;
            case 25:
                imgId = R.drawable.sy25;
                break;
            case 26:
                imgId = R.drawable.sy26;
                break;
            case 27:
                imgId = R.drawable.sy27;
                break;
            case 28:
                imgId = R.drawable.sy28;
                break;
            case 29:
                imgId = R.drawable.sy29;
                break;
            case 30:
                imgId = R.drawable.sy30;
                break;
            case 31:
                imgId = R.drawable.sy31n;
                break;
            case 32:
                imgId = R.drawable.sy32n;
                break;
            case 33:
                imgId = R.drawable.sy33n;
                break;
            case 34:
                imgId = R.drawable.sy34n;
                break;
            case 35:
                imgId = R.drawable.sy35n;
                break;
            case 36:
                imgId = R.drawable.sy36n;
                break;
            case 37:
                imgId = R.drawable.sy37;
                break;
            case 38:
                imgId = R.drawable.sy38;
                break;
            case 39:
                imgId = R.drawable.sy39;
                break;
            case 40:
                imgId = R.drawable.sy40;
                break;
            case 41:
                imgId = R.drawable.sy41;
                break;
            case 42:
                imgId = R.drawable.sy42;
                break;
            case 43:
                imgId = R.drawable.sy43n;
                break;
            case 44:
                imgId = R.drawable.sy44n;
                break;
            case 45:
                imgId = R.drawable.sy45n;
                break;
            case 46:
                imgId = R.drawable.sy46n;
                break;
            case 47:
                imgId = R.drawable.sy47n;
                break;
            case 48:
                imgId = R.drawable.sy48n;
                break;
            case 49:
                imgId = R.drawable.sy49;
                break;
            case 50:
                imgId = R.drawable.sy50;
                break;
            case 51:
                imgId = R.drawable.sy51;
                break;
            case 52:
                imgId = R.drawable.sy52;
                break;
            case 53:
                imgId = R.drawable.sy53;
                break;
            case 54:
                imgId = R.drawable.sy54;
                break;
            case 55:
                imgId = R.drawable.sy55n;
                break;
            case 56:
                imgId = R.drawable.sy56;
                break;
            case 57:
                imgId = R.drawable.sy90n;
                break;
        }
        return imgId;
    }


    /**
     * Builds a plain-text block. It starts with two newlines and a dashed separator, then gives
     * the app name (with " PRO" when the package name ends in "pro"), the package, the version
     * name and code, the configured locale with the two-letter language from getLanguage, the
     * device manufacturer, model, OS release and SDK level, the build display id and the store
     * name. It ends with the caller's location id and last search; null arguments are appended as
     * the text "null".
     */
    public static String getBugReportText(Context context, String currentGeonameid, String lastSearch) {
        StringBuffer sb = new StringBuffer("\n\n");

        sb.append("-----------------");
        sb.append("\n");
        sb.append(context.getString(R.string.app_name));
        if (isProVersion(context.getPackageName())) {
            sb.append(" PRO");
        }
        sb.append(" (" + context.getPackageName() + ")");
        sb.append("\n");
        sb.append("version: ").append(AppUtil.getVersionName(context));
        sb.append(" (").append(AppUtil.getVersionCode(context)).append(")");
        sb.append("\n");
        sb.append("locale: ");
        sb.append(context.getResources().getConfiguration().locale.toString());
        sb.append(" (" + getLanguage(context) + ")");
        sb.append("\n");
        sb.append("MANUFACTURER: ").append(Build.MANUFACTURER);
        sb.append("\n");
        sb.append("MODEL: ").append(Build.MODEL);
        sb.append("\n");
        sb.append("OS: ").append(Build.VERSION.RELEASE);
        sb.append(" (").append(Build.VERSION.SDK_INT).append(")");
        sb.append("\n");
        sb.append("BUILD: ").append(Build.DISPLAY);
        sb.append("\n");
        sb.append("STORE: ");
        sb.append(AppUtil.getStoreName(Config.STORE));
        sb.append("\n");
        sb.append("\nGeonameid: ").append(currentGeonameid);
        sb.append("\nLast search: ").append(lastSearch);
        sb.append("\n");
        return sb.toString();
    }


    /**
     * Picks a store display name and a store URL prefix from the store constant. Any value other
     * than the two named constants falls into the default branch.
     */
    public static String getShareText(Context context, int store) {
        String appNameComplete = context.getString(R.string.app_name_complete);
        String storeName;
        String url;
        switch (store) {
            case AppUtil.AMAZON_STORE:
                storeName = context.getString(R.string.amazon_store);
                url = "http://www.amazon.com/gp/mas/dl/android?p=";
                break;
            case AppUtil.SAMSUNG_STORE:
                storeName = context.getString(R.string.samsung_store);
                url = "http://apps.samsung.com/earth/appquery/appDetail.as?appId=";
                break;
            default:
                storeName = context.getString(R.string.google_store);
                url = "https://play.google.com/store/apps/details?id=";
                break;
        }

        // The share_app resource is formatted with the full app name, then every "#" in the result
        // is replaced with the chosen store name.
        String text = context.getString(R.string.share_app, appNameComplete)
                .replace("#", storeName);
        // Appends the free package name, so a pro build shares the free listing. For example,
        // "com.a.bpro" ends the text with "…details?id=com.a.b" in the default branch.
        text += " " + url + getFreePackageName(context.getPackageName());
        return text;
    }


    /**
     * Builds a fresh address with fixed id, city, region, coordinates, elevation and country.
     * getDefaultAddress returns it for any country it does not list.
     */
    public static MeteoAddress getIdmobileDefaultAddress() {
        MeteoAddress address = new MeteoAddress();
        address.setGeonameid("7287030");
        address.setCity("Saint-L\u00e9gier-La Chi\u00e9saz");
        address.setAdministrativeAddress("VD");
        address.setLatitude(46.48f);
        address.setLongitude(6.89f);
        address.setElevation(1013);
        address.setCountryISO2("CH");
        return address;
    }


    /**
     * Normalises the language sent for flash requests. A null country gives "en". For CH, "fr" and
     * "de" are kept and anything else, including null, becomes "de". For BE, "nl" and "fr" are
     * kept and anything else becomes "fr". AT, FR, LI, DE, ES, NL and GB each force a fixed
     * language, and every other country gives "en". Example: CH with "it" returns "de".
     */
    public static String getLanguageForFlash(String countryIso2, String language) {

        if (countryIso2 == null) {
            language = "en";
        } else if (countryIso2.equals("CH")) {
            if (language == null) {
                language = "de";
            } else if (language.equals("fr")) {
            } else if (language.equals("de")) {
            } else {
                language = "de";
            }
        } else if (countryIso2.equals("AT")) {
            language = "de";
        } else if (countryIso2.equals("FR")) {
            language = "fr";
        } else if (countryIso2.equals("LI")) {
            language = "de";
        } else if (countryIso2.equals("DE")) {
            language = "de";
        } else if (countryIso2.equals("ES")) {
            language = "es";
        } else if (countryIso2.equals("NL")) {
            language = "nl";
        } else if (countryIso2.equals("GB")) {
            language = "en";
        } else if (countryIso2.equals("BE")) {
            if (language == null) {
                language = "fr";
            } else if (language.equals("nl")) {
            } else if (language.equals("fr")) {
            } else {
                language = "fr";
            }
        } else {
            language = "en";
        }

        return language;
    }


    /**
     * True only for the nine country codes listed; null or any other code gives false. Matching is
     * case-sensitive, so "ch" gives false.
     */
    public static boolean hasVideos(String countryIso2) {
        boolean hasVideos = false;
        if (countryIso2 != null) {
            if (countryIso2.equals("CH")) {
                hasVideos = true;
            } else if (countryIso2.equals("FR")) {
                hasVideos = true;
            } else if (countryIso2.equals("LI")) {
                hasVideos = true;
            } else if (countryIso2.equals("DE")) {
                hasVideos = true;
            } else if (countryIso2.equals("ES")) {
                hasVideos = true;
            } else if (countryIso2.equals("NL")) {
                hasVideos = true;
            } else if (countryIso2.equals("GB")) {
                hasVideos = true;
            } else if (countryIso2.equals("BE")) {
                hasVideos = true;
            } else if (countryIso2.equals("AT")) {
                hasVideos = true;
            }
        }

        return hasVideos;
    }


    /**
     * True only for CH and FR; null and every other code give false.
     */
    public static boolean hasWebapp(String countryIso2) {
        boolean hasWebapp = false;
        if (countryIso2 != null) {
            if (countryIso2.equals("CH")) {
                hasWebapp = true;
            } else if (countryIso2.equals("FR")) {
                hasWebapp = true;
            }
        }

        return hasWebapp;
    }


    /**
     * True for the fourteen listed codes only; null gives false, and the comparison is
     * case-sensitive.
     */
    public static boolean hasGraphics(String countryIso2) {
        boolean hasGraphics = false;
        if (countryIso2 != null) {
            if (countryIso2.equals("CH")) {
                hasGraphics = true;
            } else if (countryIso2.equals("FR")) {
                hasGraphics = true;
            } else if (countryIso2.equals("ES")) {
                hasGraphics = true;
            } else if (countryIso2.equals("BE")) {
                hasGraphics = true;
            } else if (countryIso2.equals("LI")) {
                hasGraphics = true;
            } else if (countryIso2.equals("PT")) {
                hasGraphics = true;
            } else if (countryIso2.equals("RU")) {
                hasGraphics = true;
            } else if (countryIso2.equals("DE")) {
                hasGraphics = true;
            } else if (countryIso2.equals("IT")) {
                hasGraphics = true;
            } else if (countryIso2.equals("AT")) {
                hasGraphics = true;
            } else if (countryIso2.equals("US")) {
                hasGraphics = true;
            } else if (countryIso2.equals("JP")) {
                hasGraphics = true;
            } else if (countryIso2.equals("GB")) {
                hasGraphics = true;
            } else if (countryIso2.equals("NL")) {
                hasGraphics = true;
            }
        }

        return hasGraphics;
    }


    /**
     * True only for CH, FR, BE and LI; null and everything else give false.
     */
    public static boolean hasHourlyForcasts(String countryIso2) {
        boolean hasHourlyForcasts = false;

        if (countryIso2 != null) {
            if (countryIso2.equals("CH")) {
                hasHourlyForcasts = true;
            } else if (countryIso2.equals("FR")) {
                hasHourlyForcasts = true;
            } else if (countryIso2.equals("BE")) {
                hasHourlyForcasts = true;
            } else if (countryIso2.equals("LI")) {
                hasHourlyForcasts = true;
            }
        }

        return hasHourlyForcasts;
    }


    /**
     * Returns a new address for each listed country, filled with a fixed id, city, coordinates and
     * elevation, and an administrative code for some entries only. The country field is set to the
     * input code. "CH".equals(countryIso2) is written with the literal first so that a null
     * country falls through safely to the final else.
     */
    public static MeteoAddress getDefaultAddress(String countryIso2) {
        MeteoAddress address = new MeteoAddress();
        if ("CH".equals(countryIso2)) {
            address.setGeonameid("2661552");
            address.setCity("Bern");
            address.setLatitude(46.94809f);
            address.setLongitude(7.44744f);
            address.setElevation(549);
            address.setCountryISO2(countryIso2);
        } else if ("FR".equals(countryIso2)) {
            address.setGeonameid("2988507");
            address.setCity("Paris");
            address.setAdministrativeAddress("75");
            address.setLatitude(48.856613f);
            address.setLongitude(2.352222f);
            address.setElevation(42);
            address.setCountryISO2(countryIso2);
        } else if ("DE".equals(countryIso2)) {
            address.setGeonameid("2950159");
            address.setCity("Berlin");
            address.setAdministrativeAddress("BE");
            address.setLatitude(52.519173f);
            address.setLongitude(13.406091f);
            address.setElevation(74);
            address.setCountryISO2(countryIso2);
        } else if ("IT".equals(countryIso2)) {
            address.setGeonameid("3169070");
            address.setCity("Roma");
            address.setLatitude(41.89052f);
            address.setLongitude(12.494248f);
            address.setElevation(29);
            address.setCountryISO2(countryIso2);
        } else if ("ES".equals(countryIso2)) {
            address.setGeonameid("3117735");
            address.setCity("Madrid");
            address.setLatitude(40.41669f);
            address.setLongitude(-3.7003455f);
            address.setElevation(665);
            address.setCountryISO2(countryIso2);
        } else if ("GB".equals(countryIso2)) {
            address.setGeonameid("2643743");
            address.setCity("London");
            address.setLatitude(51.50813f);
            address.setLongitude(-0.128005f);
            address.setElevation(25);
            address.setCountryISO2(countryIso2);
        } else if ("US".equals(countryIso2)) {
            address.setGeonameid("4140963");
            address.setCity("Washington D.C.");
            address.setAdministrativeAddress("DC");
            address.setLatitude(38.89511f);
            address.setLongitude(-77.03637f);
            address.setElevation(7);
            address.setCountryISO2(countryIso2);
        } else if ("PT".equals(countryIso2)) {
            address.setGeonameid("2267057");
            address.setCity("Lisbona");
            address.setLatitude(38.71667f);
            address.setLongitude(-9.13333f);
            address.setElevation(45);
            address.setCountryISO2(countryIso2);
        } else if ("BE".equals(countryIso2)) {
            address.setGeonameid("2800866");
            address.setCity("Bruxelles");
            address.setAdministrativeAddress("BRU");
            address.setLatitude(50.85f);
            address.setLongitude(4.35f);
            address.setElevation(28);
            address.setCountryISO2(countryIso2);
        } else if ("NL".equals(countryIso2)) {
            address.setGeonameid("2759794");
            address.setCity("Amsterdam");
            address.setLatitude(52.37403f);
            address.setLongitude(4.88969f);
            address.setElevation(13);
            address.setCountryISO2(countryIso2);
        } else if ("AT".equals(countryIso2)) {
            address.setGeonameid("2761369");
            address.setCity("Wien");
            address.setAdministrativeAddress("W");
            address.setLatitude(48.20849f);
            address.setLongitude(16.37208f);
            address.setElevation(171);
            address.setCountryISO2(countryIso2);
        } else if ("RU".equals(countryIso2)) {
            address.setGeonameid("524901");
            address.setCity("\u041c\u043e\u0441\u043a\u0432\u0430");
            address.setLatitude(55.75222f);
            address.setLongitude(37.61556f);
            address.setElevation(144);
            address.setCountryISO2(countryIso2);
        } else if ("JP".equals(countryIso2)) {
            address.setGeonameid("1850147");
            address.setCity("Tokyo");
            address.setLatitude(35.6895f);
            address.setLongitude(139.69171f);
            address.setElevation(44);
            address.setCountryISO2(countryIso2);
        } else if ("BR".equals(countryIso2)) {
            address.setGeonameid("3451190");
            address.setCity("Rio de Janeiro");
            address.setLatitude(-22.90f);
            address.setLongitude(-43.21f);
            address.setElevation(5);
            address.setCountryISO2(countryIso2);
        } else if ("SE".equals(countryIso2)) {
            address.setGeonameid("2673730");
            address.setCity("Stockholm");
            address.setLatitude(59.33f);
            address.setLongitude(18.06f);
            address.setElevation(28);
            address.setCountryISO2(countryIso2);
        } else if ("FI".equals(countryIso2)) {
            address.setGeonameid("658225");
            address.setCity("Helsinki");
            address.setLatitude(60.17f);
            address.setLongitude(24.94f);
            address.setElevation(26);
            address.setCountryISO2(countryIso2);
        } else if ("NO".equals(countryIso2)) {
            address.setGeonameid("3143244");
            address.setCity("Oslo");
            address.setLatitude(59.91f);
            address.setLongitude(10.75f);
            address.setElevation(26);
            address.setCountryISO2(countryIso2);
        } else if ("DK".equals(countryIso2)) {
            address.setGeonameid("2618425");
            address.setCity("Copenhagen");
            address.setLatitude(55.68f);
            address.setLongitude(12.57f);
            address.setElevation(14);
            address.setCountryISO2(countryIso2);
        } else if ("AU".equals(countryIso2)) {
            address.setGeonameid("2147714");
            address.setCity("Sydney");
            address.setLatitude(-33.87f);
            address.setLongitude(151.21f);
            address.setElevation(58);
            address.setCountryISO2(countryIso2);
        } else if ("UA".equals(countryIso2)) {
            address.setGeonameid("703448");
            address.setCity("\u041a\u0438\u0457\u0432");
            address.setLatitude(50.45f);
            address.setLongitude(30.52f);
            address.setElevation(187);
            address.setCountryISO2(countryIso2);
        } else if ("TR".equals(countryIso2)) {
            address.setGeonameid("732543");
            address.setCity("\u0130stanbul");
            address.setLatitude(41.04f);
            address.setLongitude(28.98f);
            address.setElevation(85);
            address.setCountryISO2(countryIso2);
        } else if ("CN".equals(countryIso2)) {
            address.setGeonameid("1816670");
            address.setCity("\u5317\u4eac");
            address.setLatitude(39.91f);
            address.setLongitude(116.40f);
            address.setElevation(49);
            address.setCountryISO2(countryIso2);
        } else if ("CA".equals(countryIso2)) {
            address.setGeonameid("6094817");
            address.setCity("Ottawa");
            address.setLatitude(45.41f);
            address.setLongitude(-75.70f);
            address.setElevation(71);
            address.setCountryISO2(countryIso2);
        } else {
            // Unknown or null countries get the fixed fallback address, whose country is CH, not
            // the requested code.
            address = MeteoUtil.getIdmobileDefaultAddress();
        }
        return address;
    }


    /**
     * Returns the first two characters of the stored locale option when one exists. Otherwise it
     * uses the device locale lower-cased, for example "fr_CH" gives "fr". Both branches need a
     * locale string of at least two characters. A new OptionDao is created on every call.
     */
    public static String getLanguage(Context context) {
        OptionDao optionDao = new OptionDao(context);
        String locale = optionDao.getLocale();
        if (locale == null) {
            // Lower-casing happens before truncation, so an upper-case language part from the
            // configuration still yields lower-case letters.
            locale = context.getResources().getConfiguration().locale.toString().toLowerCase().substring(0, 2);
        } else {
            locale = locale.substring(0, 2);
        }
        return locale;
    }


    public static String getChecksumParams(Context context, int deltaDay) {
        // calcul du checksum par sécurité
        String rnd = String.valueOf(Math.abs(getRandom().nextInt()));
        Calendar cal = Calendar.getInstance();
        // décalage de la date demandée
        if (deltaDay != 0) {
            // Shifts the calendar by whole days, and Calendar rolls month and year over as needed.
            // For example, +1 on the last day of a month gives day 1 of the next month.
            cal.add(Calendar.DATE, deltaDay);
        }
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to send months as 1–12.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);

        StringBuilder str = new StringBuilder();
        str.append("rd=").append(rnd);

        str.append("&chk=");
        // The hash input is the fixed prefix followed by the decimal text of rnd, day, month and
        // year with no separators. For rnd 42, day 5 and month 3, the prefix is followed by "4253"
        // and then the year digits. The d, m and y parameters below repeat the same values.
        str.append(MdUtil.md5("CHECKSUM_SECRET_PLACEHOLDER" + rnd + day + month + year));

        str.append("&d=").append(day);
        str.append("&m=").append(month);
        str.append("&y=").append(year);

        return str.toString();
    }

    /**
     * Extends the checksum query with the package name, version name, language, store name,
     * Android SDK level and a fixed app API level. Callers put "&" in front of the result.
     * deltaDay is passed through to getChecksumParams, so the signed date moves with it.
     */
    public static String getChecksumAppVersionLangParams(Context context, int deltaDay, String language) {
        StringBuilder str = new StringBuilder(getChecksumParams(context, deltaDay));
        // ajout des paramètres de version de l'application
        str.append("&app=").append(context.getPackageName()).append("&v=").append(AppUtil.getVersionName(context));

        // A null language is replaced with getLanguage's value, so the lang parameter ends up
        // present in practice.
        if (language == null) {
            language = getLanguage(context);
        }
        if (language != null) {
            str.append("&lang=").append(language);
        }
        // ajout du store de provenance
        str.append("&store=").append(AppUtil.getStoreName(Config.STORE));

        // ajout version API Android
        str.append("&api=").append(Build.VERSION.SDK_INT);

        // ajout version API App
        str.append("&aapi=").append(10);

        return str.toString();
    }


    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    public static boolean isConnected(Context context) {
        boolean result = false;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            result = true;
        }
        return result;
    }


    /**
     * Lower-cased type name of the active network, or null when there is none.
     */
    public static String getConnexionTypeName(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo == null ? null : networkInfo.getTypeName().toLowerCase();
    }


    /**
     * The reader is built without a charset, so it decodes with the platform default charset.
     */
    public static InputStreamReader getUrlInputStreamReader(String url) throws IOException {
        return new InputStreamReader(NetworkUtil.getInputStreamForUrl(url, true));
    }


    /**
     * Plain suffix test: any package name ending in the letters "pro" counts as pro.
     */
    public static boolean isProVersion(String packageName) {
        return packageName.endsWith("pro");
    }


    /**
     * Removes one trailing "pro" with an anchored regex. "com.a.bpro" becomes "com.a.b"; names
     * without the suffix are returned unchanged.
     */
    public static String getFreePackageName(String packageName) {
        return packageName.replaceAll("pro$", "");
    }


    /**
     * Strips the suffix first, then lets the end-of-input anchor insert "pro". "com.a.b" and
     * "com.a.bpro" both become "com.a.bpro", so the suffix is never doubled.
     */
    public static String getProPackageName(String packageName) {
        return getFreePackageName(packageName).replaceAll("$", "pro");
    }


    /**
     * Streams one JSON object and returns its "webtv" string. It returns null when "webtv" is
     * absent or null, or when "status" is present and not "ok". An IOException ends parsing
     * quietly, and whatever webtv was read before the error is returned.
     */
    public static String getWebtvFromJsonReader(Context context, JsonReader reader) {
        String webtv = null;

        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                boolean isNull = false;
                if (reader.peek() == JsonToken.NULL) {
                    isNull = true;
                }

                // A non-"ok" status returns at once, even if webtv was already read, and leaves
                // the reader inside the object. A null status is skipped and does not block the
                // result.
                if (name.equals("status") && !isNull) {
                    String status = reader.nextString();
                    if (!status.equals("ok")) {
                        return null;
                    }
                } else if (name.equals("webtv") && !isNull) {
                    webtv = reader.nextString();
                } else {
                    // Unknown names and any null value are consumed here, which keeps the reader
                    // aligned on the next name.
                    reader.skipValue();
                }
            }
            // Reached only when the whole object was read without an early return.
            reader.endObject();

        } catch (IOException e) {
        }

        return webtv;
    }


    /**
     * Builds a charts request against a fixed host. The query carries the address's country,
     * coordinates and URL-encoded city, the stored temperature and speed units converted for the
     * URL, and dayIndex. dayIndex is also used as the day offset of the checksum, so the signed
     * date matches the requested day. The city must be non-null for URLEncoder.
     */
    public static String getAppengineChartsUrl(Context context, MeteoAddress address, int dayIndex) {
        String city = address.getCity();
        try {
            float latitude = address.getLatitude();
            float longitude = address.getLongitude();
            OptionDao optionDao = new OptionDao(context);
            String speedUnit = ConversionUtil.getSpeedUnitForUrl(optionDao.getSpeedUnit());
            String temperatureUnit = ConversionUtil.getTemperatureUnitForUrl(optionDao.getTemperatureUnit());
            String host = "meteo-charts.example";

            StringBuilder url = new StringBuilder("http://").append(host)
                    .append("/meteo_get_data_pro_new?country=").append(address.getCountryISO2());
            url.append("&lat=").append(latitude).append("&lon=").append(longitude)
                    .append("&city=").append(URLEncoder.encode(city, "UTF-8"));
            url.append("&temp=").append(temperatureUnit).append("&speed=").append(speedUnit)
                    .append("&dayidx=").append(dayIndex).append("&notitle=1");

            // ajout du checksum, de la version et de la langue
            url.append("&").append(MeteoUtil.getChecksumAppVersionLangParams(context, dayIndex, getLanguage(context)));
            return url.toString();
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch only turns the
            // checked exception into an unchecked one.
            throw new IllegalStateException("UnsupportedEncodingException encoding city=[" + city + "]");
        }
    }


    /**
     * Returns null when the URI cannot be built, and every proxy builder passes that null on to
     * its caller. The multi-argument URI constructors quote characters that are illegal in a
     * query, so params can be passed as plain text.
     */
    public static URI getMeteoURI(String params) {
        URI uri = null;
        try {
            if (PROXY_PORT == 80) {
                // With port 80 the host-only constructor is used, so no port appears in the URI.
                uri = new URI("http", Config.METEO_HOSTNAME, "/meteo", params, null);
            } else {
                // Passes an empty user-info string together with the explicit port.
                uri = new URI("http", "", Config.METEO_HOSTNAME, PROXY_PORT, "/meteo", params, null);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return uri;
    }


    /**
     * Forecast request for today (deltaDay 0) with cumulation 1.
     */
    public static String getProxyChartsUrl(Context context, String geoid) {
        return getProxyForecastUrl(context, geoid, 0, 1);
    }


    /**
     * Forecast request with the default cumulation of 6.
     */
    public static String getProxyForecastUrl(Context context, String geoid, int deltaDay) {
        return getProxyForecastUrl(context, geoid, deltaDay, 6);
    }


    /**
     * Adds geoid, the cumulation value and night=1 in front of the signed tail. toASCIIString
     * percent-encodes any non-ASCII text, for example in the language or version name.
     */
    public static String getProxyForecastUrl(Context context, String geoid, int deltaDay, int cumulation) {
        String params = getChecksumAppVersionLangParams(context, deltaDay, getLanguage(context));
        URI uri = getMeteoURI("cmd=forecast&geoid=" + geoid + "&cumul=" + cumulation + "&night=1&" + params);
        return uri == null ? null : uri.toASCIIString();
    }


    public static String getProxyFlashListUrl(Context context, MeteoAddress address, String type) {
        // The lang parameter here comes from getLanguageForFlash, so the request carries the
        // country-restricted language and not the raw user setting.
        String params = getChecksumAppVersionLangParams(context, 0, getLanguageForFlash(address.getCountryISO2(), getLanguage(context)));
        URI uri = getMeteoURI("cmd=flashlist&geoid=" + address.getGeonameid() + "&country=" + address.getCountryISO2() + "&format=mp4&type=" + type + "&" + params);
        return uri == null ? null : uri.toASCIIString();
    }


    public static String getProxyWebtvUrl(Context context, String countryIso2) {
        String params = getChecksumAppVersionLangParams(context, 0, getLanguage(context));
        StringBuilder str = new StringBuilder("cmd=webtv");
        String country = countryIso2;
        // Falls back to the app's configured country when none is given.
        if (country == null) {
            country = Config.COUNTRY_ISO2;
        }
        str.append("&country=").append(country);
        str.append("&format=mp4");
        str.append("&").append(params);
        URI uri = getMeteoURI(str.toString());
        return uri == null ? null : uri.toASCIIString();
    }


    /**
     * Builds a reverse-geolocation request from coordinates with an optional country. The city is
     * added only after the URI is converted to ASCII.
     */
    public static String getProxyReversegeolocUrl(Context context, String city,
                                                  String country, float latitude, float longitude, int deltaDay) {
        String params = getChecksumAppVersionLangParams(context, deltaDay, getLanguage(context));
        StringBuilder str = new StringBuilder("cmd=reversegeoloc&lat=").append(latitude);
        str.append("&lon=").append(longitude);
        str.append("&cumul=6&night=1");
        if (country != null) {
            str.append("&country=").append(country);
        }
        str.append("&cumul=6&night=1&").append(params);
        URI uri = getMeteoURI(str.toString());
        if (uri == null) {
            return null;
        }
        try {
            // The city is encoded with URLEncoder (spaces become "+") and appended outside the
            // URI. String.valueOf turns a null city into the text "null" instead of failing.
            return uri.toASCIIString() + "&city=" + URLEncoder.encode(String.valueOf(city), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("UnsupportedEncodingException encoding city=[" + city + "]");
        }
    }


    public static String getProxyWebcamsUrl(Context context, String geonameid) {
        String params = getChecksumAppVersionLangParams(context, 0, getLanguage(context));
        // This command takes the location as id, while the other proxy commands here use geoid.
        StringBuilder str = new StringBuilder("cmd=webcam&id=").append(geonameid);
        str.append("&format=mp4&").append(params);
        URI uri = getMeteoURI(str.toString());
        return uri == null ? null : uri.toASCIIString();
    }


    public static String getProxyLiveUrl(Context context, String geonameid) {
        String params = getChecksumAppVersionLangParams(context, 0, getLanguage(context));
        StringBuilder str = new StringBuilder("cmd=live&geoid=").append(geonameid);
        str.append("&").append(params);
        URI uri = getMeteoURI(str.toString());
        return uri == null ? null : uri.toASCIIString();
    }


    public static String getProxyBulletinUrl(Context context, String geonameid, String language) {
        // The caller's language is passed on; only a null value makes the tail fall back to
        // getLanguage.
        String params = getChecksumAppVersionLangParams(context, 0, language);
        StringBuilder str = new StringBuilder("cmd=bulletin&geoid=").append(geonameid);
        str.append("&").append(params);
        URI uri = getMeteoURI(str.toString());
        return uri == null ? null : uri.toASCIIString();
    }


    /**
     * Returns "winter" only when the "extra" field equals "winter". A missing field, a JSON null
     * or any other value returns "summer".
     */
    public static String getExtra(JSONObject obj) {
        String extra = null;
        try {
            extra = obj.getString("extra");
        } catch (JSONException e) {
        }
        return "winter".equals(extra) ? "winter" : "summer";
    }


    /**
     * Reads radars.radar, radars.precip and radars.sat and stores them under the keys "radar",
     * "precipitation" and "satellite". If "radars" or any of the three flags is missing or not a
     * boolean, the partly filled map is dropped and null is returned.
     */
    @SuppressLint("UseSparseArrays")
    public static Map<String, Boolean> getRadarDisponibility(JSONObject obj) {
        Map<String, Boolean> map = null;
        try {

            map = new HashMap<String, Boolean>();
            JSONObject radarsObj = obj.getJSONObject("radars");

            map.put("radar", radarsObj.getBoolean("radar"));
            map.put("precipitation", radarsObj.getBoolean("precip"));
            map.put("satellite", radarsObj.getBoolean("sat"));
        } catch (JSONException e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }


    /**
     * Returns null when "reverse" is absent or the MeteoAddress constructor throws JSONException.
     */
    public static MeteoAddress getReverse(JSONObject obj) {
        MeteoAddress address = null;
        try {
            JSONObject reverse = obj.getJSONObject("reverse");
            address = new MeteoAddress(reverse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return address;
    }


    /**
     * "date" and "period" are read with getString, so if either is missing a JSONException
     * propagates. A ParseException from setDate propagates as well. The numeric fields go through
     * JSONUtil.getInt under the short keys shown, for example "symb" for the symbol and "accur"
     * for accuracy.
     */
    public static PeriodForecast getPeriodForecast(JSONObject obj) throws ParseException, JSONException {
        PeriodForecast periodForecast = new PeriodForecast();
        periodForecast.setDate(obj.getString("date"));
        periodForecast.setGustForce(JSONUtil.getInt(obj, "gust"));
        periodForecast.setSunProbability(JSONUtil.getInt(obj, "probSun"));

        periodForecast.setTempMax(JSONUtil.getInt(obj, "tempMax"));
        periodForecast.setTempAvg(JSONUtil.getInt(obj, "tempAvg"));

        periodForecast.setWindForce(JSONUtil.getInt(obj, "windForce"));

        periodForecast.setPeriod(obj.getString("period"));

        periodForecast.setTempWind(JSONUtil.getInt(obj, "tempWind"));

        periodForecast.setAccuracy(JSONUtil.getInt(obj, "accur"));

        periodForecast.setZeroLimit(JSONUtil.getInt(obj, "zeroLimit"));
        periodForecast.setFogLimit(JSONUtil.getInt(obj, "fogLimit"));
        periodForecast.setSnowLimit(JSONUtil.getInt(obj, "snowLimit"));
        periodForecast.setSymbol(JSONUtil.getInt(obj, "symb"));
        periodForecast.setTempMin(JSONUtil.getInt(obj, "tempMin"));
        periodForecast.setWindDir(JSONUtil.getInt(obj, "windDir"));
        periodForecast.setRainProbability(JSONUtil.getInt(obj, "probRain"));
        periodForecast.setHumidity(JSONUtil.getInt(obj, "humidity"));
        periodForecast.setPressure(JSONUtil.getInt(obj, "pressure"));

        return periodForecast;
    }


    /**
     * Groups the "weatherforecasts" array into days, in array order. Any JSON or date-parse error,
     * including a missing array, returns null instead of a partial result.
     */
    public static Forecasts getForecasts(JSONObject obj) {
        Forecasts forecasts = null;
        try {
            JSONArray weatherforecasts = obj.getJSONArray("weatherforecasts");
            forecasts = new Forecasts();
            Date previousDate = null;
            List<PeriodForecast> periodForecasts = new ArrayList<PeriodForecast>();
            for (int i = 0; i < weatherforecasts.length(); i++) {
                PeriodForecast forecast = getPeriodForecast(weatherforecasts.getJSONObject(i));
                Date date = forecast.getDate();
                // Starts a new day whenever a period's date differs from the one before it, so
                // only consecutive equal dates share a day. Dates A, A, B give [A, A] and [B],
                // while A, B, A give three days. The previousDate null check stops the first
                // element from flushing an empty list.
                if (!date.equals(previousDate) && previousDate != null) {
                    forecasts.addDayForecast(new DayForecast(periodForecasts));
                    periodForecasts = new ArrayList<PeriodForecast>();
                }
                periodForecasts.add(forecast);
                previousDate = date;
            }
            // Flushes the last group. An empty array therefore still yields one DayForecast
            // holding an empty list.
            forecasts.addDayForecast(new DayForecast(periodForecasts));
        } catch (JSONException e) {
            forecasts = null;
        } catch (ParseException e) {
            forecasts = null;
        }
        return forecasts;
    }


    /**
     * Maps a country code to its display-name string resource, and unlisted codes get the generic
     * countryname string. The first comparison calls equals on the argument, so countryIso2 must
     * be non-null.
     */
    public static int getCountryNameResourceId(String countryIso2) {
        return countryIso2.equals("CH") ? R.string.countryname_swiss :
                countryIso2.equals("FR") ? R.string.countryname_france :
                        countryIso2.equals("DE") ? R.string.countryname_germany :
                                countryIso2.equals("IT") ? R.string.countryname_italy :
                                        countryIso2.equals("ES") ? R.string.countryname_spain :
                                                countryIso2.equals("GB") ? R.string.countryname_uk :
                                                        countryIso2.equals("US") ? R.string.countryname_usa :
                                                                countryIso2.equals("PT") ? R.string.countryname_portugal :
                                                                        countryIso2.equals("BE") ? R.string.countryname_belgium :
                                                                                countryIso2.equals("NL") ? R.string.countryname_netherlands :
                                                                                        countryIso2.equals("AT") ? R.string.countryname_austria :
                                                                                                countryIso2.equals("RU") ? R.string.countryname_russia :
                                                                                                        countryIso2.equals("JP") ? R.string.countryname_japan :
                                                                                                                countryIso2.equals("BR") ? R.string.countryname_brazil :
                                                                                                                        countryIso2.equals("SE") ? R.string.countryname_sweden :
                                                                                                                                countryIso2.equals("FI") ? R.string.countryname_finland :
                                                                                                                                        countryIso2.equals("NO") ? R.string.countryname_norway :
                                                                                                                                                countryIso2.equals("DK") ? R.string.countryname_denmark :
                                                                                                                                                        countryIso2.equals("AU") ? R.string.countryname_australia :
                                                                                                                                                                countryIso2.equals("UA") ? R.string.countryname_ukraine :
                                                                                                                                                                        countryIso2.equals("CN") ? R.string.countryname_china :
                                                                                                                                                                                countryIso2.equals("CA") ? R.string.countryname_canada :
                                                                                                                                                                                        countryIso2.equals("TR") ? R.string.countryname_turkey :
                                                                                                                                                                                                R.string.countryname;
    }

    /**
     * Remaps two raw codes into the symbol range: 90 becomes 57, which getPictoImg draws with
     * sy90, and -99 becomes 58, which neither picto switch handles, so it yields 0. Every other
     * code is returned unchanged.
     */
    public static int getActualMeteoCode(int code) {
        if (code == 90) {
            code = 57;
        }
        if(code==-99){
            code=58;
        }
        return code;
    }

}
