/*
 * Drives whole games through the Midlet harness, with helpers that walk from the main menu to the
 * location screen, load the map, open the weapons panel and place weapons. Each test then presses
 * keys, steps the game loop and reads the game's fields by path. Every test starts from a fresh
 * MIDlet through atMainMenu, newGame or atWeaponsPanel. Screen numbers, field names and money
 * figures are the MIDlet's own, checked as they stand.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A game on the built-in map (Chicago, Sears Towers), from the main menu. */
public class GameTest {

	/** Start Game, the briefing and the zoom, up to the location screen. */
	static Midlet atLocationScreen() throws Exception {
		// The step limits make the helper fail quickly instead of hanging if a screen never comes.
		Midlet m = Midlet.atMainMenu();
		m.key("menu", Midlet.FIRE);
		m.stepUntil("menu.screen", 24, 3);
		m.key("menu", Midlet.FIRE);
		m.stepUntil("menu.screen", 30, 60);
		return m;
	}

	/** After FIRE on a place: Loading..., then the game canvas once the map is in. */
	static void loadsTheGame(Midlet m) throws Exception {
		// The caller must already have pressed FIRE on a place, so screen 62 is checked at once.
		// The loader runs beside the stepped loop, so it is awaited in real time before the loop
		// is stepped into phase 1. The extra step lets the host switch to the game canvas before
		// the display is compared.
		assertEquals(62, m.get("menu.screen"));
		m.await("menu.loader.done", true, 30);
		m.stepUntil("gameLoop.phase", 1, 3);
		m.step();
		assertSame(m.get("game"), m.call("display.getCurrent"));
	}

	/** A new game on the location screen's own pick, Chicago. */
	static Midlet newGame() throws Exception {
		Midlet m = atLocationScreen();
		m.key("menu", Midlet.FIRE);
		loadsTheGame(m);
		return m;
	}

	/** 0 scans the attack routes and opens the weapons panel. */
	static Midlet atWeaponsPanel() throws Exception {
		Midlet m = newGame();
		// ZERO starts the route scan, and up to 200 steps let it finish and bring up the panel.
		m.key("game", Midlet.ZERO);
		m.stepUntil("game.menuActive", true, 200);
		return m;
	}

	/** Takes the weapon under the panel's selection, drives the cursor there and places it. */
	static void place(Midlet m, int x, int y) throws Exception {
		m.key("game", Midlet.FIRE);
		assertEquals(true, m.get("game.placing"));
		// This assumes the cursor moves 10 pixels per held tick, so a difference of 95 gives 9
		// ticks, or 90 pixels. A target left of or above the cursor gives a negative count, which
		// steps() runs as no steps, so the cursor never moves back.
		m.hold(Midlet.RIGHT, (x - (Integer) m.get("game.cursorX")) / 10);
		m.hold(Midlet.DOWN, (y - (Integer) m.get("game.cursorY")) / 10);
		m.key("game", Midlet.FIRE);
	}

	/** Steps until every enemy of the level is gone and the level screen shows, or the game ends. */
	static void playOut(Midlet m) throws Exception {
		// The loop is capped at 3000 steps and does not fail on its own; the caller's assertions
		// report a level that never ended.
		for (int i = 0; i < 3000 && !(Boolean) m.get("game.scoreScreen") && !(Boolean) m.get("game.gameOver"); i++) {
			m.step();
		}
	}

