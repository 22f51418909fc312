/*
 * Converts values given in metric units (km/h, °C, mm, degrees) into the other units a user can
 * pick, and maps integer unit codes to display labels and URL parameters. Each speed conversion
 * comes in two forms: a float version that returns a rounded int, and a String version that parses
 * its input, calls the float version and turns the result back into text. Unit codes are plain
 * ints per quantity, so the same number means different units depending on which method receives
 * it.
 */
package com.ixdalio.meteocommon.util;

import android.content.Context;

import com.ixdalio.meteocommon.R;

public class UnitUtil {

    // speed
    public static final int KMH_UNIT = 0;
    public static final int MPH_UNIT = 1;
    public static final int MS_UNIT = 2;
    public static final int KTS_UNIT = 3;
    public static final int BFT_UNIT = 4;

    // temperature
    public static final int CELSIUS_UNIT = 0;
    public static final int FARENTHEIT_UNIT = 1;
    public static final int DEFAULT_TEMPERATURE_UNIT = CELSIUS_UNIT;

    // precipitation
    public static final int MILLIMETER_UNIT = 0;

    // elevation
    public static final int METER_UNIT = 0;

    // FEET_UNIT and INCHES_UNIT share the same index
    public static final int FEET_UNIT = 1;
    public static final int INCHES_UNIT = 1;
    public static final int MILES_UNIT = 2;    

	/**
	 * 25.4 mm gives about 1.0 inch; there is no rounding here.
	 */
	public static float mmToInches(float mm) {
		return mm * 0.0393701f;
	}

    /**
     * The String overloads here and below parse with Float.parseFloat, so non-numeric text throws
     * NumberFormatException; for example, "100" gives "62".
     */
    public static String kmhToMph(String strkmh) {
        float kmh = Float.parseFloat(strkmh);//kmh en km/h
        return String.valueOf(kmhToMph(kmh));
    }

    /**
     * Divides by km per mile and rounds to the nearest int: 100 km/h is 62.14 and gives 62.
     */
    public static int kmhToMph(float kmh) {
        return Math.round(kmh / 1.609344f);
    }

    public static String kmhToMs(String strkmh) {
        float kmh = Float.parseFloat(strkmh);//kmh en km/h
        return String.valueOf(kmhToMs(kmh));
    }

    /**
     * 36 km/h gives exactly 10; 50 km/h is 13.9 and gives 14.
     */
    public static int kmhToMs(float kmh) {
        return Math.round(kmh / 3.6f);
    }	

    /**
     * 100 km/h times 0.539957 is 53.99 and gives 54.
     */
    public static int kmhToKts(float kmh) {
        return Math.round(kmh * 0.539957f);
    }

    public static String kmhToKts(String strkmh) {
        float kmh = Float.parseFloat(strkmh);//kmh en km/h
        return String.valueOf(kmhToKts(kmh));
    }    

    /**
     * Tests the Beaufort upper bounds in increasing order and returns the first force whose bound
     * exceeds the speed. For example, 25 km/h passes 2, 6, 12 and 20, is below 29, and so gives 4.
     * Speeds of 118 km/h and above give 12, and negative speeds give 0.
     */
    public static int kmhToBft(float kmh) {
        return kmh < 2 ? 0 : kmh < 6 ? 1 : kmh < 12 ? 2 : kmh < 20 ? 3 : kmh < 29 ? 4 : kmh < 39 ? 5 : kmh < 50 ? 6 : kmh < 62 ? 7 : kmh < 75 ? 8 : kmh < 89 ? 9 : kmh < 103 ? 10 : kmh < 118 ? 11 : 12;
    }

    public static String kmhToBft(String strkmh) {
        float kmh = Float.parseFloat(strkmh);//kmh en km/h        
        return String.valueOf(kmhToBft(kmh));
    }

    public static String celciusToFahrenheit(String strc) {
        float c = Float.parseFloat(strc);//temperature en C
        // The Celsius text goes through the float version and is then rounded, so "20" gives "68"
        // and "-40" gives "-40".
        return String.valueOf(Math.round(celciusToFahrenheit(c)));
    }

    public static float celciusToFahrenheit(float c) {
        return (9f * c) / 5f + 32;
    }

    /**
     * Returns a string resource id, not text. Input that Integer.parseInt rejects, such as null or
     * "45.5", leaves the angle at 0, which maps to north.
     */
    public static int degreesToCardinals(String value) {
        int val = 0;
        try {
            val = Integer.parseInt(value);//angle
        } catch (Exception e) {
        }

        return degreesToCardinalsStringResourceId(val);
    }

