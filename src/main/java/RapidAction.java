import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// ============================================================================
// This is the top-level container for the whole MIDlet application.
public class RapidAction extends MIDlet {

	Display display;

	// These are the top level objects that
	// get created once and then shown as needed
	Timer timer;
	ActionTask gameLoop;
	GameCanvas menu;
	InvasionCanvas game;
	HighScoreStore scoreStore;
	ScoreForm scoreForm;
	PlaceForm placeForm;

	String storeName = "RapidAction";
	String screenSize = "N320_240";
	BitmapFont font;
	/**
	 * One two-colour palette per font frame. Each row must match the font PNG's palette size, or
	 * that frame keeps the unpatched colours.
	 */
	private static final int[][] fontPalette = {
		{0x000000, 0x000000},
		{0x000000, 0x66FF00},
		{0x000000, 0xFFFFFF}
	};

	int screenHeight = 240;
	int halfScreenHeight = 120;
	int screenWidth = 320;
	int halfScreenWidth = 160;
	
	/**
	 * The MIDlet constructor.
	 */
	public RapidAction() {
		// HighScoreStore must exist before ScoreForm, whose constructor reads scoreStore.formData.
		display = Display.getDisplay(this);
		timer = new Timer();
		gameLoop = new ActionTask(this);
		menu = new GameCanvas(this);
		menu.setFullScreenMode(true);
		game = new InvasionCanvas(this);
		game.setFullScreenMode(true); 
		scoreStore = new HighScoreStore(this);
		scoreForm = new ScoreForm(this);
		placeForm = new PlaceForm(this);
		// On a failed load, font stays null.
		try {
				font = BitmapFont.load("/text/bb_font.fnt",fontPalette);	
		}
		catch ( Exception e ) {}
	}

	public void startApp() {
		if (display.getCurrent() != null) return; // resumed: the loop runs on, on the screen it left
		// A java.util.Timer task may be scheduled only once, so the early return above is
		// required. The tick is 60 ms.
		timer.schedule(gameLoop, 0, 60);
		display.setCurrent(menu);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}
}
