/*
 * Stand-in weather for the stand-in server (StandInServer): the cities of stubs/server/cities.tsv
 * and a small climate model. Every value is computed from the city (latitude, altitude,
 * geonameid) and the date, so the same question always gets the same answer.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Weather {

	record City(String id, String name, String admin, String country, double lat, double lon, int alt) {
	}

	/** One hour, or one period when built by {@link #period}. */
	record Sample(double temp, double tempMin, double tempMax, double cloud, double rain, double wind, double gust,
			int windDir, double humidity, boolean fog) {
	}

	static final String[] PERIODS = { "night", "morning", "afternoon", "evening" };

	static final List<City> CITIES = new ArrayList<>();

	static void load() {
		try {
			for (String line : Files.readAllLines(Paths.get("stubs/server/cities.tsv"), StandardCharsets.UTF_8)) {
				if (!line.startsWith("#")) {
					String[] f = line.split("\t");
					CITIES.add(new City(f[0], f[1], f[2], f[3], Double.parseDouble(f[4]), Double.parseDouble(f[5]),
							Integer.parseInt(f[6])));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("stubs/server/cities.tsv must be readable from the project directory", e);
		}
	}

	static City byId(String id) {
		return CITIES.stream().filter(c -> c.id().equals(id)).findFirst().orElse(null);
	}

	static double km(City c, double lat, double lon) {
		double x = Math.toRadians(lon - c.lon()) * Math.cos(Math.toRadians((lat + c.lat()) / 2));
		return 6371 * Math.hypot(x, Math.toRadians(lat - c.lat()));
	}

	/** The cities sorted by distance from the point, nearest first. */
	static List<City> near(double lat, double lon) {
		List<City> list = new ArrayList<>(CITIES);
		list.sort(Comparator.comparingDouble(c -> km(c, lat, lon)));
		return list;
	}

	/** A number in [0, 1) that depends only on the parts. */
	static double random(long... parts) {
		long h = 0x9E3779B97F4A7C15L;
		for (long p : parts) {
			h = (h ^ p) * 0xBF58476D1CE4E5B9L;
			h = (h ^ (h >>> 31)) * 0x94D049BB133111EBL;
			h ^= h >>> 29;
		}
		return (h >>> 11) * 0x1.0p-53;
	}

	static long seed(City c) {
		return Long.parseLong(c.id());
	}

	/** +1 at the height of summer, -1 in midwinter, on the city's hemisphere. */
	static double season(City c, LocalDate day) {
		double s = Math.cos(2 * Math.PI * (day.getDayOfYear() - 200) / 365.25);
		return c.lat() < 0 ? -s : s;
	}

	/** The usual mean temperature of the day: warmer near the equator, in summer and low down. */
	static double climate(City c, LocalDate day) {
		double lat = Math.abs(c.lat());
		return 30 - 0.4 * lat - 0.0065 * c.alt() + 0.2 * lat * season(c, day);
	}

	static boolean isWinter(City c, LocalDate day) {
		return climate(c, day) < 6;
	}

	/** Hours of daylight around 12:30 for the day (about 8 to 16 in Europe). */
	static boolean daylight(City c, LocalDate day, int hour) {
		double half = 6 + 4 * season(c, day) * Math.min(Math.abs(c.lat()), 60) / 60;
		return Math.abs(hour + 0.5 - 12.5) < half;
	}

	static double cloud(City c, LocalDate day, int period) {
		long s = seed(c), d = day.toEpochDay();
		double v = random(s, d, 2) + (random(s, d, 10 + period) - 0.5) * 0.5;
		return Math.max(0, Math.min(1, v));
	}

	/** Millimetres in the six hours of the period; only a cloudy sky rains. */
	static double rain(City c, LocalDate day, int period) {
		double cloud = cloud(c, day, period);
		return cloud <= 0.6 ? 0 : (cloud - 0.6) / 0.4 * 10 * random(seed(c), day.toEpochDay(), 20 + period);
	}

	static Sample hour(City c, LocalDate day, int hour) {
		long s = seed(c), d = day.toEpochDay();
		int period = hour / 6;
		double cloud = cloud(c, day, period);
		double swing = 3 + 4 * (1 - random(s, d, 2));
		double temp = climate(c, day) + (random(s, d, 1) - 0.5) * 6 + swing * Math.cos(2 * Math.PI * (hour - 15) / 24);
		double wind = (5 + 35 * Math.pow(random(s, d, 3), 2)) * (0.7 + 0.6 * random(s, d, 30 + hour));
		int dir = (int) (360 * random(s, d, 4) + 5 * hour) % 360;
		double humidity = Math.min(100, 45 + 45 * cloud + (daylight(c, day, hour) ? 0 : 12));
		boolean fog = humidity >= 95 && wind < 12 && rain(c, day, period) == 0;
		return new Sample(temp, temp, temp, cloud, rain(c, day, period) / 6, wind, wind * 1.6 + 4, dir, humidity, fog);
	}

	/** The six hours of the period taken together: mean, minimum and maximum. */
	static Sample period(City c, LocalDate day, int period) {
		double sum = 0, min = 99, max = -99, wind = 0, gust = 0, humidity = 0;
		boolean fog = false;
		for (int h = period * 6; h < period * 6 + 6; h++) {
			Sample s = hour(c, day, h);
			sum += s.temp();
			min = Math.min(min, s.temp());
			max = Math.max(max, s.temp());
			wind = Math.max(wind, s.wind());
			gust = Math.max(gust, s.gust());
			humidity += s.humidity() / 6;
			fog |= s.fog();
		}
		Sample first = hour(c, day, period * 6 + 3);
		return new Sample(sum / 6, min, max, first.cloud(), rain(c, day, period), wind, gust, first.windDir(), humidity,
				fog);
	}

	/**
	 * The app's weather codes: 1 sun, 3 sun and clouds, 5 clouds, 4 overcast, 2 fog; with rain 7 to
	 * 18, snow 19 to 30, sleet 31 to 42 and storms 43 to 54, as four skies of three strengths.
	 */
	static int symbol(Sample s) {
		if (s.rain() < 0.3) {
			return s.fog() ? 2 : s.cloud() < 0.25 ? 1 : s.cloud() < 0.5 ? 3 : s.cloud() < 0.75 ? 5 : 4;
		}
		int base = s.temp() <= 0 ? 19 : s.temp() <= 2 ? 31 : s.temp() > 18 && s.rain() > 4 ? 43 : 7;
		int sky = s.cloud() < 0.7 ? 0 : s.cloud() < 0.8 ? 1 : s.cloud() < 0.9 ? 2 : 3;
		int strength = s.rain() < 1.5 ? 0 : s.rain() < 5 ? 1 : 2;
		return base + sky * 3 + strength;
	}

	/** Felt temperature with the wind (the usual wind chill formula below 10 degrees). */
	static double windChill(double temp, double wind) {
		if (temp > 10 || wind < 5) {
			return temp;
		}
		double v = Math.pow(wind, 0.16);
		return 13.12 + 0.6215 * temp - 11.37 * v + 0.3965 * temp * v;
	}

	/** Altitude of 0 degrees, in metres, rounded to 50 m; 0 when it is freezing at ground level. */
	static int zeroLimit(City c, double temp) {
		return Math.max(0, (int) Math.round((c.alt() + temp * 154) / 50) * 50);
	}
}