    public static int degreesToCardinalsStringResourceId(int val) {
        // Anything at or below 22.5, negatives included, and anything above 337 is north; the rest
        // falls into 45-degree sectors, so 90 is east and 300 is north-west.
        return val <= 337 && !(val <= 22.5) ? val > 22.5 && val <= 67.5 ? R.string.nordest  // nord est                    
                : val > 67.5 && val <= 112.5 ? R.string.est  // est
                : val > 112.5 && val <= 157.5 ? R.string.sudest  // sud est
                : val > 157.5 && val <= 202.5 ? R.string.sud  // sud
                : val > 202.5 && val <= 247.5 ? R.string.sudouest  // sud ouest
                : val > 247.5 && val <= 292.5 ? R.string.ouest  // ouest
                : val > 292.5 && val <= 337 ? R.string.nordouest // nord ouest
                : 0 : R.string.nord; // nord
    }

    /**
     * An unknown code is resolved by recursing with the default, so defaultTemperatureUnit must
     * itself be CELSIUS_UNIT or FARENTHEIT_UNIT for the recursion to end.
     */
    public static String getTemperatureUnitString(int temperatureUnit,
            int defaultTemperatureUnit) {
        String unitString;
        switch (temperatureUnit) {
            case CELSIUS_UNIT:
                unitString = "°C";
                break;
            case FARENTHEIT_UNIT:
                unitString = "°F";
                break;
            default:
                unitString = getTemperatureUnitString(defaultTemperatureUnit, defaultTemperatureUnit);
                break;
        }
        return unitString;
    }    
    
    /**
     * Codes not listed, MILLIMETER_UNIT included, fall to "mm".
     */
    public static String getPrecipitationUnitString(int precipitationUnit) {
        String unitString;
        switch (precipitationUnit) {
            case INCHES_UNIT:
                unitString = "in";
                break;
            case MILES_UNIT:
                unitString = "in";
                break;
            default:
                unitString = "mm";
                break;
        }
        return unitString;
    }    
    
    public static String getElevationUnitString(int elevationUnit) {
        String unitString;
        // Because FEET_UNIT equals INCHES_UNIT, code 1 reads "ft" here but "in" for precipitation.
        switch (elevationUnit) {
            case FEET_UNIT:
                unitString = "ft";
                break;
            case MILES_UNIT:
                unitString = "mi";
                break;
            default:
                unitString = "m";
                break;
        }
        return unitString;
    }
    
    public static String getSpeedUnitString(Context context, int speedUnit) {
        String unitName;
        // Unlike the other label methods, there is no fallback here: a code outside 0 to 4 throws
        // IllegalStateException.
        switch (speedUnit) {
            case KMH_UNIT:
                unitName = context.getString(R.string.unit_abbreviation_kmh);
                break;
            case MPH_UNIT:
                unitName = context.getString(R.string.unit_abbreviation_mph);
                break;
            case MS_UNIT:
                unitName = context.getString(R.string.unit_abbreviation_ms);
                break;
            case KTS_UNIT:
                unitName = context.getString(R.string.unit_abbreviation_kts);
                break;            
            case BFT_UNIT:
                unitName = context.getString(R.string.unit_abbreviation_bft);
                break;
            default:
                throw new IllegalStateException("unknown speed unit: " + speedUnit);
        }
        return unitName;
    }    

	/**
	 * Like getTemperatureUnitString, this recurses on an unknown code, so the default must be 0 or
	 * 1.
	 */
	public static String getTemperatureUnitForUrl(int temperatureUnit,
			int defaultTemperatureUnit) {
		String unitString;
		switch (temperatureUnit) {
			case CELSIUS_UNIT:
				unitString = "c";
				break;
			case FARENTHEIT_UNIT:
				unitString = "f";
				break;
			default:
				unitString = getTemperatureUnitForUrl(defaultTemperatureUnit, defaultTemperatureUnit);
				break;
		}
		return unitString;
	}   

	/**
	 * Only km/h, mph and m/s have URL codes. KTS_UNIT and BFT_UNIT go through the default, which
	 * must be one of those three for the recursion to end.
	 */
	public static String getSpeedUnitForUrl(int speedUnit, int defaultUnit) {
		String unitString;
		switch (speedUnit) {
			case KMH_UNIT:
				unitString = "kmh";
				break;
			case MPH_UNIT:
				unitString = "mph";
				break;
			case MS_UNIT:
				unitString = "ms";
				break;
			default:
				unitString = getSpeedUnitForUrl(defaultUnit, defaultUnit);
				break;
		}
		return unitString;
	}   

}
