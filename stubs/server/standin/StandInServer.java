/*
 * Stand-in for every server the app talks to: the forecast server (/meteo), the Google reverse
 * geocoder, the update notices, the popups and "more apps" lists, the IP echo and the ad servers
 * that the app's own ad adapters call (these answer "no ad"). It runs in the test JVM on the
 * address of the standin.ip setting (127.0.0.1 by default), port 80 for http and 443 for https; the
 * hosts file (stubs/server/hosts by default) sends the app's host names there and the trust store
 * made by make-certificate.sh lets the JVM trust its certificate (all set by surefire's argLine). Each reply is computed from the request, the
 * cities of cities.tsv and the date (see Weather); nothing is canned.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import standin.Weather.City;
import standin.Weather.Sample;

public final class StandInServer {

	/** Where the app's images and movies are fetched from: this server. */
	static final String BASE = "http://forecast-server.example";

	/** Set once the server runs, so that a start from another class loader of the JVM does nothing. */
	private static final String STARTED = "standin.server.started";

	private static final String KEY_STORE = "target/standin/server.p12";
	private static final char[] PASSWORD = "standin".toCharArray();

	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	/** The countries for which the app shows videos (MeteoUtil.hasVideos); they have a rain radar too. */
	private static final Set<String> VIDEO_COUNTRIES = Set.of("CH", "FR", "LI", "DE", "ES", "NL", "GB", "BE", "AT");

	/** Names that RadarPage turns into its wind, currents, alerts and pollen buttons. */
	private static final String[][] ANIMATIONS = { { "Satellitenfilm", "Satellite and wind" }, { "Flow", "Currents" },
			{ "Warnung", "Weather alerts" }, { "Biowetter", "Pollen and health" } };

	/**
	 * Ad codes by place (1 banner, 2 interstitial, 3 native), each cascade made of networks that
	 * have stand-ins: 18 Smaato, 17 AdMob, 10 DFP, 15 Ogury, and for native first Leadbolt (12) and
	 * Mobfox (4), whose servers here answer "no ad" so that the cascade goes on.
	 */
	private static final List<Object> ADS = List.of(map("place", 1, "code", 18, "cascade", List.of(18, 17, 10)),
			map("place", 2, "code", 10, "cascade", List.of(15, 18, 10)),
			map("place", 3, "code", 10, "cascade", List.of(12, 4, 18, 10)));

	/** The maker's other apps offered by moreapps.php: package, title, text. */
	private static final String[][] APPS = { { "com.ixdalio.worldmeteo", "World Weather", "Forecasts for the whole world." },
			{ "com.ixdalio.japanmeteo", "Japan Weather", "Forecasts for every town of Japan." },
			{ "com.ixdalio.flashlight", "Flashlight", "A bright light in one tap." },
			{ "com.ixdalio.horoscope", "Horoscope", "Your stars, every day." } };
	private static final int APPS_VERSION = 2;

	private static final ExecutorService THREADS = Executors.newCachedThreadPool(task -> {
		Thread thread = new Thread(task, "stand-in server");
		thread.setDaemon(true);
		return thread;
	});

	private StandInServer() {
	}

	/** Starts the servers once per JVM; later calls do nothing. */
	public static synchronized void start() {
		if (System.getProperty(STARTED) != null) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		Weather.load();
		try {
			InetAddress loopback = InetAddress.getByName(System.getProperty("standin.ip", "127.0.0.1"));
			HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			for (HttpServer server : List.of(http, https)) {
				server.createContext("/", StandInServer::handle);
				server.setExecutor(THREADS);
				server.start();
			}
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException("the stand-in server cannot start (run as root, after mvn generate-test-resources)", e);
		}
		System.setProperty(STARTED, "true");
	}

	private static SSLContext sslContext() throws IOException, GeneralSecurityException {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Paths.get(KEY_STORE))) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	private static void handle(HttpExchange exchange) {
		try {
			Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
			String path = exchange.getRequestURI().getPath();
			String host = exchange.getRequestHeaders().getFirst("Host");
			byte[] body = null;
			String type = "application/json; charset=utf-8";
			switch (path) {
			case "/meteo":
				Object reply = meteo(q);
				body = reply == null ? null : gzip(GSON.toJson(reply));
				type = "application/gzip";
				break;
			case "/maps/api/geocode/xml":
				body = utf8(geocode(q));
				type = "application/xml; charset=utf-8";
				break;
			case "/adm/srvcmd.php":
				body = "getappnotif".equals(q.get("cmd")) ? utf8(GSON.toJson(notice(q))) : null;
				break;
			case "/popups.php":
				body = utf8(GSON.toJson(popups(q)));
				break;
			case "/moreapps.php":
				body = utf8(GSON.toJson(moreapps(q)));
				break;
			case "/info/ip":
				body = utf8(exchange.getRemoteAddress().getAddress().getHostAddress() + "\n");
				type = "text/plain";
				break;
			case "/api/native_online": // Leadbolt's native ads: none
				body = utf8("[]");
				break;
			case "/request.php": // Mobfox: no ad
				body = utf8("<?xml version=\"1.0\" encoding=\"UTF-8\"?><request type=\"noAd\"></request>");
				type = "text/xml; charset=utf-8";
				break;
			case "/show_app_ad.js": // Leadbolt's banner script: shows nothing
				body = utf8("/* no ad */\n");
				type = "application/javascript";
				break;
			case "/webapps/webapps_banner.php": // MogoAds banner page: empty
				body = utf8("<html><body></body></html>");
				type = "text/html; charset=utf-8";
				break;
			case "/meteo_get_data_pro_new":
				body = utf8(chartsPage(q));
				type = "text/html; charset=utf-8";
				break;
			case "/index.php":
				body = host != null && host.startsWith("webapp-") ? utf8(webappPage(q, host.startsWith("webapp-winter"))) : null;
				type = "text/html; charset=utf-8";
				break;
			case "/movie.mp4": // a few bytes of an MP4 header; Robolectric's MediaPlayer reads none
				body = new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm' };
				type = "video/mp4";
				break;
			default:
				if (path.startsWith("/img/")) {
					body = Pictures.draw(path.substring("/img/".length()), q);
					type = "image/png";
				}
			}
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.getResponseHeaders().set("Content-Type", type);
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	// ---- the forecast server, /meteo?cmd=...

	private static Object meteo(Map<String, String> q) {
		LocalDate day = day(q);
		String lang = q.getOrDefault("lang", "en");
		switch (q.getOrDefault("cmd", "")) {
		case "forecast":
			return forecast(Weather.byId(q.get("geoid")), day, "1".equals(q.get("cumul")), false);
		case "reversegeoloc":
			City near = nearest(q.get("lat"), q.get("lon"));
			return near == null ? map("status", "error", "error", "lat and lon are needed") : forecast(near, day, false, true);
		case "search":
			return search(q.getOrDefault("city", ""), q.get("country"));
		case "mapradar":
			return radar(Weather.byId(q.get("id")), q.getOrDefault("type", ""));
		case "bulletin":
			return bulletin(Weather.byId(q.get("geoid")), day);
		case "flashlist":
			return flashes(q.get("country"), lang, q.getOrDefault("type", ""), day);
		case "webcam":
			return webcams(Weather.byId(q.get("id")));
		case "live":
			return live(Weather.byId(q.get("geoid")), lang);
		case "webtv":
			return map("status", "ok", "webtv", BASE + "/movie.mp4?webtv=" + q.get("country") + "&lang=" + lang);
		default:
			return null;
		}
	}

	private static Map<String, Object> unknownCity(String list) {
		return map("success", false, "status", "error", "error", "unknown geonameid", list, null);
	}

	/** Daily: 10 days of 4 periods (status, extra, radars, advertisements); with cumul=1, hourly. */
	private static Map<String, Object> forecast(City c, LocalDate day, boolean hourly, boolean reverse) {
		if (c == null) {
			return unknownCity("weatherforecasts");
		}
		List<Object> list = new ArrayList<>();
		for (int d = 0; d < 10; d++) {
			LocalDate date = day.plusDays(d);
			if (hourly) {
				for (int h = 0; h < 24; h++) {
					Sample s = Weather.hour(c, date, h);
					Sample next = h < 23 ? Weather.hour(c, date, h + 1) : Weather.hour(c, date.plusDays(1), 0);
					double rain = s.rain() * 2 * Weather.random(Weather.seed(c), date.toEpochDay(), 40 + h);
					list.add(map("endDate", DATE_TIME.format(date.atTime(h, 0).plusHours(1)),
							"tempMin", round(Math.min(s.temp(), next.temp())), "tempMax", round(Math.max(s.temp(), next.temp())),
							"sun", Weather.daylight(c, date, h) ? round(60 * (1 - s.cloud())) : 0, "rain", round(rain),
							"windForce", round(s.wind()), "gust", round(s.gust())));
				}
			} else {
				for (int p = 0; p < 4; p++) {
					list.add(period(c, date, p, d));
				}
			}
		}
		if (hourly) {
			return map("success", true, "status", "ok", "error", null, "weatherforecasts", list);
		}
		Map<String, Object> reply = map("status", "ok", "extra", Weather.isWinter(c, day) ? "winter" : "summer",
				"radars", map("radar", VIDEO_COUNTRIES.contains(c.country()), "precip", true, "sat", true),
				"advertisements", ADS, "weatherforecasts", list);
		if (reverse) {
			reply.put("reverse", address(c));
		}
		return reply;
	}

	private static Map<String, Object> period(City c, LocalDate date, int p, int dayIndex) {
		Sample s = Weather.period(c, date, p);
		int zero = Weather.zeroLimit(c, s.temp());
		int probRain = s.rain() > 0 ? Math.min(100, 40 + round(s.rain() * 6)) : round(s.cloud() * 30);
		return map("date", date.toString(), "period", Weather.PERIODS[p], "symb", Weather.symbol(s),
				"tempMin", round(s.tempMin()), "tempMax", round(s.tempMax()), "tempAvg", round(s.temp()),
				"tempWind", round(Weather.windChill(s.temp(), s.wind())), "windForce", round(s.wind()),
				"gust", round(s.gust()), "windDir", s.windDir(), "probSun", round(100 * (1 - s.cloud())),
				"probRain", probRain, "accur", Math.max(0, 4 - dayIndex / 2), "zeroLimit", zero,
				"fogLimit", s.fog() ? c.alt() + 150 : 0, "snowLimit", Math.max(0, zero - 300),
				"humidity", round(s.humidity()),
				"pressure", round(1032 - 25 * s.cloud() - 8 * Weather.random(Weather.seed(c), date.toEpochDay(), 5)));
	}

	private static Map<String, Object> address(City c) {
		return map("version", 1, "geonameid", c.id(), "name", c.name(), "state", c.admin(), "country", c.country(),
				"lat", c.lat(), "lon", c.lon(), "alt", c.alt());
	}

	private static City nearest(String lat, String lon) {
		try {
			return Weather.near(Double.parseDouble(lat), Double.parseDouble(lon)).get(0);
		} catch (NullPointerException | NumberFormatException e) {
			return null;
		}
	}

	/** Cities whose name, or a word of it, starts with the text; only in the country when given. */
	private static Map<String, Object> search(String text, String country) {
		String wanted = plain(text);
		List<Object> found = Weather.CITIES.stream()
				.filter(c -> country == null || c.country().equals(country))
				.filter(c -> Arrays.stream(plain(c.name()).split("[ /-]+")).anyMatch(w -> w.startsWith(wanted))
						|| plain(c.name()).startsWith(wanted))
				.sorted(Comparator.comparing(City::name))
				.map(StandInServer::address).collect(Collectors.toList());
		return map("status", "ok", "geonameids", found);
	}

	private static String plain(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
	}

	/** Two layers and six frames, a quarter of an hour apart, drawn by Pictures from their URLs. */
	private static Map<String, Object> radar(City c, String type) {
		if (c == null || !(type.equals("precip") || type.equals("sat") || type.equals("radar") && VIDEO_COUNTRIES.contains(c.country()))) {
			return map("status", "error");
		}
		String image = BASE + "/img/radar.png?type=" + type + "&id=" + c.id();
		List<Object> layers = List.of(map("map-layer", image + "&layer=bg", "zindex", 0),
				map("map-layer", image + "&layer=fg", "zindex", 1));
		LocalDateTime last = slot(15);
		List<Object> frames = new ArrayList<>();
		for (int i = 5; i >= 0; i--) {
			LocalDateTime time = last.minusMinutes(15 * i);
			frames.add(map("timestep", DATE_TIME.format(time), "image", image + "&t=" + STAMP.format(time)));
		}
		return map("status", "ok", "map-layers", layers, "map-content", frames);
	}

	/** A text for today and tomorrow, told from the city's forecast. */
	private static Map<String, Object> bulletin(City c, LocalDate day) {
		if (c == null) {
			return unknownCity("content");
		}
		StringBuilder text = new StringBuilder();
		for (int d = 0; d < 2; d++) {
			LocalDate date = day.plusDays(d);
			text.append(d == 0 ? "Today" : " Tomorrow").append(": ");
			double min = 99, max = -99, wind = 0;
			for (int p = 1; p < 4; p++) {
				Sample s = Weather.period(c, date, p);
				text.append(Weather.PERIODS[p]).append(' ').append(words(Weather.symbol(s))).append(p < 3 ? ", " : ". ");
				min = Math.min(min, s.tempMin());
				max = Math.max(max, s.tempMax());
				wind = Math.max(wind, s.wind());
			}
			text.append("Temperatures from ").append(round(min)).append(" to ").append(round(max))
					.append(" °C, wind up to ").append(round(wind)).append(" km/h.");
		}
		Map<String, Object> bulletin = map("type", "forecast", "title", "Weather in " + c.name(),
				"text", text.toString(), "expiration", DATE_TIME.format(day.plusDays(1).atTime(6, 0)));
		return map("success", true, "status", "ok", "error", null, "content", List.of(bulletin));
	}

	private static String words(int symbol) {
		if (symbol < 7) {
			return new String[] { "", "sunny", "foggy", "sunny spells", "overcast", "cloudy", "cloudy" }[symbol];
		}
		String strength = new String[] { "light ", "", "heavy " }[(symbol - 7) % 3];
		return strength + new String[] { "rain", "snow", "sleet", "thunderstorms" }[Math.min(3, (symbol - 7) / 12)];
	}

	/** Weather videos of the country (type flash) or RadarPage's animations (type animation). */
	private static Map<String, Object> flashes(String country, String lang, String type, LocalDate day) {
		List<Object> list = new ArrayList<>();
		String where = "country=" + country + "&lang=" + lang;
		if (VIDEO_COUNTRIES.contains(country) && type.equals("flash")) {
			String[] titles = { "Evening forecast", "Morning forecast", "Midday forecast" };
			LocalDateTime[] dates = { day.minusDays(1).atTime(18, 30), day.atTime(6, 30), day.atTime(12, 30) };
			for (int n = 0; n < 3; n++) {
				list.add(flash(titles[n], "flash" + n, where + "&n=" + n, "flash_" + country + "_" + lang + "_" + n,
						"The weather in " + countryName(country, lang) + " (" + lang + ")", type, dates[n]));
			}
		} else if (VIDEO_COUNTRIES.contains(country) && type.equals("animation")) {
			for (String[] animation : ANIMATIONS) {
				list.add(flash(animation[1], animation[0], where + "&name=" + animation[0],
						"animation_" + country + "_" + animation[0], animation[1] + " over " + countryName(country, lang),
						type, day.atTime(6, 0)));
			}
		}
		return map("success", true, "status", "ok", "error", null, "content", list);
	}

	private static Map<String, Object> flash(String title, String name, String query, String file, String description,
			String type, LocalDateTime date) {
		return map("title", title, "name", name, "thumbnail", BASE + "/img/thumb?type=" + type + "&" + query + "&video=" + file + ".png",
				"description", description, "width", 640, "bitrate", 800,
				"movie", BASE + "/movie.mp4?type=" + type + "&" + query, "type", type, "date", DATE_TIME.format(date));
	}

	private static String countryName(String country, String lang) {
		return new Locale("", country == null ? "" : country).getDisplayCountry(Locale.forLanguageTag(lang.replace('_', '-')));
	}

	/** A photo webcam in each city within 250 km (the nearest four), and a video one in the city. */
	private static Map<String, Object> webcams(City c) {
		if (c == null) {
			return unknownCity("webcams");
		}
		String date = DATE_TIME.format(slot(10));
		List<Object> list = new ArrayList<>();
		for (City near : Weather.near(c.lat(), c.lon())) {
			if (list.size() < 4 && Weather.km(near, c.lat(), c.lon()) <= 250) {
				String name = BASE + "/img/webcam_" + near.id() + "_photo";
				list.add(map("title", near.name(), "preview", name + "_preview.png", "image", name + ".png", "date", date));
			}
		}
		String name = BASE + "/img/webcam_" + c.id() + "_video";
		list.add(map("title", c.name() + " time-lapse", "preview", name + "_preview.png", "image", name + ".png",
				"movie", BASE + "/movie.mp4?webcam=" + c.id(), "date", date));
		return map("success", true, "status", "ok", "error", null, "webcams", list);
	}

	/** The observation of the last five minutes at a station by the city (the app keeps it ten). */
	private static Map<String, Object> live(City c, String lang) {
		if (c == null) {
			return unknownCity("live");
		}
		LocalDateTime now = slot(5);
		LocalDate day = now.toLocalDate();
		int hour = now.getHour();
		Sample s = Weather.hour(c, day, hour);
		boolean daylight = Weather.daylight(c, day, hour);
		long seed = Weather.seed(c);
		Map<String, Object> location = map("mexsid", String.format("%05d", seed % 100000),
				"distance", 1 + round(14 * Weather.random(seed, 7)), "name", c.name(),
				"elevation", c.alt() + round(60 * Weather.random(seed, 8)), "country", c.country());
		double sunHeight = Math.max(0, Math.cos(2 * Math.PI * (hour - 12.5) / 24));
		Map<String, Object> live = map("location", location, "datetime", DATE_TIME.format(now),
				"temp", round(s.temp()), "symb", Weather.symbol(Weather.period(c, day, hour / 6)),
				"windDir", s.windDir(), "windForce", round(s.wind()), "gust", round(s.gust()),
				"precipitation", Math.round(s.rain() * 10) / 10.0, "humidity", round(s.humidity()),
				"sun", daylight ? round(60 * (1 - s.cloud())) : 0,
				"radiation", daylight ? round(900 * sunHeight * (1 - 0.7 * s.cloud())) : 0,
				"intensity", s.rain() == 0 ? "none" : s.rain() < 0.5 ? "light" : s.rain() < 2 ? "moderate" : "heavy",
				"daynight", daylight ? "day" : "night", "lang", lang);
		return map("success", true, "status", "ok", "error", null, "live", live);
	}

	// ---- the other hosts

	/** Google's reverse geocoding: the nearest city, as AddressProvider reads it. */
	private static String geocode(Map<String, String> q) {
		String[] latlng = q.getOrDefault("latlng", "").split(",");
		City c = latlng.length == 2 ? nearest(latlng[0], latlng[1]) : null;
		if (c == null) {
			return "<GeocodeResponse><status>INVALID_REQUEST</status></GeocodeResponse>\n";
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GeocodeResponse>\n <status>OK</status>\n <result>\n"
				+ component(c.name(), c.name(), "locality") + component(c.admin(), c.admin(), "administrative_area_level_1")
				+ component(countryName(c.country(), q.getOrDefault("language", "en")), c.country(), "country")
				+ "  <geometry><location><lat>" + c.lat() + "</lat><lng>" + c.lon() + "</lng></location></geometry>\n"
				+ " </result>\n</GeocodeResponse>\n";
	}

	private static String component(String longName, String shortName, String type) {
		return "  <address_component><long_name>" + xml(longName) + "</long_name><short_name>" + xml(shortName)
				+ "</short_name><type>" + type + "</type><type>political</type></address_component>\n";
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A notice about the new version when the app was updated (prev differs from v), else {}. */
	private static Map<String, Object> notice(Map<String, String> q) {
		String version = q.get("v"), previous = q.get("prev");
		if (previous == null || previous.equals(version)) {
			return map();
		}
		return map("delay", 60, "title", "New in version " + version,
				"text", "The app was updated from version " + previous + " to " + version + ".",
				"expiration", DATE_TIME.format(LocalDate.now().plusDays(7).atStartOfDay()));
	}

	/**
	 * An interstitial every fifth start, and on Google Play the more apps list every third; an app
	 * that is not the maker's gets an error and no content.
	 */
	private static Map<String, Object> popups(Map<String, String> q) {
		if (!q.getOrDefault("app", "").startsWith("com.ixdalio.")) {
			return map("success", false, "error", "unknown app");
		}
		Map<String, Object> popups = map("interstitial", map("count", 5, "unit", "start", "again_min_delay", 600, "temporisation", 3));
		if ("google".equals(q.get("store"))) {
			popups.put("moreapps", map("count", 3, "unit", "start", "again_min_delay", 3600, "temporisation", 0));
		}
		return map("success", true, "error", null, "content", map("popups", popups));
	}

	/** The maker's other apps, less the asking one; only the version when the app has this list. */
	private static Map<String, Object> moreapps(Map<String, String> q) {
		if (String.valueOf(APPS_VERSION).equals(q.get("moreapps"))) {
			return map("success", true, "error", null, "content", map("version", APPS_VERSION));
		}
		String asking = q.getOrDefault("app", "").replaceAll("pro$", "");
		Map<String, Object> apps = new LinkedHashMap<>();
		for (String[] app : APPS) {
			if (!app[0].equals(asking)) {
				apps.put(app[0], map("title", app[1], "text", app[2], "buttonTitle", "Install", "url", app[0],
						"logo", appImage(app[0], "logo"), "visual", appImage(app[0], "visual")));
			}
		}
		return map("success", true, "error", null,
				"content", map("version", APPS_VERSION, "order", String.join(",", apps.keySet()), "apps", apps));
	}

	/**
	 * date_hash_name_kind.png, the hash being the image's own: the app deletes the cached files that
	 * share the first two fields of an image but not its name.
	 */
	private static String appImage(String app, String kind) {
		return "https://moreapps.example/img/20240101_" + Integer.toHexString((app + kind).hashCode()) + "_"
				+ app.substring(app.lastIndexOf('.') + 1) + "_" + kind + ".png";
	}

	/** The web charts: the hours of the day of the city nearest to lat/lon, in the asked units. */
	private static String chartsPage(Map<String, String> q) {
		City c = nearest(q.get("lat"), q.get("lon"));
		if (c == null) {
			return page("No city", "");
		}
		LocalDate day = day(q);
		boolean fahrenheit = "f".equals(q.get("temp"));
		String speed = q.getOrDefault("speed", "kmh");
		double factor = speed.equals("mph") ? 0.621 : speed.equals("ms") ? 1 / 3.6 : 1;
		StringBuilder rows = new StringBuilder("<tr><th>hour</th><th>" + (fahrenheit ? "°F" : "°C") + "</th><th>" + speed + "</th></tr>");
		for (int h = 0; h < 24; h++) {
			Sample s = Weather.hour(c, day, h);
			rows.append("<tr><td>").append(h).append("</td><td>").append(round(fahrenheit ? s.temp() * 1.8 + 32 : s.temp()))
					.append("</td><td>").append(round(s.wind() * factor)).append("</td></tr>");
		}
		return page(c.name() + ", " + day, rows.toString());
	}

	/** The winter or summer web app: the city's periods of the day. */
	private static String webappPage(Map<String, String> q, boolean winter) {
		City c = Weather.byId(q.get("id"));
		if (c == null) {
			return page("No city", "");
		}
		LocalDate day = day(q);
		StringBuilder rows = new StringBuilder();
		for (int p = 0; p < 4; p++) {
			Sample s = Weather.period(c, day, p);
			rows.append("<tr><td>").append(Weather.PERIODS[p]).append("</td><td>").append(words(Weather.symbol(s)))
					.append("</td><td>").append(round(s.temp())).append(" °C</td><td>")
					.append(winter ? "snow limit " + Math.max(0, Weather.zeroLimit(c, s.temp()) - 300) + " m" : "UV " + round(8 * (1 - s.cloud())))
					.append("</td></tr>");
		}
		return page((winter ? "Winter" : "Summer") + " in " + c.name(), rows.toString());
	}

	private static String page(String title, String rows) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + xml(title) + "</title></head><body><h1>"
				+ xml(title) + "</h1><table>" + rows + "</table></body></html>\n";
	}

	// ---- helpers

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String part : raw.split("&")) {
				int i = part.indexOf('=');
				q.putIfAbsent(decode(i < 0 ? part : part.substring(0, i)), i < 0 ? "" : decode(part.substring(i + 1)));
			}
		}
		return q;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** The day asked for (d, m, y of the app's common parameters), else today. */
	private static LocalDate day(Map<String, String> q) {
		try {
			return LocalDate.of(Integer.parseInt(q.get("y")), Integer.parseInt(q.get("m")), Integer.parseInt(q.get("d")));
		} catch (RuntimeException e) {
			return LocalDate.now();
		}
	}

	/** Now, down to the last whole step of that many minutes: the time of the latest observation. */
	private static LocalDateTime slot(int minutes) {
		LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
		return now.minusMinutes(now.getMinute() % minutes);
	}

	private static int round(double value) {
		return (int) Math.round(value);
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] gzip(String s) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
			out.write(utf8(s));
		}
		return bytes.toByteArray();
	}
}
