/*
 * Converts metric weather values to other units, maps wind speed to a Beaufort force and wind
 * direction to compass string resources, and maps unit constants to the unit tokens used in URLs.
 * The String overloads parse their input with Float.parseFloat, which throws NumberFormatException
 * on text that is not a number, and they return the rounded whole-number result as text.
 */
package com.ixdalio.meteocommon.util;

import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;

public class ConversionUtil {
	
	public static int mToFeet(float m) {
		// Rounded to the nearest foot; for example, 100 m gives 328.084, which rounds to 328.
		return Math.round(m * 3.28084f);
	}

	public static float mToMiles(float m) {
		// Not rounded, unlike the speed conversions; 1000 m gives about 0.621 miles.
		return m * 0.000621371f;
	}
	
	public static float mmToInches(float mm) {
		return  mm * 0.0393701f;
	}
	
	public static String kmhToMph(String strkmh) {
		float kmh = Float.parseFloat(strkmh);
		return String.valueOf(kmhToMph(kmh));
	}
	
	public static int kmhToMph(float kmh) {
        // For example, 50 km/h divided by 1.609344 gives 31.07, which rounds to 31.
        return Math.round(kmh / 1.609344f);
    }
	
	public static String kmhToMs(String strkmh) {
		float kmh = Float.parseFloat(strkmh);
		return String.valueOf(kmhToMs(kmh));
	}
	
	public static int kmhToMs(float kmh) {
        // For example, 36 km/h divided by 3.6 gives 10 m/s.
        return Math.round(kmh / 3.6f);
    }

	public static int kmhToKts(float value) {
		// For example, 100 km/h times 0.539957 gives 53.9957, which rounds to 54 knots.
		return Math.round(value * 0.539957f);
	}
	
	public static String kmhToKts(String strkmh) {
		float kmh = Float.parseFloat(strkmh);
		return String.valueOf(kmhToKts(kmh));
	}
	
	public static int kmhToBft(float value) {
        // Each upper bound is exclusive, so 20 km/h gives 4, not 3. Values of 118 and above stay
        // at 12, negative values give 0, and NaN fails every comparison, so it also gives 12.
        int beaufort = 12;

        if (value < 2) {
            beaufort = 0;
        } else if (value < 6) {
            beaufort = 1;
        } else if (value < 12) {
            beaufort = 2;
        } else if (value < 20) {
            beaufort = 3;
        } else if (value < 29) {
            beaufort = 4;
        } else if (value < 39) {
            beaufort = 5;
        } else if (value < 50) {
            beaufort = 6;
        } else if (value < 62) {
            beaufort = 7;
        } else if (value < 75) {
            beaufort = 8;
        } else if (value < 89) {
            beaufort = 9;
        } else if (value < 103) {
            beaufort = 10;
        } else if (value < 118) {
            beaufort = 11;
        }

        return beaufort;
    }
	
	public static String kmhToBft(String strkmh) {
		float kmh = Float.parseFloat(strkmh);
		return String.valueOf(kmhToBft(kmh));
	}
	
	public static String celciusToFahrenheit(String strc) {
		float c = Float.parseFloat(strc);
		// For example, "21.5" gives 70.7, which rounds to 71.
		return String.valueOf(Math.round(celciusToFahrenheit(c)));
	}
	
	public static float celciusToFahrenheit(float c) {
	    // For example, 100 gives 180 + 32, which is 212.
	    return (9F * c / 5F) + 32F;
	}

	public static int degreesToCardinals(String strDegrees) {
		// Any text that Integer.parseInt rejects, including decimals such as "22.5" and null,
		// leaves 0 and so maps to north.
		int degrees = 0;
		try {
			degrees = Integer.parseInt(strDegrees);
		} catch (Exception e) {
			// nop
		}
		return degreesToCardinalsStringResourceId(degrees);
	}