	@Test
	public void newGameBriefsPicksAPlaceAndStartsOnTheBuiltInMap() throws Exception {
		Midlet m = Midlet.atMainMenu();
		m.key("menu", Midlet.FIRE);
		m.stepUntil("menu.screen", 24, 3);
		// The briefing scrolls upward, so five steps must lower the offset.
		int scroll = (Integer) m.get("menu.scrollOffset");
		m.steps(5);
		assertTrue("the briefing scrolls", (Integer) m.get("menu.scrollOffset") < scroll);
		m.key("menu", Midlet.FIRE);
		// FIRE skips the briefing at once to screen 26, and the zoom then leads to the location
		// screen.
		assertEquals(26, m.get("menu.screen"));
		m.stepUntil("menu.screen", 30, 60);
		assertEquals(4, m.get("menu.locationIndex"));
		// Ten RIGHT presses from index 4 end on index 4 again, so the list wraps after ten places.
		for (int i = 0; i < 10; i++) {
			m.key("menu", Midlet.RIGHT);
		}
		assertEquals("ten places, round", 4, m.get("menu.locationIndex"));
		m.key("menu", Midlet.RIGHT);
		assertEquals("Washington D.C.", m.get("menu.city"));
		m.key("menu", Midlet.LEFT);
		assertEquals("Chicago", m.get("menu.city"));
		m.key("menu", Midlet.FIRE);
		loadsTheGame(m);
		assertNotNull(m.get("game.levelMap"));
		assertEquals("a road end on each edge", 4, m.get("game.spawnPointCount"));
		assertEquals(12, ((Object[]) m.get("game.enemies")).length);
		assertEquals(1200, m.get("game.money"));
	}

	@Test
	public void weaponIsChosenPaidForAndPlaced() throws Exception {
		Midlet m = atWeaponsPanel();
		// Phase 1 is the state the scan leaves behind.
		assertEquals("the scan leaves the red road map", 1, m.get("game.phase"));
		m.key("game", Midlet.RIGHT);
		m.key("game", Midlet.DOWN);
		// From the panel's starting pick, RIGHT then DOWN selects weapon 4.
		assertEquals("105MM CANON", 4, m.get("game.selectedWeapon"));
		m.key("game", Midlet.LEFT);
		m.key("game", Midlet.DOWN);
		m.key("game", Midlet.DOWN);
		m.key("game", Midlet.DOWN);
		// Three DOWN presses after LEFT end on weapon 2, so the extra presses stay at the foot of
		// the column.
		assertEquals("missile launcher, at the bottom of its column", 2, m.get("game.selectedWeapon"));
		place(m, 250, 100);
		assertEquals(1, m.get("game.weaponCount"));
		assertEquals(250, m.get("game.weapons.0.x"));
		assertEquals(100, m.get("game.weapons.0.y"));
		assertEquals(2, m.get("game.weapons.0.kind"));
		// 1200 - 800 = 400, so the missile launcher costs 800.
		assertEquals(400, m.get("game.money"));
		assertEquals("back on the panel", true, m.get("game.menuActive"));
	}

	@Test
	public void placingFollowsTheRulesOfMoneyBaseAndOtherWeapons() throws Exception {
		Midlet m = atWeaponsPanel();
		// This leaves 1080 of the 1200.
		place(m, 100, 100); // a machine gun, $120
		m.key("game", Midlet.FIRE);
		// The first FIRE takes another weapon; the second tries to place it where the cursor
		// stands, on the first weapon, and is refused.
		m.key("game", Midlet.FIRE);
		assertEquals("not on another weapon", 1, m.get("game.weaponCount"));
		// Eight ticks each way move the cursor 80 pixels, to (180, 180), the spot where the jets
		// test puts its jets on the base.
		m.hold(Midlet.RIGHT, 8);
		m.hold(Midlet.DOWN, 8);
		m.key("game", Midlet.FIRE);
		assertEquals("not on the base", 1, m.get("game.weaponCount"));
		// A refused placement keeps placing mode on.
		assertEquals(true, m.get("game.placing"));
		m.key("game", Midlet.ZERO);
		assertEquals("0 goes back to the panel", true, m.get("game.menuActive"));
		assertEquals(false, m.get("game.placing"));
		m.key("game", Midlet.RIGHT);
		m.key("game", Midlet.DOWN);
		m.key("game", Midlet.DOWN);
		m.key("game", Midlet.FIRE);
		// RIGHT, DOWN, DOWN picks the jets. FIRE with too little money does not enter placing mode
		// and takes nothing.
		assertEquals("jets cost $1200, there is $1080", false, m.get("game.placing"));
		assertEquals(1080, m.get("game.money"));
	}

	@Test
	public void jetsMayBePlacedOnTheBase() throws Exception {
		Midlet m = atWeaponsPanel();
		m.key("game", Midlet.RIGHT);
		m.key("game", Midlet.DOWN);
		m.key("game", Midlet.DOWN);
		place(m, 180, 180);
		assertEquals(1, m.get("game.weaponCount"));
		assertEquals(5, m.get("game.weapons.0.kind"));
		// The jets cost all 1200, and placing them raises bombersWarning.
		assertEquals(0, m.get("game.money"));
		assertEquals(true, m.get("game.bombersWarning"));
	}

