/*
 * Walks the start-up screens and each main menu item, checking the screen number after each key.
 * For the labels it also checks the pixels the host painted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {

	@Test
	public void startUpShowsLoadingThenSoundQuestionThenIntroThenMenu() throws Exception {
		Midlet m = Midlet.start();
		assertNotNull("the bitmap font loads", m.get("font"));
		assertEquals(0, m.get("menu.screen"));
		// Screen 0 is loading and -1 is the sound question, where STAR answers yes, so soundOff
		// stays 0.
		m.stepUntil("menu.screen", -1, 30);
		m.key("menu", Midlet.STAR);
		assertEquals(1, m.get("menu.screen"));
		assertEquals(0, m.get("menu.soundOff"));
		m.key("menu", Midlet.FIRE);
		m.stepUntil("menu.screen", 2, 3);
	}

	@Test
	public void selectionWrapsBothWays() throws Exception {
		Midlet m = Midlet.atMainMenu();
		m.key("menu", Midlet.UP);
		// UP from the first item wraps to 6, the last of seven items; two DOWN presses from 6 wrap
		// through 0 to 1.
		assertEquals(6, m.get("menu.selection"));
		m.key("menu", Midlet.DOWN);
		m.key("menu", Midlet.DOWN);
		assertEquals(1, m.get("menu.selection"));
	}

	@Test
	public void menuLabelsAreDrawnCentredInTheBitmapFont() throws Exception {
		Midlet.atMainMenu().step();
		int left = 320, right = -1, outside = 0;
		// Rows 74 to 84 hold the white label, and rows 85 to 94 must have no white, which is what
		// a glyph clipped to its line leaves.
		for (int y = 74; y < 95; y++) { // "Start Game", in white, on the first button; then the gap to the next label
			for (int x = 0; x < 320; x++) {
				if (Midlet.pixel(x, y) == 0xffffff && y < 85) {
					left = Math.min(left, x);
					right = Math.max(right, x);
				} else if (Midlet.pixel(x, y) == 0xffffff) {
					outside++;
				}
			}
		}
		assertTrue("the label is drawn", right - left > 40);
		// left + right equals 320 when the label is centred on the 320-wide screen; for example,
		// 130..190 gives 320.
		assertTrue("centred on the screen: " + left + ".." + right, Math.abs(left + right - 320) <= 4);
		assertEquals("each glyph is clipped to its line", 0, outside);
	}

	@Test
	public void fontMayHoldLettersBeyondAscii() throws Exception {
		Midlet.start(); // the host's device makes the glyph images
		assertNotNull("its ~ made an \u00e9", BitmapFont.load("/accented.fnt", null));
	}

	private static Midlet open(int item) throws Exception {
		Midlet m = Midlet.atMainMenu();
		// The item number is the count of DOWN presses from the first main menu item.
		for (int i = 0; i < item; i++) {
			m.key("menu", Midlet.DOWN);
		}
		m.key("menu", Midlet.FIRE);
		return m;
	}

	@Test
	public void aboutShowsAndFireReturns() throws Exception {
		Midlet m = open(5);
		assertEquals(15, m.get("menu.screen"));
		m.key("menu", Midlet.FIRE);
		assertEquals(2, m.get("menu.screen"));
	}

	@Test
	public void topScoreShowsFiveScoresAndFireReturns() throws Exception {
		Midlet m = open(3);
		assertEquals(13, m.get("menu.screen"));
		assertEquals(5, ((int[]) m.get("scoreStore.scores")).length);
		m.key("menu", Midlet.FIRE);
		assertEquals(2, m.get("menu.screen"));
	}

	@Test
	public void soundItemTogglesItsLabel() throws Exception {
		Midlet m = open(2);
		assertEquals(2, m.get("menu.screen"));
		// FIRE on the sound item toggles the label and soundOff without leaving screen 2.
		assertEquals("Sound ON", m.get("menu.mainItems.2"));
		m.key("menu", Midlet.FIRE);
		assertEquals("Sound OFF", m.get("menu.mainItems.2"));
		assertEquals(1, m.get("menu.soundOff"));
	}

	@Test
	public void instructionsGoStraightBackToTheMenu() throws Exception {
		Midlet m = open(1);
		// Instructions are already back on screen 2 after the key's single step.
		assertEquals(2, m.get("menu.screen"));
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		Midlet m = open(6);
		assertFalse(Midlet.isRunning());
		// The menu is left on screen 16 after the MIDlet ends.
		assertTrue(m.get("menu.screen").equals(16));
	}
}
