/*
 * Holds one forecast period's values (date, weather symbol, wind, temperatures, probabilities,
 * freezing, snow and fog limits, humidity, pressure, accuracy and part of day) and turns them into
 * display strings. getJson writes a version-1 object that the JSON constructor reads back with the
 * same keys. Setters store nullable Integers, but the JSON constructor fills every missing numeric
 * key with 0, which is why several string getters treat 0 like a missing value. Speed and
 * elevation strings read the user's unit through a new OptionDao on each call and need a Context
 * for resources; temperature strings take the unit as a parameter.
 */
package com.ixdalio.meteocommon.model;

import android.content.Context;

import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.util.ConversionUtil;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.util.UnitUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the weather forecast for a period.
 */
public class PeriodForecast implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Codes stored in period. getPeriodText and getPeriodLimitsText map each code to a string
     * resource, and setPeriod(String) maps the English names to them.
     */
    public static final int NIGHT = 0;
    public static final int MORNING = 1;
    public static final int AFTERNOON = 2;
    public static final int EVENING = 3;

    private Date date;
    private Integer symbol;
    private Integer windDir;
    private Integer windForce;
    private Integer gustForce;
    private Integer tempAvg;
    private Integer tempMin;
    private Integer tempMax;
    private Integer tempWind;
    private Integer sunProbability;
    private Integer rainProbability;
    private Integer zeroLimit;
    private Integer snowLimit;
    private Integer fogLimit;
    /**
     * 0: night, 1: morning, 2: afternoon, 3: evening. Use NIGHT, MORNING, AFTERNOON and EVENING
     * constants.
     */
    private Integer period;
    /** Accuracy of forecast from 0 (unsure) to 4 (sure) */
    private Integer accuracy;

    private Integer humidity; // In %
    private Integer pressure; // In hPa

    public PeriodForecast() {
    }

    public PeriodForecast(JSONObject json) {
        Long version = json.optLong("version");
        // optLong returns 0 for a missing key, so an object without a version is accepted like
        // version 1; any other value throws IllegalStateException.
        if (version != null && version != 0 && version != 1)
            throw new IllegalStateException("PeriodForecast is version "
                    + version + " (should be 1)");

        this.accuracy = json.optInt("accuracy");

        // A missing or unparsable date is only printed to the error stream and leaves date null;
        // the remaining fields are still read.
        try {
            this.date = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    .parse(json.getString("date"));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // optInt returns 0 when a key is missing or not a number, so no field read here is null. A
        // missing period therefore becomes NIGHT, and a missing accuracy shows as "0 %". symbol is
        // stored as read, without the getActualMeteoCode mapping that setSymbol applies.
        this.symbol = json.optInt("symbol");
        this.windDir = json.optInt("windDir");
        this.windForce = json.optInt("windForce");
        this.gustForce = json.optInt("gustForce");
        this.tempAvg = json.optInt("tempAvg");
        this.tempMin = json.optInt("tempMin");
        this.tempMax = json.optInt("tempMax");
        this.tempWind = json.optInt("tempWind");
        this.sunProbability = json.optInt("sunProbability");
        this.rainProbability = json.optInt("rainProbability");
        this.zeroLimit = json.optInt("zeroLimit");
        this.snowLimit = json.optInt("snowLimit");
        this.fogLimit = json.optInt("fogLimit");
        this.period = json.optInt("period");
        this.humidity = json.optInt("humidity");
        this.pressure = json.optInt("pressure");
    }

    public void setHumidity(Integer humidity) {
        this.humidity = humidity;
    }

    public void setPressure(Integer pressure) {
        this.pressure = pressure;
    }

    public String getHumidityString() {
        // Zero counts as missing, because forecasts read from JSON hold 0 for an absent humidity;
        // 65 gives "65 %".
        if (humidity != null && humidity != 0)
            return getPercent(humidity);
        else
            return "-";
    }

    public String getPressureString() {
        // Uses the same zero-as-missing rule as humidity; 1013 gives "1013 hPa".
        if (pressure != null && pressure != 0)
            return pressure + " hPa";
        else
            return "-";
    }

    public Integer getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Integer accuracy) {
        this.accuracy = accuracy;
    }

    public String getAccuracyString() {
        return accuracy == null ? "-" : getPercentForAccuracy(accuracy);
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Set the date of the weather forecast, from a string in "yyyy-MM-dd" format in the US locale
     * (see {@link Locale#US}).
     * 
     * @param date
     * @throws ParseException
     */
    public void setDate(String date) throws ParseException {
        this.date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
    }

    public Integer getSymbol() {
        return symbol;
    }

    public void setSymbol(Integer symbol) {
        // Unlike the JSON constructor, this stores the code returned by
        // MeteoUtil.getActualMeteoCode rather than the raw value.
        this.symbol = MeteoUtil.getActualMeteoCode(symbol);
    }

    public String getWindCardinalString(Context context) {
        if (windDir == null)
            return "-";

        // Splits the compass into eight 45-degree sectors centred on north at 0. Values up to 22.5
        // or above 337 are north, so 90 gives east, 200 south and 315 north-west; negative values
        // also land in north. The result is a short label from resources.
        return (windDir > 337 || windDir <= 22.5) ? context.getString(R.string.nord) : (windDir > 22.5 && windDir <= 67.5) ? context
                .getString(R.string.nordest) : (windDir > 67.5 && windDir <= 112.5) ? context.getString(R.string.est) : (windDir > 112.5 && windDir <= 157.5) ? context
                .getString(R.string.sudest) : (windDir > 157.5 && windDir <= 202.5) ? context.getString(R.string.sud) : (windDir > 202.5 && windDir <= 247.5) ? context
                .getString(R.string.sudouest) : (windDir > 247.5 && windDir <= 292.5) ? context.getString(R.string.ouest) : (windDir > 292.5 && windDir <= 337) ? context
                .getString(R.string.nordouest) : "-";
    }

    public String getWindDirectionString(Context context) {
        if (windDir == null)
            return "-";

        // Uses the same sectors as getWindCardinalString but returns the longer _text resources.
        return (windDir > 337 || windDir <= 22.5) ? context.getString(R.string.nord_text) : (windDir > 22.5 && windDir <= 67.5) ? context
                .getString(R.string.nordest_text) : (windDir > 67.5 && windDir <= 112.5) ? context.getString(R.string.est_text) : (windDir > 112.5 && windDir <= 157.5) ? context
                .getString(R.string.sudest_text) : (windDir > 157.5 && windDir <= 202.5) ? context.getString(R.string.sud_text) : (windDir > 202.5 && windDir <= 247.5) ? context
                .getString(R.string.sudouest_text) : (windDir > 247.5 && windDir <= 292.5) ? context.getString(R.string.ouest_text) : (windDir > 292.5 && windDir <= 337) ? context
                .getString(R.string.nordouest_text) : "-";
    }

    public Integer getWindDir() {
        return windDir;
    }

    public void setWindDir(Integer windDir) {
        this.windDir = windDir;
    }

    public Integer getWindForce() {
        return windForce;
    }

    public String getGustForceString(Context context) {
        // Speeds are stored in km/h, and the user's speed unit from OptionDao selects the
        // conversion; a null gust passes "-" through.
        OptionDao optionDao = new OptionDao(context);
        int unit = optionDao.getSpeedUnit();
        return getSpeedWithUnits(context, gustForce == null ? "-" : String.valueOf(gustForce), unit);
    }

    public String getWindForceString(Context context) {
        OptionDao optionDao = new OptionDao(context);
        int unit = optionDao.getSpeedUnit();
        return getSpeedWithUnits(context, windForce == null ? "-" : String.valueOf(windForce), unit);
    }

    /**
     * Default value: in kilometers per hour.
     * @param context
     * @param speedInKmh
     * @param unit 0: km/h, 1: mph, 2: m/s, 3: knots, 4: Beaufort
     * @return
     */
    private String getSpeedWithUnits(Context context, String speedInKmh, int unit) {

        // A "-" placeholder is returned untouched, so no conversion runs on a missing value.
        // Otherwise UnitUtil converts the km/h text for the chosen unit, and a space and the
        // unit's abbreviation follow. For example, 20 with KMH_UNIT gives "20 " plus the km/h
        // abbreviation; an unknown unit code gives "-".
        if (!speedInKmh.equals("-")) {
            switch (unit) {

            case UnitUtil.KMH_UNIT:
                speedInKmh = new StringBuilder(speedInKmh).append(" ")
                        .append(context.getString(R.string.unit_abbreviation_kmh))
                        .toString();
                break;

            case UnitUtil.MPH_UNIT:
                speedInKmh = new StringBuilder(UnitUtil.kmhToMph(speedInKmh))
                        .append(" ").append(context.getString(R.string.unit_abbreviation_mph))
                        .toString();
                break;

            case UnitUtil.MS_UNIT:
                speedInKmh = new StringBuilder(UnitUtil.kmhToMs(speedInKmh))
                        .append(" ").append(context.getString(R.string.unit_abbreviation_ms))
                        .toString();
                break;

            case UnitUtil.KTS_UNIT:
                speedInKmh = new StringBuilder(UnitUtil.kmhToKts(speedInKmh))
                        .append(" ").append(context.getString(R.string.unit_abbreviation_kts))
                        .toString();
                break;

            case UnitUtil.BFT_UNIT:
                speedInKmh = new StringBuilder(UnitUtil.kmhToBft(speedInKmh))
                        .append(" ").append(context.getString(R.string.unit_abbreviation_bft))
                        .toString();
                break;
            default:
                speedInKmh = "-";
                break;
            }
        }
        return speedInKmh;
    }

    public void setWindForce(Integer windForce) {
        this.windForce = windForce;
    }

    public Integer getGustForce() {
        return gustForce;
    }

    public void setGustForce(Integer gustForce) {
        this.gustForce = gustForce;
    }

    public Integer getTempAvg() {
        return tempAvg;
    }

    public void setTempAvg(Integer tempAvg) {
        this.tempAvg = tempAvg;
    }

    public Integer getTempMin() {
        return tempMin;
    }

    public void setTempMin(Integer tempMin) {
        this.tempMin = tempMin;
    }

    public Integer getTempMax() {
        return tempMax;
    }

    public void setTempMax(Integer tempMax) {
        this.tempMax = tempMax;
    }

    public Integer getTempWind() {
        return tempWind;
    }

    public void setTempWind(Integer tempWind) {
        this.tempWind = tempWind;
    }

    public Integer getSunProbability() {
        return sunProbability;
    }

    public String getSunProbabilityString() {
        // Shown on a scale of ten through getFraction, so 75 gives "7/10".
        return sunProbability == null ? "-" : getFraction(sunProbability);
    }

    public String getRainProbabilityString() {
        // Shown as a plain percent; 40 gives "40 %".
        return rainProbability == null ? "-" : getPercent(rainProbability);
    }

    /**
     * @param accuracy from 0 (unsure) to 4 (sure)
     * @return "x %" of accuracy
     */
    private String getPercentForAccuracy(int accuracy) {
        // Scales the 0 to 4 accuracy to percent in steps of 20, so 3 gives "60 %" and 4 gives "100
        // %".
        return getPercent(accuracy * 20);
    }

    private String getPercent(int percent) {
        return String.valueOf(percent) + " %";
    }

    private String getFraction(int fraction) {
        // Integer division truncates, so 9 gives "0/10" and 99 gives "9/10".
        return String.valueOf(fraction / 10) + "/10";
    }

    public void setSunProbability(Integer sunProbability) {
        this.sunProbability = sunProbability;
    }

    public Integer getRainProbability() {
        return rainProbability;
    }

    public void setRainProbability(Integer rainProbability) {
        this.rainProbability = rainProbability;
    }

    public Integer getZeroLimit() {
        return zeroLimit;
    }

    public void setZeroLimit(Integer zeroLimit) {
        this.zeroLimit = zeroLimit;
    }

    public Integer getSnowLimit() {
        return snowLimit;
    }

    public void setSnowLimit(Integer snowLimit) {
        this.snowLimit = snowLimit;
    }

    public Integer getFogLimit() {
        return fogLimit;
    }

    public void setFogLimit(Integer fogLimit) {
        this.fogLimit = fogLimit;
    }

    /**
     * 0: night, 1: morning, 2: afternoon, 3: evening.
     * @return
     */
    public Integer getPeriod() {
        return period;
    }

    public Integer getPeriodText() {
        // Unboxing period means a null period throws NullPointerException, and values outside 0 to
        // 3 throw IllegalStateException. The result is a string resource id, not text.
        switch (period) {
        case NIGHT:
            return R.string.night;
        case MORNING:
            return R.string.morning;
        case AFTERNOON:
            return R.string.afternoon;
        case EVENING:
            return R.string.evening;
        }
        throw new IllegalStateException("Unknown period " + period);
    }

    public Integer getPeriodLimitsText() {
        // Follows the same rules as getPeriodText, but maps to the resources that describe each
        // period's limits.
        switch (period) {
        case NIGHT:
            return R.string.period_night;
        case MORNING:
            return R.string.period_morning;
        case AFTERNOON:
            return R.string.period_afternoon;
        case EVENING:
            return R.string.period_evening;
        }
        throw new IllegalStateException("Unknown period " + period);
    }

    /**
     * @param period 0: night, 1: morning, 2: afternoon, 3: evening. Use NIGHT, MORNING, AFTERNOON
     *            and EVENING constants.
     */
    public void setPeriod(Integer period) {
        this.period = period;
    }

    /**
     * Set the period for the forecast, from the periods defined by {@link #getPeriod()}.
     * @param period String "night", "morning", "afternoon" or "evening"
     * @throws ParseException if period is not one of these values
     */
    public void setPeriod(String period) throws ParseException {
        // Matching is exact and case-sensitive, so "Morning" is rejected; null also fails with a
        // ParseException at offset 0.
        if ("night".equals(period))
            setPeriod(NIGHT);
        else if ("morning".equals(period))
            setPeriod(MORNING);
        else if ("afternoon".equals(period))
            setPeriod(AFTERNOON);
        else if ("evening".equals(period))
            setPeriod(EVENING);
        else
            throw new ParseException("String argument must be morning, afternoon or evening. " +
                    "It's value is \"" + period + "\"", 0);
    }
	
    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        // JSONObject.put with a null value removes the key, so unset fields are left out and read
        // back as 0 by the constructor. date is written in the same yyyy-MM-dd US pattern the
        // constructor parses and must be set before this call.
        json.put("version", 1L);

        json.put("accuracy", accuracy);
        json.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date));
        json.put("symbol", symbol);
        json.put("windDir", windDir);
        json.put("windForce", windForce);
        json.put("gustForce", gustForce);
        json.put("tempAvg", tempAvg);
        json.put("tempMin", tempMin);
        json.put("tempMax", tempMax);
        json.put("tempWind", tempWind);
        json.put("sunProbability", sunProbability);
        json.put("rainProbability", rainProbability);
        json.put("zeroLimit", zeroLimit);
        json.put("snowLimit", snowLimit);
        json.put("fogLimit", fogLimit);
        json.put("period", period);
        json.put("humidity", humidity);
        json.put("pressure", pressure);
        return json;
    }

    public Object getObjectFromJson(JSONObject json) {
        return new PeriodForecast(json);
    }

    /**
     * @param unit 0: Celsius, anything else: Fahrenheit
     */
    public String getTemperatureString(Integer value, int unit) {
        // CELSIUS_UNIT prints the stored Celsius value; any other unit converts through the text
        // form first.
        if (value == null) {
            // A null temperature shows "-", but 0 is printed as a real value, unlike humidity and
            // pressure.
            return "-";
        } else if (unit == UnitUtil.CELSIUS_UNIT) {
            return value
                    + UnitUtil.getTemperatureUnitString(unit,
                            UnitUtil.DEFAULT_TEMPERATURE_UNIT);
        } else {
            return UnitUtil.celciusToFahrenheit(String
                    .valueOf(value))
                    + UnitUtil.getTemperatureUnitString(unit,
                            UnitUtil.DEFAULT_TEMPERATURE_UNIT);
        }
    }

    public String getElevationString(Context context, Integer meters) {
        String str = "-";
        // Only positive heights are shown, so 0 (including a limit missing from JSON) and negative
        // values give "-". An elevation unit outside the three cases also leaves "-".
        if (meters != null && meters > 0) {
            OptionDao optionDao = new OptionDao(context);
            int elevationUnit = optionDao.getElevationUnit();
            // 0: meters, 1: feet, 2: miles
            switch (elevationUnit) {
                // 1500 with METER_UNIT formats unit_x_m with 1500; the feet and miles cases
                // convert through ConversionUtil first.
                case UnitUtil.METER_UNIT:
                    str = context.getString(R.string.unit_x_m, meters);
                    break;
                case UnitUtil.FEET_UNIT:
                    str = context.getString(R.string.unit_x_ft,
                            ConversionUtil.mToFeet(meters));
                    break;
                case UnitUtil.MILES_UNIT:
                    str = context.getString(R.string.unit_x_mi,
                            ConversionUtil.mToMiles(meters));
                    break;
            }
        }
        return str;
    }

    /**
     * Each temperature helper passes its field and the unit straight to getTemperatureString.
     */
    public String getTempWindString(int unit) {
        return getTemperatureString(getTempWind(), unit);
    }

    public String getTempMinString(int unit) {
        return getTemperatureString(getTempMin(), unit);
    }

    public String getTempAvgString(int unit) {
        return getTemperatureString(getTempAvg(), unit);
    }

    public String getTempMaxString(int unit) {
        return getTemperatureString(getTempMax(), unit);
    }

    public String getZeroLimitString(Context context) {
        return getElevationString(context, getZeroLimit());
    }

    public String getSnowLimitString(Context context) {
        // A rain probability of exactly 0 hides the snow limit, and JSON-read forecasts without
        // rainProbability get 0, so they show "-" too. A null probability, possible only through
        // the setter, still shows the limit.
        if (rainProbability != null && rainProbability == 0) {
            return "-";
        }
        return getElevationString(context, getSnowLimit());
    }

    public String getFogLimitString(Context context) {
        return getElevationString(context, getFogLimit());
    }

}
