/*
 * Loads maps for listed and typed places through a local map server that runs once for the whole
 * class, then checks the game built on each map. The first test plays a listed place and the
 * second types a place into placeForm. The third makes the lookup fail in three ways before
 * loading a good one. Tests that change the port through StandInServer.useProxy put the saved
 * http.proxyPort back in finally, so later tests reach the server again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** Maps fetched over the network for a place, from the stand-in for the map services. */
public class NetworkMapTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandInServer.start();
	}

	@AfterClass
	public static void stopStandIn() {
		StandInServer.stop();
	}

	@Test
	public void listedPlaceLoadsItsMapAndEnemiesDriveItsRoads() throws Exception {
		Midlet m = GameTest.atLocationScreen();
		m.key("menu", Midlet.RIGHT);
		// RIGHT from Chicago moves to the next listed place.
		assertEquals("Lincoln Memorial", m.get("menu.location"));
		m.key("menu", Midlet.FIRE);
		GameTest.loadsTheGame(m);
		assertEquals("a road end on each edge", 4, m.get("game.spawnPointCount"));
		int topRoad = ((int[]) m.get("game.spawnX"))[0];
		// The built-in map's top road end is at x 200, so any other value shows the map came over
		// the network.
		assertNotEquals("not the built-in map", 200, topRoad);
		m.key("game", Midlet.ZERO);
		m.stepUntil("game.menuActive", true, 200);
		m.key("game", Midlet.ZERO);
		m.stepUntil("game.spawnIndex", 1, 50);
		// Enemies start at 100 times the road end's pixel x.
		assertEquals(topRoad * 100, m.get("game.enemies.0.posX"));
		m.steps(100);
		// A posY over 5000 means pixel row 50, reached within 100 steps.
		assertTrue("it drove down the road", (Integer) m.get("game.enemies.0.posY") > 5000);
		m.stepUntil("game.damage", 4, 600);
	}

	@Test
	public void placeOfYourOwnIsTypedAndLoaded() throws Exception {
		Midlet m = GameTest.atLocationScreen();
		m.key("menu", Midlet.ZERO);
		assertSame(m.get("placeForm"), m.call("display.getCurrent"));
		m.command("placeForm", "okCommand");
		// OK with an empty field leaves the form up.
		assertSame("an empty place does nothing", m.get("placeForm"), m.call("display.getCurrent"));
		m.command("placeForm", "cancelCommand");
		assertSame(m.get("menu"), m.call("display.getCurrent"));
		// Cancel returns to the location screen, 30.
		assertEquals(30, m.get("menu.screen"));

		m.key("menu", Midlet.ZERO);
		m.call("placeForm.placeField.setString", " Trinidad & Tobago ");
		m.command("placeForm", "okCommand");
		assertSame(m.get("menu"), m.call("display.getCurrent"));
		// The typed place is trimmed and encoded, so spaces become + and & becomes %26.
		assertEquals("Trinidad+%26+Tobago", m.get("menu.loader.place"));
		GameTest.loadsTheGame(m);
		assertEquals(4, m.get("game.spawnPointCount"));
	}

	@Test
	public void failedLookupReturnsToTheLocationScreenDrawn() throws Exception {
		Midlet m = GameTest.atLocationScreen();
		m.key("menu", Midlet.ZERO);
		m.call("placeForm.placeField.setString", "0000");
		m.command("placeForm", "okCommand");
		// The failed lookup for 0000 returns to screen 30 on the MIDlet's own thread, so it is
		// awaited and then stepped to be painted.
		m.await("menu.screen", 30, 30);
		m.step();
		// The same colour at (160, 100) after each failure shows that the location screen was
		// drawn again.
		assertEquals("the world map is drawn again", 0x1f5b7f, Midlet.pixel(160, 100));

		m.key("menu", Midlet.RIGHT);
		String port = System.getProperty("http.proxyPort");
		// Nothing listens on port 1, so the connection itself fails.
		StandInServer.useProxy("1"); // nothing listens there: the stand-in is out of reach
		try {
			m.key("menu", Midlet.FIRE);
			m.await("menu.screen", 30, 30);
		} finally {
			StandInServer.useProxy(port);
		}
		m.step();
		assertEquals(0x1f5b7f, Midlet.pixel(160, 100));

		HttpServer maps = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // finds the place, but its map is no image
		maps.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// The geocoder path answers with a found place; every other path, the map image
				// included, gets text that is not an image.
				byte[] body = (exchange.getRequestURI().getPath().equals("/maps/geo") ? "200,4,1.5,2.5" : "no map").getBytes("US-ASCII");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		maps.start();
		StandInServer.useProxy(String.valueOf(maps.getAddress().getPort()));
		try {
			m.key("menu", Midlet.FIRE);
			m.await("menu.screen", 30, 30);
		} finally {
			StandInServer.useProxy(port);
			maps.stop(0);
		}
		m.step();
		assertEquals(0x1f5b7f, Midlet.pixel(160, 100));
		// With the saved port restored, FIRE on the same place loads the game.
		m.key("menu", Midlet.FIRE);
		GameTest.loadsTheGame(m);
	}
}