	@Test
	public void invasionDrivesEnemiesToTheBaseAndWeaponsShootThem() throws Exception {
		Midlet m = atWeaponsPanel();
		m.key("game", Midlet.DOWN);
		m.key("game", Midlet.DOWN);
		place(m, 220, 100); // a missile launcher beside the road from the top
		// ZERO on the panel starts the invasion.
		m.key("game", Midlet.ZERO);
		assertEquals(true, m.get("game.invading"));
		m.stepUntil("game.spawnIndex", 1, 50);
		// Positions are kept at 100 times the pixel, so 20000 is the top road end at x 200.
		assertEquals("the first comes from the top road end", 20000, m.get("game.enemies.0.posX"));
		int health = (Integer) m.get("game.enemies.0.health");
		m.stepUntil("game.enemies.0.dying", true, 300);
		// Health is read before the enemy dies, so a positive value shows it was shot down rather
		// than spawned dead.
		assertTrue(health > 0);
		assertTrue("shot dead", (Integer) m.get("game.enemies.0.health") <= 0);
		// A posY over 4000 means the enemy is below pixel row 40.
		assertTrue("it came down the road into range", (Integer) m.get("game.enemies.0.posY") > 4000);
		int frame = (Integer) m.get("game.enemies.0.frame");
		m.step();
		// A dying enemy's frame goes up by one each step.
		assertEquals("it burns", frame + 1, m.get("game.enemies.0.frame"));
		m.stepUntil("game.damage", 4, 600);
		assertEquals("an enemy reached the base", true, m.get("game.blinking"));
	}

	@Test
	public void enemiesHeadForTheBaseFromEveryEdge() throws Exception {
		Midlet m = atWeaponsPanel();
		m.key("game", Midlet.ZERO);
		m.stepUntil("game.spawnIndex", 1, 50);
		// Setting posX and posY directly and calling chooseHeading checks the angle from each
		// point without driving the enemy there.
		int[][] headings = {{39500, 20000, 270}, {20000, 39500, 0}, {28000, 20000, 270}, {39500, 39500, 315}, {20000, 28000, 0}};
		for (int[] h : headings) { // x, y, and the angle to the base: 0 is up, 90 right
			m.set("game.enemies.0.posX", h[0]);
			m.set("game.enemies.0.posY", h[1]);
			m.call("game.enemies.0.chooseHeading");
			assertEquals(h[0] + "," + h[1], h[2], m.get("game.enemies.0.angle"));
		}
	}

	@Test
	public void levelEndsWhenEveryEnemyIsGoneAndStarGoesOn() throws Exception {
		Midlet m = atWeaponsPanel();
		m.key("game", Midlet.ZERO);
		playOut(m);
		assertEquals(true, m.get("game.scoreScreen"));
		// Nothing was placed, so all 12 enemies arrive: 12 × 4 = 48.
		assertEquals("all twelve reached the base", 48, m.get("game.damage"));
		m.key("game", Midlet.STAR);
		assertEquals(1, m.get("game.level"));
		// STAR moves on to level 1, with 1700 money and 16 enemies.
		assertEquals(1700, m.get("game.money"));
		assertEquals(16, ((Object[]) m.get("game.enemies")).length);
		m.key("game", Midlet.ZERO);
		// The first ZERO runs the scan and opens the panel; the second ZERO starts the invasion.
		m.stepUntil("game.menuActive", true, 200);
		m.key("game", Midlet.ZERO);
		playOut(m);
		assertEquals("the base fell", true, m.get("game.gameOver"));
		assertEquals(80, m.get("game.damage"));
		m.key("game", Midlet.FIRE);
		// FIRE on the game-over screen stops the game loop and opens menu screen 29.
		assertEquals("submit your score", 29, m.get("menu.screen"));
		assertEquals(0, m.get("gameLoop.phase"));
		assertEquals(1700 + 800, m.get("game.totalScore"));
	}

