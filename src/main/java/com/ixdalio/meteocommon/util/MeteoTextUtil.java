/*
 * Turns forecast data into display text from string resources: a weekday name from a Calendar, and
 * a weather description from a numeric symbol. Both description methods share the mStringMapTxt
 * table, which folds a symbol into one of 24 text resources. The moonlight variant swaps three of
 * those texts for night wordings. Every lookup goes through the given Context, so the results
 * follow its resources and locale.
 */
package com.ixdalio.meteocommon.util;

import android.content.Context;

import com.ixdalio.meteocommon.R;

import java.util.Calendar;

public class MeteoTextUtil {

	/**
	 * Indexed by symbol minus one, so the 58 entries cover symbols 1 to 58. Each value is an index
	 * from 0 to 23 into the meteoTxt array built below; for example, symbol 5 reads entry 4, which
	 * is 5.
	 */
	public static int[] mStringMapTxt = new int[]{1, 2, 3, 4, 5, 5, 6, 7, 8, 6, 7, 8, 9, 10,
			11, 12, 10, 11, 13, 13, 13, 14, 15, 15, 14, 16, 15, 14, 16, 17, 18, 18, 18, 18, 18,
			18, 18, 18, 18, 18, 18, 18, 19, 19, 19, 19, 19, 20, 19, 19, 21, 19, 19, 20, 22, 23, 22,
			0};

	/**
	 * Maps DAY_OF_WEEK from Sunday (day1) through Saturday (day7); a value matching no case
	 * returns the empty string.
	 */
	public static String getDayString(Context context, Calendar time) {
		String date = "";
		switch (time.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				date = context.getString(R.string.day1);
				break;
			case Calendar.MONDAY:
				date = context.getString(R.string.day2);
				break;
			case Calendar.TUESDAY:
				date = context.getString(R.string.day3);
				break;
			case Calendar.WEDNESDAY:
				date = context.getString(R.string.day4);
				break;
			case Calendar.THURSDAY:
				date = context.getString(R.string.day5);
				break;
			case Calendar.FRIDAY:
				date = context.getString(R.string.day6);
				break;
			case Calendar.SATURDAY:
				date = context.getString(R.string.day7);
				break;
		}
		return date;
	}

	/**
	 * A symbol of 0 or below yields meteoTxt0. A positive symbol goes through mStringMapTxt, and
	 * any symbol above 58 runs past the table and throws ArrayIndexOutOfBoundsException.
	 */
	public static String getMeteoText(Context context, int symbol) {
		String text;
		if (symbol > 0) {
			// Position n must hold meteoTxt n, because the mapped value is used directly as the
			// index.
			String[] meteoTexts = new String[]{context.getString(R.string.meteoTxt0),
					context.getString(R.string.meteoTxt1), context.getString(R.string.meteoTxt2),
					context.getString(R.string.meteoTxt3), context.getString(R.string.meteoTxt4),
					context.getString(R.string.meteoTxt5), context.getString(R.string.meteoTxt6),
					context.getString(R.string.meteoTxt7), context.getString(R.string.meteoTxt8),
					context.getString(R.string.meteoTxt9), context.getString(R.string.meteoTxt10),
					context.getString(R.string.meteoTxt11), context.getString(R.string.meteoTxt12),
					context.getString(R.string.meteoTxt13), context.getString(R.string.meteoTxt14),
					context.getString(R.string.meteoTxt15), context.getString(R.string.meteoTxt16),
					context.getString(R.string.meteoTxt17), context.getString(R.string.meteoTxt18),
					context.getString(R.string.meteoTxt19), context.getString(R.string.meteoTxt20),
					context.getString(R.string.meteoTxt21), context.getString(R.string.meteoTxt22),
					context.getString(R.string.meteoTxt23),};
			// Example: symbol 1 reads mStringMapTxt[0] = 1 and returns meteoTxt1, while symbol 58
			// reads 0 and gives the same text as a non-positive symbol.
			text = meteoTexts[mStringMapTxt[symbol - 1]];
		} else {
			text = context.getString(R.string.meteoTxt0);
		}
		return text;
	}

	public static String getMoonlightMeteoText(Context context, int symbol) {
		String text;
		if (symbol > 0) {
			String[] meteoTexts = new String[]{context.getString(R.string.meteoTxt0),
					context.getString(R.string.meteoTxt1), context.getString(R.string.meteoTxt2),
					context.getString(R.string.meteoTxt3), context.getString(R.string.meteoTxt4),
					context.getString(R.string.meteoTxt5), context.getString(R.string.meteoTxt6),
					context.getString(R.string.meteoTxt7), context.getString(R.string.meteoTxt8),
					context.getString(R.string.meteoTxt9), context.getString(R.string.meteoTxt10),
					context.getString(R.string.meteoTxt11), context.getString(R.string.meteoTxt12),
					context.getString(R.string.meteoTxt13), context.getString(R.string.meteoTxt14),
					context.getString(R.string.meteoTxt15), context.getString(R.string.meteoTxt16),
					context.getString(R.string.meteoTxt17), context.getString(R.string.meteoTxt18),
					context.getString(R.string.meteoTxt19), context.getString(R.string.meteoTxt20),
					context.getString(R.string.meteoTxt21), context.getString(R.string.meteoTxt22),
					context.getString(R.string.meteoTxt23),};

			int textIndex = mStringMapTxt[symbol - 1];
			// Same mapping as getMeteoText, except that mapped indices 1, 3 and 22 return the N
			// wordings. For example, symbol 55 reads entry 54, which is 22, and gives meteoTxtN22.
			switch (textIndex) {
				// particular wordings for moon
				case 1:
					text = context.getString(R.string.meteoTxtN1);
					break;
				case 3:
					text = context.getString(R.string.meteoTxtN3);
					break;
				case 22:
					text = context.getString(R.string.meteoTxtN22);
					break;
				default:
					text = meteoTexts[textIndex];
					break;
			}
		} else {
			text = context.getString(R.string.meteoTxt0);
		}
		return text;
	}

}
