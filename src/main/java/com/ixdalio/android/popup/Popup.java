/*
 * Holds the settings of one popup: its kind, a unit, a count, a temporisation in seconds and a
 * minimum delay. The string setters map text keys onto the integer constants, and the string
 * getters map them back. Fields start at zero, so a new Popup is a moreapps popup with unit forall
 * until a setter changes it.
 */
package com.ixdalio.android.popup;

import android.util.Log;

public class Popup {
	
	public static final int POPUP_TYPE_MOREAPPS = 0;
	public static final int POPUP_TYPE_INTERSTITIAL = 1;
	
	public static final int POPUP_UNIT_FORALL = 0;
	public static final int POPUP_UNIT_START = 1;
	public static final int POPUP_UNIT_LOAD = 2;
	public static final int POPUP_UNIT_DAY = 3;
	public static final int POPUP_UNIT_WEEK = 4;
	public static final int POPUP_UNIT_MONTH = 5;
	/**
	 * These aliases share values with the POPUP_UNIT_ constants, so either name can be passed to
	 * setUnit and is read back by getUnitString.
	 */
	public static final int UNIT_FORALL = POPUP_UNIT_FORALL;
	public static final int UNIT_START = POPUP_UNIT_START;
	public static final int UNIT_LOAD = POPUP_UNIT_LOAD;
	public static final int UNIT_DAY = POPUP_UNIT_DAY;
	public static final int UNIT_WEEK = POPUP_UNIT_WEEK;
	public static final int UNIT_MONTH = POPUP_UNIT_MONTH;

	// Integer value, see POPUP_TYPE_XXX
	private int type;
	// Integer value, see POPUP_UNIT_XXX
	private int unit;
	private float count;
	// In seconds
	private int temporisation;
	private long minDelay;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * Matching is exact and case-sensitive; any other text leaves type unchanged, and a null
	 * argument throws NullPointerException because equals is called on it.
	 */
	public void setType(String typeString) {
		if (typeString.equals("interstitial")) {
			setType(POPUP_TYPE_INTERSTITIAL);
		} else if (typeString.equals("moreapps")) {
			setType(POPUP_TYPE_MOREAPPS);
		}
	}
	/**
	 * A type outside the two constants, for example after setType(7), is logged as an error and
	 * returns null.
	 */
	public String getTypeString() {
		String typeString;
		switch (type) {
		case POPUP_TYPE_MOREAPPS:
			typeString = "moreapps";
			break;
		case POPUP_TYPE_INTERSTITIAL:
			typeString = "interstitial";
			break;
		default:
			Log.e("IDMOBILE", "Popup.getTypeString: unknown type "+type);
			typeString = null;
			break;
		}
		return typeString;
	}
	public int getUnit() {
		return unit;
	}
	public void setUnit(int unit) {
		this.unit = unit;
	}
	/**
	 * Same rules as setType(String): unknown text keeps the previous unit, and null throws.
	 */
	public void setUnit(String unitString) {
		if (unitString.equals("forall")) {
			unit = POPUP_UNIT_FORALL;
		} else if (unitString.equals("start")) {
			unit = POPUP_UNIT_START;
		} else if (unitString.equals("load")) {
			unit = POPUP_UNIT_LOAD;
		} else if (unitString.equals("day")) {
			unit = POPUP_UNIT_DAY;
		} else if (unitString.equals("week")) {
			unit = POPUP_UNIT_WEEK;
		} else if (unitString.equals("month")) {
			unit = POPUP_UNIT_MONTH;
		}
	}
	public String getUnitString() {
		String unitString;
		switch (unit) {
		case POPUP_UNIT_FORALL:
			unitString = "forall";
			break;
		case POPUP_UNIT_START:
			unitString = "start";
			break;
		case POPUP_UNIT_LOAD:
			unitString = "load";
			break;
		case POPUP_UNIT_DAY:
			unitString = "day";
			break;
		case POPUP_UNIT_WEEK:
			unitString = "week";
			break;
		case POPUP_UNIT_MONTH:
			unitString = "month";
			break;
		default:
			Log.e("IDMOBILE", "Popup.getUnitString: unknown unit "+unit);
			unitString = null;
			break;
		}
		return unitString;
	}
	public float getCount() {
		return count;
	}
	public void setCount(float count) {
		this.count = count;
	}
	public int getTemporisation() {
		return temporisation;
	}
	public void setTemporisation(int temporisation) {
		this.temporisation = temporisation;
	}
	public long getMinDelay() {
		return minDelay;
	}
	public void setMinDelay(long minDelay) {
		this.minDelay = minDelay;
	}
	/**
	 * Built from the string getters, so an unknown type or unit prints as null and also logs an
	 * error.
	 */
	@Override
	public String toString() {
		return "Popup [type=" + getTypeString() + ", unit=" + getUnitString()
				+ ", count=" + count + ", temporisation=" + temporisation
				+ ", minDelay=" + minDelay + "]";
	}
	
}