	@Test
	public void poundOnTheLevelScreenEndsTheGameAndLevelSevenIsWon() throws Exception {
		Midlet m = atWeaponsPanel();
		m.key("game", Midlet.ZERO);
		playOut(m);
		// POUND on the level screen ends the game while still at level 0.
		m.key("game", Midlet.POUND);
		assertEquals(true, m.get("game.gameOver"));
		assertEquals(0, m.get("game.level"));
		m.key("game", Midlet.FIRE);
		assertEquals("level 0 scores the money left, at most 400", 400, m.get("game.totalScore"));

		m = atWeaponsPanel();
		m.key("game", Midlet.ZERO);
		playOut(m);
		// Setting level 6 before STAR makes STAR the step to level 7, which the game shows as won.
		m.set("game.level", 6);
		m.key("game", Midlet.STAR);
		assertEquals("Well Done! Invasion Averted!", true, m.get("game.gameOver"));
		assertEquals(7, m.get("game.level"));
	}

	@Test
	public void poundPausesAndResumes() throws Exception {
		Midlet m = atWeaponsPanel();
		m.key("game", Midlet.ZERO);
		m.key("game", Midlet.POUND);
		// POUND right after the invasion starts pauses it, so spawnTimer must stay the same over
		// five steps.
		int timer = (Integer) m.get("game.spawnTimer");
		m.steps(5);
		assertEquals("paused", timer, m.get("game.spawnTimer"));
		m.key("game", Midlet.POUND);
		// The resuming key press runs one step, which already moves the timer.
		assertTrue((Integer) m.get("game.spawnTimer") > timer);
	}

	@Test
	public void pauseMenuContinuesTheSameGameDirectlyOrFromTheMainMenu() throws Exception {
		Midlet m = atWeaponsPanel();
		place(m, 100, 100);
		// Kept so the test can check that the same canvas object comes back.
		Object game = m.get("game");
		m.key("game", Midlet.STAR);
		// STAR during play opens pause screen 3 and stops the game loop (phase 0).
		assertEquals(3, m.get("menu.screen"));
		assertEquals(0, m.get("gameLoop.phase"));
		m.key("menu", Midlet.FIRE); // Continue Game
		m.stepUntil("gameLoop.phase", 1, 5);
		m.step();
		assertSame(game, m.call("display.getCurrent"));
		assertEquals(false, m.get("game.paused"));
		// The money left after buying the machine gun survives the pause.
		assertEquals(1080, m.get("game.money"));

		m.key("game", Midlet.STAR);
		m.key("menu", Midlet.DOWN);
		m.key("menu", Midlet.DOWN);
		// Two DOWN presses from Continue reach the Main menu item.
		m.key("menu", Midlet.FIRE); // Main menu
		m.stepUntil("menu.screen", 2, 3);
		// The main menu's first item now reads Continue Game, and FIRE on it resumes with the
		// placed weapon kept.
		assertEquals("Continue Game", m.get("menu.mainItems.0"));
		m.key("menu", Midlet.FIRE);
		m.stepUntil("gameLoop.phase", 1, 5);
		assertEquals(1, m.get("game.weaponCount"));
		assertEquals(false, m.get("game.paused"));
	}

	@Test
	public void resumeAfterThePhonePausedItGoesOnWithTheGame() throws Exception {
		Midlet m = newGame();
		// pauseApp and startApp are called the way the phone would call them; one step then lets
		// the game canvas show again.
		m.call("pauseApp");
		m.call("startApp");
		m.step();
		assertSame(m.get("game"), m.call("display.getCurrent"));
	}

	@Test
	public void pauseMenuNewGameStartsOverAndExitEnds() throws Exception {
		Midlet m = atWeaponsPanel();
		m.key("game", Midlet.STAR);
		m.key("menu", Midlet.DOWN);
		m.key("menu", Midlet.FIRE); // New Game
		m.stepUntil("menu.screen", 24, 5);
		assertEquals(false, m.get("game.fromMenu"));

		m = atWeaponsPanel();
		m.key("game", Midlet.STAR);
		// UP from the first pause item wraps round to Exit, the last item.
		m.key("menu", Midlet.UP);
		m.key("menu", Midlet.FIRE); // Exit
		m.steps(3);
		assertFalse(Midlet.isRunning());
	}
}
