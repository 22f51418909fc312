/*
 * Plain PNG pictures for the stand-in server (StandInServer): radar maps and frames, thumbnails,
 * webcam views and app logos, drawn from the request with shapes only (no text, no fonts).
 */
package standin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import javax.imageio.ImageIO;

final class Pictures {

	private static final int RADAR_SIZE = 320;

	/** Radar map of the city's surroundings: 3 degrees of latitude up and down. */
	private static final double RADAR_DEGREES = 3;

	/**
	 * Draws the picture named by the last path segment: "radar.png" (with type, id and layer=bg|fg
	 * or frame and t), or any other name, whose size follows its suffix.
	 */
	static byte[] draw(String name, Map<String, String> query) {
		if (name.equals("radar.png")) {
			Weather.City city = Weather.byId(query.get("id"));
			if (city == null) {
				return null;
			}
			return radar(city, query.getOrDefault("type", "radar"), query.get("layer"), query.get("t"));
		}
		int w = 320, h = 240;
		if (name.contains("_logo")) {
			w = h = 96;
		} else if (name.contains("_visual")) {
			w = 480;
		} else if (name.contains("_preview") || name.startsWith("thumb")) {
			w = 160;
			h = 120;
		}
		return picture(name + query, w, h);
	}

	private static byte[] picture(String key, int w, int h) {
		long seed = key.hashCode();
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		Color sky = Color.getHSBColor((float) Weather.random(seed, 1), 0.45f, 0.9f);
		g.setPaint(new GradientPaint(0, 0, sky, 0, h, sky.brighter()));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.getHSBColor((float) Weather.random(seed, 2), 0.5f, 0.45f));
		int ground = h * 2 / 3;
		g.fillPolygon(new int[] { 0, w / 3, w * 2 / 3, w, w, 0 }, new int[] { ground, ground - h / 5, ground + h / 10, ground - h / 8, h, h }, 6);
		g.setColor(new Color(255, 230, 120));
		int r = h / 6;
		g.fillOval((int) (Weather.random(seed, 3) * (w - 2 * r)), h / 10, 2 * r, 2 * r);
		g.dispose();
		return png(image);
	}

	private static byte[] radar(Weather.City city, String type, String layer, String time) {
		BufferedImage image = new BufferedImage(RADAR_SIZE, RADAR_SIZE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		if ("bg".equals(layer)) {
			g.setColor(type.equals("sat") ? new Color(40, 60, 90) : new Color(214, 226, 200));
			g.fillRect(0, 0, RADAR_SIZE, RADAR_SIZE);
			g.setColor(new Color(150, 160, 150));
			for (int i = 40; i < RADAR_SIZE; i += 40) {
				g.drawLine(i, 0, i, RADAR_SIZE);
				g.drawLine(0, i, RADAR_SIZE, i);
			}
			g.setColor(new Color(90, 90, 90));
			for (Weather.City other : Weather.CITIES) {
				int[] p = position(city, other.lat(), other.lon());
				g.fillOval(p[0] - 3, p[1] - 3, 6, 6);
			}
		} else if ("fg".equals(layer)) {
			g.setColor(new Color(200, 30, 30));
			g.setStroke(new BasicStroke(3));
			int c = RADAR_SIZE / 2;
			g.drawOval(c - 8, c - 8, 16, 16);
			g.drawRect(1, 1, RADAR_SIZE - 3, RADAR_SIZE - 3);
		} else {
			// Rain or cloud cells that drift with the day's wind, one step a quarter of an hour.
			long seed = Weather.seed(city) * 31 + type.hashCode();
			long day = time == null ? 0 : Long.parseLong(time.substring(0, 8));
			int step = time == null ? 0 : Integer.parseInt(time.substring(8, 10)) * 4 + Integer.parseInt(time.substring(10, 12)) / 15;
			double angle = 2 * Math.PI * Weather.random(seed, day, 1);
			int cells = 3 + (int) (4 * Weather.random(seed, day, 2));
			for (int i = 0; i < cells; i++) {
				double x = RADAR_SIZE * Weather.random(seed, day, 10 + i) + 3 * step * Math.cos(angle);
				double y = RADAR_SIZE * Weather.random(seed, day, 20 + i) + 3 * step * Math.sin(angle);
				int r = 15 + (int) (45 * Weather.random(seed, day, 30 + i));
				for (int ring = 0; ring < 3; ring++) {
					int rr = r * (3 - ring) / 3;
					g.setColor(cellColor(type, ring));
					g.fillOval((int) Math.floorMod((long) x, RADAR_SIZE) - rr, (int) Math.floorMod((long) y, RADAR_SIZE) - rr, 2 * rr, 2 * rr);
				}
			}
		}
		g.dispose();
		return png(image);
	}

	private static Color cellColor(String type, int ring) {
		switch (type) {
		case "sat":
			return new Color(255, 255, 255, 90 + 50 * ring);
		case "precip":
			return new Color(40, 170 - 40 * ring, 60 + 60 * ring, 150);
		default:
			return new Color(60 + 90 * ring, 120 - 40 * ring, 230 - 90 * ring, 160);
		}
	}

	/** Pixel of a point on the map centred on the city (longitudes narrowed by the latitude). */
	private static int[] position(Weather.City city, double lat, double lon) {
		double scale = RADAR_SIZE / (2 * RADAR_DEGREES);
		double x = (lon - city.lon()) * Math.cos(Math.toRadians(city.lat())) * scale + RADAR_SIZE / 2.0;
		double y = (city.lat() - lat) * scale + RADAR_SIZE / 2.0;
		return new int[] { (int) x, (int) y };
	}

	private static byte[] png(BufferedImage image) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
