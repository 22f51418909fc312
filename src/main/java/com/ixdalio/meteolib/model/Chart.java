/*
 * Chart holds one chart's 24 float values with the date, data type, sample kind and drawing style.
 * It can be built empty and filled slot by slot with setValue, or rebuilt from the JSON that
 * getJson writes. The constructor taking a data type picks the drawing style itself, while the
 * JSON constructor takes the stored chart_type as given. Values are stored in mm, °C or km/h, and
 * a DatasetIterator converts each one to the unit it is asked for as it reads.
 */
package com.ixdalio.meteolib.model;

import com.ixdalio.meteocommon.util.ConversionUtil;
import com.ixdalio.meteocommon.util.UnitUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chart {
	
	public static final long EXPIRATION_CHART = 60 * 60 * 1000; // 1 hour
	
	public static final int DATATYPE_TEMPERATURE = 0;
	public static final int DATATYPE_SUNSHINE = 1;
	public static final int DATATYPE_PRECIPITATION = 2;
	public static final int DATATYPE_WIND = 4;
	
	public static final int CHARTTYPE_LINES = 0;
	public static final int CHARTTYPE_BARS = 1;
	
	public static final int SAMPLE_MIN = 0;
	public static final int SAMPLE_MAX = 1;
	public static final int SAMPLE_AVG = 2;
	
	/**
	 * getJson formats the date with the same pattern the JSON constructor parses, so a chart
	 * survives a round trip. No time zone is set, so the device's default zone applies to both.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	
	private Date date;
	private int dataType;
	private int sample;
	private int chartType;
	
	/**
	 * Both constructors allocate exactly 24 slots, and getJson always writes all 24.
	 */
	private float[] values;
	
	/**
	 * getChartType runs before any field is used and throws IllegalArgumentException for an
	 * unknown data type, so no chart of that type is ever built. All values start at 0 until
	 * setValue fills them.
	 */
	public Chart(int dataType, Date date, int sample) {
		this.dataType = dataType;
		this.date = date;
		this.sample = sample;
		this.chartType = getChartType(dataType);
		this.values = new float[24];
	}
	
	/**
	 * The values array must have at most 24 entries. If it has fewer, the remaining slots stay at
	 * 0.
	 */
	public Chart(JSONObject json) throws NumberFormatException, JSONException, ParseException {
		date = sdf.parse(json.getString("date"));
		dataType = json.getInt("data_type");
		chartType = json.getInt("chart_type");
		sample = json.getInt("sample");
		
		JSONArray jsonArray = json.getJSONArray("values");
		values = new float[24];
		for (int i = 0; i < jsonArray.length(); i++) {
			// The double is narrowed to float through its decimal text. For example, 2.5 becomes
			// "2.5" and then 2.5f.
			values[i] = Float.parseFloat(String.valueOf(jsonArray.getDouble(i)));
		}
	}

	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("date", sdf.format(date));
		json.put("data_type", dataType);
		json.put("chart_type", chartType);
		json.put("sample", sample);
		
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < 24; i++) {
			jsonArray.put(values[i]);
		}
		json.put("values", jsonArray);
		
		return json;
	}
	
	/**
	 * Temperature and wind map to lines, while sunshine and precipitation map to bars.
	 */
	public static int getChartType(int dataType) {
		int res = 0;
		switch(dataType) {
		case DATATYPE_TEMPERATURE:
			res = CHARTTYPE_LINES;
			break;
		case DATATYPE_WIND:
			res = CHARTTYPE_LINES;
			break;
		case DATATYPE_SUNSHINE:
			res = CHARTTYPE_BARS;
			break;
		case DATATYPE_PRECIPITATION:
			res = CHARTTYPE_BARS;
			break;
		default:
			throw new IllegalArgumentException("unknown data type " + dataType);
		}
		return res;
	}
	
	/**
	 * pos must be between 0 and 23, or the array access throws ArrayIndexOutOfBoundsException.
	 */
	public void setValue(int pos, float value) {
		values[pos] = value;
	}
	
	public int getSample() {
		return sample;
	}
	

	public int getDataType() {
		return dataType;
	}
	
	public Date getDate() {
		return date;
	}
	
	public Iterator<Float> getDatasetIterator(int unit) {
		return new DatasetIterator(unit);
	}
	
	
	/**
	 * Each iterator keeps its own cursor starting at 0 and reads the outer chart's array directly,
	 * so a setValue made during iteration is seen at later positions.
	 */
	public class DatasetIterator implements Iterator<Float> {

		private int unit = 0;
		private int pos = 0;
		
		public DatasetIterator(int unit) {
			this.unit = unit;
		}
		
		@Override
		public boolean hasNext() {
			return pos < values.length;
		}

		@Override
		public Float next() throws NoSuchElementException {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			
			// The cursor moves forward before conversion, so each stored value is returned exactly
			// once.
			Float value = values[pos++];
			
			// Stored values are mm, °C and km/h. INCHES_UNIT converts precipitation to inches and
			// FARENTHEIT_UNIT temperature to °F. For wind, MPH_UNIT gives mph, MS_UNIT m/s,
			// KTS_UNIT knots and BFT_UNIT Beaufort. Any other unit or data type, such as sunshine,
			// is returned as stored.
			switch (dataType) {
			case DATATYPE_PRECIPITATION:
				if (unit == UnitUtil.INCHES_UNIT) {
					value = ConversionUtil.mmToInches(value);
				}
				break;
			case DATATYPE_TEMPERATURE:
				if (unit == UnitUtil.FARENTHEIT_UNIT) {
					value = ConversionUtil.celciusToFahrenheit(value);
				}
				break;
			case DATATYPE_WIND:
				if (unit == UnitUtil.BFT_UNIT) {
					value = Float.valueOf((float)ConversionUtil.kmhToBft(value));
				} else if (unit == UnitUtil.KTS_UNIT) {
					value = Float.valueOf((float)ConversionUtil.kmhToKts(value));
				} else if (unit == UnitUtil.MPH_UNIT) {
					value = Float.valueOf((float)ConversionUtil.kmhToMph(value));
				} else if (unit == UnitUtil.MS_UNIT) {
					value = Float.valueOf((float)ConversionUtil.kmhToMs(value));
				}
				break;
			default:
				break;
			}
			
			return value;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
		
	}


	@Override
	public String toString() {
		return "Chart [date=" + date + ", dataType=" + dataType + ", sample="
				+ sample + "]";
	}


	
}
