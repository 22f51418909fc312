/*
 * Models a weather location: city, administrative area, two-letter country code, coordinates,
 * elevation and geonames id. It can be built from an Android geocoder Address, from a
 * '#'-separated saved string, or from JSON. getJson writes the same keys as the PARAMNAME
 * constants, and the JSON constructor reads them back, with empty country or id turned into null.
 * getAddressForList builds the display label, and toString reuses it without a context. equals
 * looks at the geonames id first and otherwise compares the descriptive fields.
 */
package com.ixdalio.meteocommon.model;

import android.content.Context;
import android.location.Address;
import android.util.Log;

import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.util.ConversionUtil;
import com.ixdalio.meteocommon.util.UnitUtil;
import com.ixdalio.util.JSONUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MeteoAddress implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Always true, so every geocoder and saved-string construction is logged under the IDMOBILE
     * tag.
     */
    private final static boolean LOG = true;

    /**
     * Starts as an empty string rather than null because equals calls equals on it directly and
     * getAddressForList tests it for "".
     */
    private String mAdministrativeAddress = "";
    /**
     * Null means unknown country: getAddressForList then omits it and equals skips the country
     * check.
     */
    private String mCountryISO2 = null;
    // city name
    private String mCity;
    // latitude
    private Float mLatitude;
    // longitude
    private Float mLongitude;
    /**
     * Elevation in meters. Null means unknown, and getAddressForList then appends no elevation.
     */
    private Integer elevation;
    private String geonameid;

    public MeteoAddress() {
    }

    public MeteoAddress(Address geocoderAddress) {
        if (LOG)
            Log.i("IDMOBILE", "MeteoAddress.new: geocoderAddress=" + geocoderAddress);
        if (geocoderAddress.getMaxAddressLineIndex() == 0)
            mCity = getCityNameFromAddressLine(geocoderAddress.getFeatureName());
        else
            mCity = getCityNameFromAddressLine(geocoderAddress
                    .getAddressLine(geocoderAddress.getMaxAddressLineIndex() - 1));

        mLatitude = Float.parseFloat(String.valueOf(geocoderAddress.getLatitude()));
        mLongitude = Float.parseFloat(String.valueOf(geocoderAddress.getLongitude()));

        // The admin area is kept only when it differs from the city, so a city named like its
        // region leaves mAdministrativeAddress empty.
        if (geocoderAddress.getAdminArea() != null && !mCity.equals(geocoderAddress.getAdminArea()))
            mAdministrativeAddress = geocoderAddress.getAdminArea();
        mCountryISO2 = geocoderAddress.getCountryCode();
    }

    /**
     * Parses lat#lon#city#label, where the admin area is inside the label's parentheses.
     * "45.7#4.8#Lyon#Lyon (Rhone)" gives admin "Rhone", taken from after the first '(' up to the
     * last character, which is dropped. Country, elevation and geonames id stay null, and fewer
     * than four fields throw ArrayIndexOutOfBoundsException.
     */
    public MeteoAddress(String savedAddress) {
        if (LOG)
            Log.i("IDMOBILE", "MeteoAddress.new: savedAddress=" + savedAddress);
        String[] vals = savedAddress.split("#");
        mLatitude = Float.parseFloat(vals[0]);
        mLongitude = Float.parseFloat(vals[1]);
        mCity = vals[2];
        int index = vals[3].indexOf("(");
        if (index > -1) {
            mAdministrativeAddress = vals[3].substring(index + 1, vals[3].length() - 1);
        }
    }

    public MeteoAddress(JSONObject json) {
        // optLong returns 0 for a missing key and the result is auto-boxed, so version is never
        // null here; only 0 and 1 are accepted.
        Long version = json.optLong("version");
        if (version != null && version != 0 && version != 1)
            throw new IllegalStateException("MeteoAddress is version " + version + " (should be 1)");

        // optString gives "" for a missing key, so an empty id or country is set back to null.
        geonameid = json.optString("geonameid");
        if ("".equals(geonameid))
            geonameid = null;
        // A missing lat or lon key gives NaN from optDouble.
        mLatitude = (float) json.optDouble("lat");
        mLongitude = (float) json.optDouble("lon");
        mAdministrativeAddress = json.optString("state");
        mCity = json.optString("name");
        mCountryISO2 = json.optString("country");
        if ("".equals(mCountryISO2))
            mCountryISO2 = null;
        elevation = JSONUtil.optInt(json, "alt");
    }



    public void setElevation(Integer elevation) {
        this.elevation = elevation;
    }

    public Integer getElevation() {
        return elevation;
    }

    public void setCountry(String country) {
        mCountryISO2 = country;
    }

    /**
     * Returns the actual city name of a geocoder address line (ie.: "11 Rue Pasteur" gives
     * "Rue Pasteur").
     * 
     * @param addressLine
     *            address line guessed by Geocoder to represent the address
     * @return city name
     */
    public static String getCityNameFromAddressLine(String addressLine) {
        // This means there might be an house number... For now, we consider we have to remove it.
        // Hopefully the user won't find any places having a name starting by a number
        String cityName = addressLine;
        // A first word containing any digit is treated as a house number and dropped, then the
        // text from the first comma on is cut. "11 Rue Pasteur, Lyon" gives "Rue Pasteur", while
        // "Lyon" is returned unchanged; a null line throws NullPointerException.
        int spaceIndex = addressLine.indexOf(" ");
        if (spaceIndex == -1)
            cityName = addressLine;
        else if (addressLine.substring(0, spaceIndex).matches(".*[0-9].*"))
            cityName = addressLine.substring(spaceIndex + 1);

        // Simplistic (detect beginning of string - and assume complex case cannot happen)...
        int commaIndex = cityName.indexOf(",");
        if (commaIndex != -1)
            cityName = cityName.substring(0, commaIndex);

        return cityName;
    }

    /**
     * Only use country if it's not the default app country.
     * 
     * @param context
     * @param appCountry
     * @return admin, country, elevation
     */
    public String getAddressForList(Context context, String appCountry) {

        // mCity must be non-null, because the StringBuilder constructor throws on null.
        StringBuilder str = new StringBuilder(mCity);

        //@formatter:off
        String admin = null;
        String country = null;

        if (mAdministrativeAddress != null && !"".equals(mAdministrativeAddress))
            admin = mAdministrativeAddress;
        // The country is shown when no app country is given or when it differs. With appCountry
        // "CH" and code "FR", "FR" appears; with appCountry "FR" it is hidden.
        if (appCountry == null || (appCountry != null && !appCountry.equals(mCountryISO2)))
            country = mCountryISO2;

        // Produces " (admin/country)", " (admin)", " (country)" or nothing, depending on which
        // parts are set.
        if (admin != null || country != null) {
            str.append(" (");
            if (admin != null)
                str.append(admin);
            if (country != null) {
                if (admin != null)
                    str.append("/");
                str.append(country);
            }
            str.append(")");
        }

        if (elevation != null) {
            String elevationString = null;
            // Without a context the raw meters are printed, which lets toString work without
            // resources. With a context, the user's elevation unit from OptionDao selects a
            // formatted resource string.
            if (context == null) {
                elevationString = elevation + " m";
            } else {
                OptionDao optionDao = new OptionDao(context);
                int elevationUnit = optionDao.getElevationUnit();

                // 0: meters, 1: feet, 2: miles
                switch (elevationUnit) {
                case UnitUtil.METER_UNIT:
                    elevationString = context.getString(R.string.unit_x_m,
                            elevation);
                    break;
                case UnitUtil.FEET_UNIT:
                    elevationString = context.getString(R.string.unit_x_ft,
                            ConversionUtil.mToFeet(elevation)
                            );
                    break;
                case UnitUtil.MILES_UNIT:
                    elevationString = context.getString(R.string.unit_x_mi,
                            ConversionUtil.mToMiles(elevation)
                            );
                    break;
                }
            }

            str.append(" ").append(elevationString);
        }
        //@formatter:on

        return str.toString();
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        // Passing null for both arguments always includes the country and prints elevation in
        // meters.
        str.append(geonameid).append(": ")
                .append(getAddressForList(null, null));
        str.append(" / ").append(mCountryISO2);
        str.append(" / ").append(mLatitude)
                .append("/").append(mLongitude);
        return str.toString();
    }

    public Float getLatitude() {
        return mLatitude;
    }

    public void setLatitude(Float latitude) {
        this.mLatitude = latitude;
    }

    public Float getLongitude() {
        return mLongitude;
    }

    public void setLongitude(Float longitude) {
        this.mLongitude = longitude;
    }

    public String getAdministrativeAddress() {
        return mAdministrativeAddress;
    }

    public void setAdministrativeAddress(String administrativeAddress) {
        this.mAdministrativeAddress = administrativeAddress;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public String getCountryISO2() {
        return mCountryISO2;
    }

    public void setCountryISO2(String countryISO2) {
        this.mCountryISO2 = countryISO2;
    }

    public String getGeonameid() {
        return geonameid;
    }

    public void setGeonameid(String geonameid) {
        this.geonameid = geonameid;
    }

    @Override
    public boolean equals(Object o) {
        // The cast is unchecked, so another type throws ClassCastException and null throws
        // NullPointerException.
        MeteoAddress address = (MeteoAddress) o;

        boolean equals = true;

        // Equal geonames ids settle equality at once. Otherwise city and admin area must match
        // exactly, while country, latitude and longitude count against equality only when both
        // sides have a value.
        if (address.geonameid != null && geonameid != null
                && address.geonameid.equals(geonameid)) {
            equals = true;
        } else {
            if (!address.mCity.equals(mCity))
                equals = false;
            if (!address.mAdministrativeAddress.equals(mAdministrativeAddress))
                equals = false;
            if (address.mCountryISO2 != null && mCountryISO2 != null
                    && !address.mCountryISO2.equals(mCountryISO2))
                equals = false;

            if (address.mLatitude != null && mLatitude != null
                    && !address.mLatitude.equals(mLatitude))
                equals = false;
            if (address.mLongitude != null && mLongitude != null
                    && !address.mLongitude.equals(mLongitude))
                equals = false;
        }
        return equals;
    }

    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        // JSONObject.put with a null value removes the key, so unset fields are absent from the
        // output.
        json.put("version", 1L);

        json.put("geonameid", geonameid);
        json.put("lat", mLatitude);
        json.put("lon", mLongitude);
        json.put("state", mAdministrativeAddress);
        json.put("name", mCity);
        json.put("country", mCountryISO2);
        json.put("alt", elevation);
        return json;
    }

    public Object getObjectFromJson(JSONObject json) {
        return new MeteoAddress(json);
    }

public static final String PARAMNAME_CITYNAME = "name";
public static final String PARAMNAME_LATITUDE = "lat";
public static final String PARAMNAME_LONGITUDE = "lon";
public static final String PARAMNAME_ADMINISTRATIVE = "state";
public static final String PARAMNAME_COUNTRYISO2 = "country";
public static final String PARAMNAME_ELEVATION = "alt";
public static final String PARAMNAME_GEONAMEID = "geonameid";

}
