/*
 * Live is a current weather observation for one location. The JsonReader constructor parses a
 * nested location object plus short keys such as temp, symb, windDir, windForce, lang and
 * datetime. getJson and the JSONObject constructor use a flat stored form with longer keys such as
 * temperature, symbol, wind_direction, wind_force, language and date. The symbol code goes through
 * MeteoUtil.getActualMeteoCode when read from the stream or passed to setSymbol, while the stored
 * form keeps the code as written. isExpired judges freshness from the observation date.
 */
package com.ixdalio.meteolib.model;

import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Live {
	
	/**
	 * This is ten minutes in milliseconds, which isExpired compares against the age of the
	 * observation.
	 */
	private static final long LIVE_EXPIRATION = 10 * 60 *1000;  // 10 minutes
	
	/**
	 * This formatter is static, so a single instance is shared by every Live object.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	private String name;
	private String country;
	private Integer elevation;
	private Integer distance;
	private Date date;
	private Integer radiation;
	private Integer sun;
	private Integer windForce;
	private Integer windDirection;
	private Integer temperature;
	private Float precipitation;
	private Integer humidity;
	private String dayNight;
	private Integer gust;
	private String intensity;
	private Integer symbol;
	private String language;
	private String mexsid;
	
	/**
	 * The address is only set through setAddress and is not written by getJson or read by either
	 * constructor.
	 */
	private MeteoAddress address;
	
	/**
	 * date must be non-null, or formatting throws. A null boxed field is dropped from the object
	 * by put, and the JSONObject constructor then throws JSONException for that key, so the output
	 * reads back only when every field but name is set.
	 */
	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("mexsid", mexsid);
		json.put("name", name);
		json.put("country", country);
		json.put("elevation", elevation);
		json.put("distance", distance);
		json.put("language", language);
		json.put("date", sdf.format(date));
		json.put("daynight", dayNight);
		json.put("symbol", symbol);
		json.put("intensity", intensity);
		json.put("temperature", temperature);
		json.put("sun", sun);
		json.put("radiation", radiation);
		json.put("precipitation", precipitation);
		json.put("humidity", humidity);
		json.put("gust", gust);
		json.put("wind_force", windForce);
		json.put("wind_direction", windDirection);
		
		return json;
	}
	
	/**
	 * name is optional and becomes "" when missing, while every other key is required. The symbol
	 * is taken as stored, without being normalized again.
	 */
	public Live(JSONObject json) throws JSONException, ParseException {
		mexsid = json.getString("mexsid");
		name = json.optString("name");
		country = json.getString("country");
		elevation = json.getInt("elevation");
		distance = json.getInt("distance");
		language = json.getString("language");
		date = sdf.parse(json.getString("date"));
		symbol = json.getInt("symbol");
		intensity = json.getString("intensity");
		gust = json.getInt("gust");
		radiation = json.getInt("radiation");
		dayNight = json.getString("daynight");
		sun = json.getInt("sun");
		windForce = json.getInt("wind_force");
		humidity = json.getInt("humidity");
		precipitation = (float) json.getDouble("precipitation");
		temperature = json.getInt("temperature");
		windDirection = json.getInt("wind_direction");
	}

	/**
	 * The fields mexsid, distance, name, elevation and country come only from the nested location
	 * object. Keys that are absent leave their fields null, and a null date makes isExpired and
	 * getJson throw NullPointerException.
	 */
	public Live(JsonReader reader) throws IOException, ParseException {
		reader.beginObject();
		
		while (reader.hasNext()) {
			String property = reader.nextName();
			if (property.equals("location")) {
				reader.beginObject();
				while (reader.hasNext()) {
					String subProperty = reader.nextName();
					if (subProperty.equals("mexsid")) {
						mexsid = reader.nextString();
					} else if (subProperty.equals("distance")) {
						distance = reader.nextInt();
					} else if (subProperty.equals("name")) {
						name = reader.nextString();
					} else if (subProperty.equals("elevation")) {
						elevation = reader.nextInt();
					} else if (subProperty.equals("country")) {
						country = reader.nextString();
					} else {
						Log.e("IDMOBILE", "Live.new: location object, unhandled json property " + subProperty);
						reader.skipValue();
					}
				}
				reader.endObject();

			} else if (property.equals("gust")) {
				gust = reader.nextInt();
				
			} else if (property.equals("radiation")) {
				radiation = reader.nextInt();
				
			} else if (property.equals("intensity")) {
				intensity = reader.nextString();
				
			} else if (property.equals("daynight")) {
				dayNight = reader.nextString();
				
			} else if (property.equals("windForce")) {
				windForce = reader.nextInt();
				
			} else if (property.equals("lang")) {
				language = reader.nextString();
				
			} else if (property.equals("sun")) {
				sun = reader.nextInt();
				
			} else if (property.equals("humidity")) {
				humidity = reader.nextInt();
				
			} else if (property.equals("precipitation")) {
				precipitation = (float) reader.nextDouble();
				
			} else if (property.equals("temp")) {
				temperature = reader.nextInt();
				
			} else if (property.equals("symb")) {
				// The raw code is normalized here, the same way setSymbol does it.
				symbol = MeteoUtil.getActualMeteoCode(reader.nextInt());
				
			} else if (property.equals("datetime")) {
				date = sdf.parse(reader.nextString());
				
			} else if (property.equals("windDir")) {
				windDirection = reader.nextInt();
				
			} else {
				Log.e("IDMOBILE", "Live.new: unhandled json property " + property);
				reader.skipValue();
			}
		}
		
		reader.endObject();
	}


	public void setAddress(MeteoAddress address) {
		this.address = address;
	}
	
	
	public Integer getGust() {
		return gust;
	}

	public void setGust(Integer gust) {
		this.gust = gust;
	}

	public Integer getRadiation() {
		return radiation;
	}


	public void setRadiation(Integer radiation) {
		this.radiation = radiation;
	}


	public String getMexsid() {
		return mexsid;
	}


	public void setMexsid(String mexsid) {
		this.mexsid = mexsid;
	}


	public Integer getDistance() {
		return distance;
	}


	public void setDistance(Integer distance) {
		this.distance = distance;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public Integer getElevation() {
		return elevation;
	}


	public void setElevation(Integer elevation) {
		this.elevation = elevation;
	}


	public String getCountry() {
		return country;
	}


	public void setCountry(String country) {
		this.country = country;
	}


	public String getIntensity() {
		return intensity;
	}


	public void setIntensity(String intensity) {
		this.intensity = intensity;
	}


	public String getDayNight() {
		return dayNight;
	}


	public void setDayNight(String dayNight) {
		this.dayNight = dayNight;
	}



	public Integer getWindForce() {
		return windForce;
	}



	public void setWindForce(Integer windForce) {
		this.windForce = windForce;
	}



	public String getLanguage() {
		return language;
	}



	public void setLanguage(String language) {
		this.language = language;
	}



	public Integer getSun() {
		return sun;
	}



	public void setSun(Integer sun) {
		this.sun = sun;
	}



	public Integer getHumidity() {
		return humidity;
	}



	public void setHumidity(Integer humidity) {
		this.humidity = humidity;
	}



	public Float getPrecipitation() {
		return precipitation;
	}



	public void setPrecipitation(Float precipitation) {
		this.precipitation = precipitation;
	}



	public Integer getTemperature() {
		return temperature;
	}



	public void setTemperature(Integer temperature) {
		this.temperature = temperature;
	}



	public Integer getSymbol() {
		return symbol;
	}



	public void setSymbol(Integer symbol) {
		this.symbol = MeteoUtil.getActualMeteoCode(symbol);
	}



	public Date getDate() {
		return date;
	}



	public void setDate(Date date) {
		this.date = date;
	}



	public Integer getWindDirection() {
		return windDirection;
	}



	public void setWindDirection(Integer windDirection) {
		this.windDirection = windDirection;
	}
	
	
	public MeteoAddress getAddress() {
		return address;
	}
	
	/**
	 * The age is measured from the observation date. For example, a date 11 minutes old gives
	 * 660000 ms, which is more than 600000, so the result is true, while exactly 10 minutes old
	 * gives false.
	 */
	public boolean isExpired() {
		return System.currentTimeMillis() - date.getTime() > LIVE_EXPIRATION;
	}

	/**
	 * The default Object text is used if getJson throws JSONException, but a NullPointerException
	 * from a null date is not caught here.
	 */
	@Override
	public String toString() {
		try {
			return getJson().toString();
		} catch (JSONException ex) {
			return super.toString();
		}
	}
	
	
}