	public static int degreesToCardinalsStringResourceId(int degrees) {
        int resourceId = 0;

		// With int input, 0 to 22 and 338 and above map to north, and so do negative numbers and
		// values over 360. Every int falls into some branch, so 0 is never returned. For example,
		// 45 gives nordest, 337 gives nordouest and 338 gives nord.
		if (degrees <= 22.5 || degrees > 337) {
			resourceId = R.string.nord;
		} else if (degrees > 22.5 && degrees <= 67.5) {
			resourceId = R.string.nordest;
		} else if (degrees > 67.5 && degrees <= 112.5) {
			resourceId = R.string.est;
		} else if (degrees > 112.5 && degrees <= 157.5) {
			resourceId = R.string.sudest;
		} else if (degrees > 157.5 && degrees <= 202.5) {
			resourceId = R.string.sud;
		} else if (degrees > 202.5 && degrees <= 247.5) {
			resourceId = R.string.sudouest;
		} else if (degrees > 247.5 && degrees <= 292.5) {
			resourceId = R.string.ouest;
		} else if (degrees > 292.5 && degrees <= 337) {
			resourceId = R.string.nordouest;
		}
		return resourceId;
	}
	
	/**
	 * For the default branch to end, Config.DEFAULT_TEMPERATURE_UNIT must be CELSIUS_UNIT or
	 * FARENTHEIT_UNIT; otherwise the call repeats itself.
	 */
	public static String getTemperatureUnitForUrl(int temperatureUnit) {
		String unit = "c";
		switch(temperatureUnit) {
		case UnitUtil.CELSIUS_UNIT:
			unit = "c";
			break;
		case UnitUtil.FARENTHEIT_UNIT:
			unit = "f";
			break;
		default:
			// Units other than CELSIUS_UNIT and FARENTHEIT_UNIT take the configured default.
			unit = getTemperatureUnitForUrl(Config.DEFAULT_TEMPERATURE_UNIT);
		}
		return unit;
	}
	
	/**
	 * For an unknown unit, the default branch calls itself with Config.DEFAULT_SPEED_UNIT, which
	 * must be KMH_UNIT, MPH_UNIT or MS_UNIT for the call to end.
	 */
	public static String getSpeedUnitForUrl(int speedUnit) {
		String unit = "kmh";
		switch(speedUnit) {
		case UnitUtil.KMH_UNIT:
			unit = "kmh";
			break;
		case UnitUtil.MPH_UNIT:
			unit = "mph";
			break;
		case UnitUtil.MS_UNIT:
			unit = "ms";
			break;
			default:
			unit = getSpeedUnitForUrl(Config.DEFAULT_SPEED_UNIT);
		}
		return unit;
	}
	
	/**
	 * defaultUnit must be CELSIUS_UNIT or FARENTHEIT_UNIT when temperatureUnit is neither, because
	 * the default branch calls itself with it.
	 */
	public static String getTemperatureUnitForUrl(int temperatureUnit, int defaultUnit) {
		String unit = "c";
		switch(temperatureUnit) {
		case UnitUtil.CELSIUS_UNIT:
			unit = "c";
			break;
		case UnitUtil.FARENTHEIT_UNIT:
			unit = "f";
			break;
		default:
            // Units other than CELSIUS_UNIT and FARENTHEIT_UNIT are replaced by defaultUnit, which
            // is passed as its own default.
            unit = getTemperatureUnitForUrl(defaultUnit, defaultUnit);
		}
		return unit;
	}
	
	/**
	 * For example, an unknown speedUnit with defaultUnit MPH_UNIT gives "mph". defaultUnit must
	 * itself be one of the three known speed units.
	 */
	public static String getSpeedUnitForUrl(int speedUnit, int defaultUnit) {
		String unit = "kmh";
		switch(speedUnit) {
		case UnitUtil.KMH_UNIT:
			unit = "kmh";
			break;
		case UnitUtil.MPH_UNIT:
			unit = "mph";
			break;
		case UnitUtil.MS_UNIT:
			unit = "ms";
			break;
		default:
            unit = getSpeedUnitForUrl(defaultUnit, defaultUnit);
		}
		return unit;
	}

}
