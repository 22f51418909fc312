/*
 * Supplies fixed sample data: getFavorites returns a one-entry favorites list, and
 * setOldPreferences wipes a SharedPreferences file and writes a fixed set of string entries into
 * it.
 */
package com.ixdalio.meteolib.tools;

import android.content.SharedPreferences;

import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.ArrayList;
import java.util.List;

public class TestUtil {

	public static List<MeteoAddress> getFavorites() {
		List<MeteoAddress> favorites = new ArrayList<MeteoAddress>();

		MeteoAddress address = null;
		// The address is one '#'-separated string of four fields: two coordinates, a name and a
		// longer label.
		address = new MeteoAddress("46.987045#6.876571#Corcelles-Cormondr\u00e8che#Corcelles-Cormondr\u00e8che (Neuch\u00e2tel)");
		favorites.add(address);
		
		return favorites;
	}
	
	public static void setOldPreferences(SharedPreferences preferences) {
		SharedPreferences.Editor editor = preferences.edit();
		// clear() comes first, so after commit only the keys written below remain.
		editor.clear();
		// Several cities are joined with the same four-field '#' layout, so the value is a flat
		// run of fields whose count is a multiple of four. Some cities appear more than once.
		String savedCities = "46.47253#6.865465#Saint-L\u00e9gier-La Chi\u00e9saz#Saint-L\u00e9gier-La Chi\u00e9saz (Vaud)#46.987045#6.876571#Corcelles-Cormondr\u00e8che#Corcelles-Cormondr\u00e8che (Neuch\u00e2tel)#46.987045#6.876571#Corcelles-Cormondr\u00e8che#Corcelles-Cormondr\u00e8che (Neuch\u00e2tel)#46.836323#6.972421#Corcelles-pr\u00e8s-Payerne#Corcelles-pr\u00e8s-Payerne (Vaud)#46.513634#6.8480735#Attalens#Attalens (Canton of Fribourg)#46.513634#6.8480735#Attalens#Attalens (Canton of Fribourg)#47.28601#7.455403#Corcelles#Corcelles (Canton of Bern)#46.513634#6.8480735#Attalens#Attalens (Canton of Fribourg)#46.985085#6.876646#Corcelles-Cormondr\u00e8che#Corcelles-Cormondr\u00e8che (Canton of Neuch\u00e2tel)";
		editor.putString("savedcities", savedCities);
		// Every value, including flags, ratings and coordinates, is written with putString, so
		// code that reads these keys must fetch them as strings.
		String firstHelp = "true";
		editor.putString("firsthelp", firstHelp);
		String hdata = "OK\u00a7416f353503852dbe5505a61152436494\u00a71\u00a7on\u00a720131230|46.46116|6.84328|2|90|-1|2|200|500|400|700|800|700|5|5|320|310|10|15|-3|0|45|65|0|0|-3|1|1|4|1|400|1200|600|5|330|5|1|0|2|4|4|0|55|4$20131231|46.46116|6.84328|90|90|-2|4|none|700|1000|1200|600|600|10|5|220|230|15|15|-6|4|60|85|0|0|-3|2|-1|5|3|600|1500|none|10|230|20|1|2|3|4|4|0|90|4$20140101|46.46116|6.84328|7|90|2|5|1000|1000|1500|1500|none|none|10|5|170|230|20|20|-1|5|70|85|70|15|1|4|3|6|4|1100|1600|none|20|310|25|0|3|5|4|4|0|3|4$20140102|46.46116|6.84328|16|10|2|6|1300|1400|1700|1800|none|none|10|5|230|220|30|15|-1|4|10|30|65|60|1|5|3|7|3|1400|1800|none|5|230|15|2|2|5|4|4|70|10|4$20140103|46.46116|6.84328|1|13|3|7|1600|1600|2000|2000|none|none|10|10|220|230|25|30|0|5|95|5|0|50|2|6|4|8|6|1600|2000|none|10|220|20|4|5|7|4|4|65|7|3";
		editor.putString("hdata", hdata);
		String curlon = "6.8667393";
		editor.putString("curlon", curlon);
		String hashnew = "416f353503852dbe5505a61152436494";
		editor.putString("hashnew", hashnew);
		String currentCity = "Saint-L\u00e9gier-La Chi\u00e9saz";
		editor.putString("currentCity", currentCity);
		String nrating = "9";
		editor.putString("nrating", nrating);
		String curlat = "46.47139";
		editor.putString("curlat", curlat);
		// Key "21" holds the first saved city again as a single four-field entry.
		String x21 = "46.47253#6.865465#Saint-L\u00e9gier-La Chi\u00e9saz#Saint-L\u00e9gier-La Chi\u00e9saz (Vaud)";
		editor.putString("21", x21);
		// commit() writes synchronously, so the preferences can be read straight after this
		// returns.
		editor.commit();
	}
	
}
