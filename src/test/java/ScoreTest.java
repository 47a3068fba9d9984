import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** After a game: the local top five in the record store, and the score sent to the backend's stand-in. */
public class ScoreTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandInServer.start();
	}

	@AfterClass
	public static void stopStandIn() {
		StandInServer.stop();
	}

	@Before
	public void newPhone() {
		// Without this, scores and form defaults saved by an earlier test would carry over, and
		// the all-zero expectations below would fail.
		Midlet.clearRecordStores();
	}

	/** A game on the built-in map that buys a missile launcher ($400 left) and ends after the first level. */
	static Midlet atSubmitScreen() throws Exception {
		Midlet m = GameTest.atWeaponsPanel();
		m.key("game", Midlet.DOWN);
		m.key("game", Midlet.DOWN);
		GameTest.place(m, 0, 0);
		m.key("game", Midlet.ZERO);
		GameTest.playOut(m);
		m.key("game", Midlet.POUND);
		m.key("game", Midlet.FIRE);
		// Screen 29 is the prompt that STAR accepts and POUND declines.
		assertEquals("Submit your score", 29, m.get("menu.screen"));
		// The $400 left after buying the launcher becomes the total score.
		assertEquals(400, m.get("game.totalScore"));
		return m;
	}

	@Test
	public void submitKeepsTheScoreAndTheFormAndSendsItToTheBackend() throws Exception {
		Midlet m = atSubmitScreen();
		m.key("menu", Midlet.STAR);
		assertSame(m.get("scoreForm"), m.call("display.getCurrent"));
		// The ampersand and spaces check that the name survives URL encoding on the way to the
		// backend.
		m.call("scoreForm.nameField.setString", "Ann & Lee");
		m.call("scoreForm.emailField.setString", "ann@example.com");
		m.command("scoreForm", "okCommand");
		assertEquals("select your country", 60, m.get("menu.screen"));
		assertSame(m.get("menu"), m.call("display.getCurrent"));
		for (int i = 0; i < 6; i++) {
			m.key("menu", Midlet.LEFT); // a, z, y, x, w, v, u
		}
		for (int i = 0; i < 4; i++) {
			m.key("menu", Midlet.DOWN);
		}
		m.key("menu", Midlet.FIRE);
		assertEquals(2, m.get("menu.screen"));
		assertEquals("United States", m.get("scoreForm.country"));
		assertEquals(400, ((int[]) m.get("scoreStore.scores"))[0]);
		assertEquals("Ann & Lee", m.get("scoreStore.names.0"));
		assertEquals("Ann & Lee 400~~{1", StandInServer.get(
				"http://examplesoft.example/backend/globalhighscore1.asp?game=RapidAction&name=&email="));
		assertTrue("the country went whole", StandInServer.lastRequest("/backend/scoresubmission.asp").contains("country=United States"));

		// A fresh start reads the record store again, standing for a restart of the phone.
		m = Midlet.start();
		assertEquals("the form's defaults", "Ann & Lee", m.call("scoreForm.nameField.getString"));
		assertEquals("ann@example.com", m.call("scoreForm.emailField.getString"));
		// Name, email and country are each followed by "::".
		assertEquals("Ann & Lee::ann@example.com::United States::", m.get("scoreStore.formData"));
	}

	@Test
	public void scoreFormNeedsANameAndCancelGoesToTheMainMenu() throws Exception {
		Midlet m = atSubmitScreen();
		m.key("menu", Midlet.STAR);
		m.command("scoreForm", "okCommand");
		// The form stays current, so nothing is stored or sent.
		assertSame("an empty name does nothing", m.get("scoreForm"), m.call("display.getCurrent"));
		m.command("scoreForm", "cancelCommand");
		assertSame(m.get("menu"), m.call("display.getCurrent"));
		assertEquals(2, m.get("menu.screen"));
		// A zero first score shows that cancelling stored nothing.
		assertEquals(0, ((int[]) m.get("scoreStore.scores"))[0]);
	}

	@Test
	public void declinePutsANewHighScoreInTheTopFiveAndSavesIt() throws Exception {
		Midlet m = atSubmitScreen();
		m.key("menu", Midlet.POUND);
		assertEquals(2, m.get("menu.screen"));
		assertArrayEquals(new int[] {400, 0, 0, 0, 0}, (int[]) Midlet.start().get("scoreStore.scores"));
	}

	@Test
	public void scoreLandsBelowTheBetterOnesAndPushesTheRestDown() throws Exception {
		Midlet m = Midlet.atMainMenu();
		m.set("scoreStore.scores", new int[] {500, 400, 300, 200, 100});
		m.set("scoreStore.names", new String[] {"A", "B", "C", "D", "E"});
		m.set("scoreForm.name", "X");
		m.set("game.totalScore", 300);
		m.set("menu.screen", 29);
		m.key("menu", Midlet.POUND);
		// 300 ties the third score, so it goes in at index 3, D shifts to index 4 and E's 100
		// drops off the end.
		assertArrayEquals("equal to a kept score goes below it", new int[] {500, 400, 300, 300, 200}, (int[]) m.get("scoreStore.scores"));
		assertArrayEquals(new String[] {"A", "B", "C", "X", "D"}, (String[]) m.get("scoreStore.names"));

		// 200 ties the fifth score and goes below it, which is past the end, so the five stay as
		// they are.
		m.set("game.totalScore", 200);
		m.set("menu.screen", 29);
		m.key("menu", Midlet.POUND);
		assertEquals("below all five changes nothing", 200, ((int[]) m.get("scoreStore.scores"))[4]);
		assertEquals("D", m.get("scoreStore.names.4"));
		assertEquals(2, m.get("menu.screen"));
	}

	@Test
	public void topScoreShowsTheSavedFiveAfterARestart() throws Exception {
		Midlet m = Midlet.atMainMenu();
		m.set("scoreStore.scores", new int[] {900, 700, 500, 300, 100});
		m.set("scoreStore.names", new String[] {"Ann Lee", "Bo", "Cy", "Di", "Ed"});
		m.set("scoreStore.formData", "Bo::bo@example.com::India::");
		// The save must happen here, because the next atMainMenu builds a new Midlet that reads
		// only what the store holds.
		m.call("scoreStore.save");

		m = Midlet.atMainMenu();
		assertArrayEquals(new int[] {900, 700, 500, 300, 100}, (int[]) m.get("scoreStore.scores"));
		assertArrayEquals(new String[] {"Ann Lee", "Bo", "Cy", "Di", "Ed"}, (String[]) m.get("scoreStore.names"));
		assertEquals("Bo::bo@example.com::India::", m.get("scoreStore.formData"));
		// Three DOWN presses then FIRE must reach screen 13 with the five reloaded scores in
		// place.
		for (int i = 0; i < 3; i++) {
			m.key("menu", Midlet.DOWN);
		}
		m.key("menu", Midlet.FIRE);
		assertEquals(13, m.get("menu.screen"));
	}
}
