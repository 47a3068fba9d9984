/*
 * Shows a single place text field. OK trims the entry, encodes it and starts a map load from the
 * menu canvas, and Cancel returns to the menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// ================================
// This is the place selection form
public final class PlaceForm extends Form implements CommandListener {

	private Command okCommand;
	private Command cancelCommand;
        private TextField placeField;
	RapidAction app;

	PlaceForm( RapidAction mainApp ) {
		
		super("");
		app = mainApp;
		okCommand = new Command("OK", Command.SCREEN, 1);
		cancelCommand = new Command("Cancel", Command.CANCEL, 1);
		placeField = new TextField("Place:","",30,TextField.ANY);
		addCommand(okCommand);
		addCommand(cancelCommand);
		append(placeField);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {

		if ( c == okCommand ) {

			String place=placeField.getString();
			// Only spaces are trimmed, and only from the two ends.
			while(place.startsWith(" ")){
					place=place.substring(1);
			}
			while(place.endsWith(" ")){
				place=place.substring(0,place.length()-1);
			}
			
			String encodedPlace = GameCanvas.urlEncode(place);

			// An entry that is empty after trimming does nothing and leaves the form shown.
			if ( encodedPlace.length() != 0 ) {
								
				// The loader is started before the menu is shown, and loadingTick is reset to zero
				// alongside it.
				app.menu.loader = new MapLoader(app,1,encodedPlace);
				app.menu.loader.start();
				app.menu.loadingTick = 0;
				app.menu.screen = 62;
				app.display.setCurrent(app.menu);
			}
		}

		else if ( c == cancelCommand ) {

			app.menu.screen = 30;
			app.display.setCurrent(app.menu);
		}
	}
}
