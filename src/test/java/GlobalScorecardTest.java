/*
 * Checks the main menu's Global Scorecard against a local score server that each test starts empty
 * and stops afterwards. submit() sends scores straight to that server. atScorecardInfo() opens the
 * scorecard's info screen, 14. STAR there fetches the list on another thread, so the tests await
 * screen 28 in real time instead of stepping.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The main menu's Global Scorecard, from a stand-in for the score backend that starts empty. */
public class GlobalScorecardTest {

	@Before
	public void startStandIn() throws Exception {
		StandInServer.start();
	}

	@After
	public void stopStandIn() {
		StandInServer.stop();
	}

	static void submit(String name, int score) throws Exception {
		// Underscores stand for spaces in names, so the list shows Ann_Lee as Ann Lee.
		StandInServer.get("http://examplesoft.example/backend/scoresubmission.asp?game=RapidAction&name=" + name + "&score=" + score
				+ "&series=N320_240&email=&country=India");
	}

	static Midlet atScorecardInfo() throws Exception {
		Midlet m = Midlet.atMainMenu();
		// Four DOWN presses select the fifth item, the scorecard.
		for (int i = 0; i < 4; i++) {
			m.key("menu", Midlet.DOWN);
		}
		m.key("menu", Midlet.FIRE);
		assertEquals(14, m.get("menu.screen"));
		return m;
	}

	@Test
	public void starShowsTheListPoundAndFireGoBack() throws Exception {
		submit("Ann_Lee", 400);
		Midlet m = atScorecardInfo();
		m.key("menu", Midlet.POUND);
		assertEquals("# returns at once", 2, m.get("menu.screen"));
		m.key("menu", Midlet.FIRE);
		// The name is set straight into the form's field to see how the list request carries
		// spaces and an ampersand.
		m.set("scoreForm.name", "Bo & Cy");
		m.key("menu", Midlet.STAR);
		m.await("menu.screen", 28, 10);
		assertArrayEquals("a single entry opens the list", new String[] {"Ann Lee 400"}, (String[]) m.get("menu.scores"));
		// The request to globalhighscore1.asp holds the name exactly as typed, without encoding.
		assertTrue("the player's name went whole", StandInServer.lastRequest("/backend/globalhighscore1.asp").contains("name=Bo & Cy"));
		m.key("menu", Midlet.FIRE);
		assertEquals(2, m.get("menu.screen"));
	}

	@Test
	public void listComesBestFirstAndPages() throws Exception {
		int[] scores = {300, 900, 100, 700, 500, 800, 200};
		for (int i = 0; i < scores.length; i++) {
			submit("P" + i, scores[i]);
		}
		Midlet m = atScorecardInfo();
		m.key("menu", Midlet.STAR);
		m.await("menu.screen", 28, 10);
		assertArrayEquals(new String[] {"P1 900", "P5 800", "P3 700", "P4 500", "P0 300", "P6 200", "P2 100"},
				(String[]) m.get("menu.scores"));
		for (int i = 0; i < 7; i++) {
			m.key("menu", Midlet.DOWN);
		}
		// With seven entries, seven DOWN presses stop at page 5.
		assertEquals(5, m.get("menu.scorePage"));
		m.key("menu", Midlet.UP);
		assertEquals(4, m.get("menu.scorePage"));
	}

	@Test
	public void keysAnswerWhileTheBackendIsSlowAndItsFailureGoesBackToTheMainMenu() throws Exception {
		Midlet m = atScorecardInfo();
		String port = System.getProperty("http.proxyPort");
		// With a backlog of 1 and no accept, the connection opens but never gets an answer, so the
		// request hangs.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()); // takes the request, never answers
		StandInServer.useProxy(String.valueOf(silent.getLocalPort()));
		try {
			m.key("menu", Midlet.STAR);
			// The key press returns with the info screen still up, so the fetch does not hold up
			// key handling.
			assertEquals("the list is on its way", 14, m.get("menu.screen"));
			silent.close(); // the backend goes out of reach
			// Closing the socket cuts the connection, and the failed fetch leads back to the main
			// menu.
			m.await("menu.screen", 2, 10);
		} finally {
			StandInServer.useProxy(port);
			// ServerSocket.close does nothing on a socket already closed, so this close also
			// covers a failure that happens before the first one.
			silent.close();
		}
	}
}
