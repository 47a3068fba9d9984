import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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
		StandInServer.get("http://examplesoft.example/backend/scoresubmission.asp?game=RapidAction&name=" + name + "&score=" + score
				+ "&series=N320_240&email=&country=India");
	}

	static Midlet atScorecardInfo() throws Exception {
		Midlet m = Midlet.atMainMenu();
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
		m.key("menu", Midlet.STAR);
		assertEquals("a single entry opens the list", 28, m.get("menu.screen"));
		assertArrayEquals(new String[] {"Ann Lee 400"}, (String[]) m.get("menu.scores"));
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
		assertArrayEquals(new String[] {"P1 900", "P5 800", "P3 700", "P4 500", "P0 300", "P6 200", "P2 100"},
				(String[]) m.get("menu.scores"));
		for (int i = 0; i < 7; i++) {
			m.key("menu", Midlet.DOWN);
		}
		assertEquals(5, m.get("menu.scorePage"));
		m.key("menu", Midlet.UP);
		assertEquals(4, m.get("menu.scorePage"));
	}

	@Test
	public void backendOutOfReachGoesBackToTheMainMenu() throws Exception {
		Midlet m = atScorecardInfo();
		String port = System.getProperty("http.proxyPort");
		StandInServer.useProxy("1");
		try {
			m.key("menu", Midlet.STAR);
		} finally {
			StandInServer.useProxy(port);
		}
		assertEquals(2, m.get("menu.screen"));
	}
}
