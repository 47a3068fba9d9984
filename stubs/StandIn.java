// A plain stand-in, not the real services, for the servers Rapid Action calls:
//  - Google's maps services (maps.google.com): /maps/geo places a query at coordinates computed from its
//    text, and /staticmap draws a 400x400 map for a centre: roads to the base for maptype=mobile, a plain
//    picture for maptype=hybrid. No geocoder or map renderer is rebuilt here.
//  - the examplesoft score backend (examplesoft.example): /backend/scoresubmission.asp keeps an entry in
//    memory while this runs, /backend/globalhighscore1.asp lists a game's entries, best first.
// The game's JVM reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the
// game's own URLs arrive unchanged, as absolute URIs, and are routed by path.
// Run with the JDK alone: java stubs/StandIn.java [port]   (port 0 picks a free one; it prints the port, then each request)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class StandIn {

	private static final int ROAD = 0xfef973, GROUND = 0xd8d0c0, MAP_SIZE = 400, ROAD_WIDTH = 9;

	private static final List<String[]> entries = new ArrayList<>(); // game, name, score, email, country

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8089), 0);
		server.createContext("/maps/geo", exchange -> geocode(exchange, query(exchange).get("q")));
		server.createContext("/staticmap", StandIn::staticMap);
		server.createContext("/backend/scoresubmission.asp", StandIn::submitScore);
		server.createContext("/backend/globalhighscore1.asp", StandIn::highScores);
		server.start();
		System.out.println("stand-in listening on " + server.getAddress().getPort());
	}

	// A place is any query with a letter in it; its coordinates come from its text, so each place has its own
	private static void geocode(HttpExchange exchange, String place) throws IOException {
		if (place == null || !place.matches(".*\\p{L}.*")) {
			reply(exchange, 200, "text/plain", "602,0,0,0".getBytes(StandardCharsets.US_ASCII));
			return;
		}
		// Unlike Google's geocoder, any text with a letter gets status 200, real place or not, at
		// a point from its hash: latitude -60 to 69.99, longitude -180 to 179.99.
		long hash = place.trim().toLowerCase(Locale.ROOT).hashCode() & 0xffffffffL;
		double latitude = -60 + (hash % 13000) / 100.0, longitude = -180 + (hash / 13000 % 36000) / 100.0;
		String csv = String.format(Locale.ROOT, "200,4,%.6f,%.6f", latitude, longitude);
		reply(exchange, 200, "text/plain", csv.getBytes(StandardCharsets.US_ASCII));
	}

	private static void staticMap(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		String center = query.get("center");
		if (center == null || !center.matches("-?[0-9.]+,-?[0-9.]+")) {
			reply(exchange, 400, "text/plain", "bad center".getBytes(StandardCharsets.US_ASCII));
			return;
		}
		int seed = center.hashCode();
		BufferedImage image;
		// Only maptype=mobile draws roads; every other type gets one flat colour, where Google's
		// static maps draw real map imagery.
		if ("mobile".equals(query.get("maptype"))) {
			image = roads(seed);
		} else {
			image = new BufferedImage(MAP_SIZE, MAP_SIZE, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = image.getGraphics();
			g.setColor(new java.awt.Color(0x405030 | (seed & 0x0f0f0f)));
			g.fillRect(0, 0, MAP_SIZE, MAP_SIZE);
			g.dispose();
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		reply(exchange, 200, "image/png", png.toByteArray());
	}

	// An indexed map (ground, roads) with a road in from each edge, placed from the centre, that turns to the
	// base at (200,200). Each road meets its edge in the middle window that the game scans for road ends.
	private static BufferedImage roads(int seed) {
		byte[] r = {(byte) (GROUND >> 16), (byte) (ROAD >> 16)}, g = {(byte) (GROUND >> 8), (byte) (ROAD >> 8)}, b = {(byte) GROUND, (byte) ROAD};
		BufferedImage image = new BufferedImage(MAP_SIZE, MAP_SIZE, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(1, 2, r, g, b));
		int base = MAP_SIZE / 2 - ROAD_WIDTH / 2;
		for (int edge = 0; edge < 4; edge++) {
			int offset = 164 + ((seed >>> (edge * 8)) & 0x3f); // 164..227
			switch (edge) {
				case 0: fill(image, offset, 0, offset + ROAD_WIDTH, base); break; // from the top
				case 1: fill(image, offset, base, offset + ROAD_WIDTH, MAP_SIZE); break; // from the bottom
				case 2: fill(image, 0, offset, base, offset + ROAD_WIDTH); break; // from the left
				default: fill(image, base, offset, MAP_SIZE, offset + ROAD_WIDTH); // from the right
			}
			if (edge < 2) {
				fill(image, Math.min(offset, base), base, Math.max(offset, base) + ROAD_WIDTH, base + ROAD_WIDTH);
			} else {
				fill(image, base, Math.min(offset, base), base + ROAD_WIDTH, Math.max(offset, base) + ROAD_WIDTH);
			}
		}
		return image;
	}

	private static void fill(BufferedImage image, int x0, int y0, int x1, int y1) {
		for (int y = y0; y < y1; y++) {
			for (int x = x0; x < x1; x++) {
				image.getRaster().setSample(x, y, 0, 1);
			}
		}
	}

	private static void submitScore(HttpExchange exchange) throws IOException {
		Map<String, String> q = query(exchange);
		String score = q.getOrDefault("score", "");
		if (q.get("game") == null || q.get("name") == null || !score.matches("-?[0-9]+")) {
			reply(exchange, 400, "text/plain", "missing game, name or score".getBytes(StandardCharsets.US_ASCII));
			return;
		}
		synchronized (entries) {
			entries.add(new String[] {q.get("game"), q.get("name").replace('_', ' '), score, q.get("email"), q.get("country")});
		}
		reply(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.US_ASCII));
	}

	// Each entry's text followed by ~~, then { and the number of entries
	private static void highScores(HttpExchange exchange) throws IOException {
		String game = query(exchange).get("game");
		List<String[]> kept = new ArrayList<>();
		synchronized (entries) {
			for (String[] entry : entries) {
				if (entry[0].equals(game)) {
					kept.add(entry);
				}
			}
		}
		kept.sort((a, b) -> Integer.compare(Integer.parseInt(b[2]), Integer.parseInt(a[2])));
		StringBuilder body = new StringBuilder();
		for (String[] entry : kept) {
			body.append(entry[1]).append(' ').append(entry[2]).append("~~");
		}
		body.append('{').append(kept.size());
		reply(exchange, 200, "text/plain", body.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	private static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> values = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
				values.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		System.out.println(exchange.getRequestURI().getPath() + " " + values); // what arrived, for its logs and the tests
		return values;
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
