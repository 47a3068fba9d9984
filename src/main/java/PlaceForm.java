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

			String getPlace=placeField.getString();
			while(getPlace.startsWith(" ")){
					getPlace=getPlace.substring(1);
			}
			while(getPlace.endsWith(" ")){
				getPlace=getPlace.substring(0,getPlace.length()-1);
			}
			
			String regPlace = GameCanvas.urlEncode(getPlace);

			if ( regPlace.length() != 0 ) {
								
				app.menu.loader = new MapLoader(app,1,regPlace);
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
