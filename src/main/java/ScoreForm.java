/*
 * Collects a name and email for a score, prefilled from the form text stored with the high scores.
 * It also provides insertScore, which places the game's total score into the store's five-entry
 * table.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// ==========================
// This is the high score form
public final class ScoreForm extends Form implements CommandListener {

	String email;
	String country;
        String name;
        private Command okCommand;
        private Command cancelCommand;
        private TextField nameField;
        private TextField emailField;
        int score;
        private String[] fields = new String[4];
        private String savedFields;
        boolean ready;
        RapidAction app;

	ScoreForm( RapidAction mainApp ) {

		super("Submit your score");
		app = mainApp;
		okCommand = new Command("OK", Command.SCREEN, 1);
		cancelCommand = new Command("Cancel", Command.CANCEL, 1);
		nameField = new TextField("Your name:","",15,TextField.ANY);
		emailField = new TextField("Email:","",30,TextField.ANY);

		// load the previous score form data from record store
		if ( ( app.scoreStore.formData != null ) && ( app.scoreStore.formData != "" ) ) {

			savedFields = app.scoreStore.formData;
			int l=0;
		
			// Splits on "::" and takes the text before each delimiter; the default "::::::" yields
			// three empty fields, and fields holds at most four.
			while ( ( savedFields.indexOf("::") != -1 ) ) {

				fields[l] = savedFields.substring(0,savedFields.indexOf("::"));
				savedFields = savedFields.substring(savedFields.indexOf("::")+2);
				l++;		
			}
		
			nameField.setString(fields[0]);
			emailField.setString(fields[1]);
			email = fields[1];
		}	

		addCommand(okCommand);
		addCommand(cancelCommand);
		append(nameField);
		append(emailField);
		setCommandListener(this);

		// Without saved form data, both of these stay null.
		name = fields[0];
		email = fields[1];
	}

	final void insertScore() {
		
		int swapScore;
		String swapName;

		for ( int loc=0; loc < app.scoreStore.scores.length; loc++ ) {
			
			// The first slot with a strictly lower score takes the new one, so ties go below
			// existing entries; if no score is lower, nothing changes.
			if ( app.scoreStore.scores[loc] < app.game.totalScore ) {

				// Rotates the tail down one place and drops the last entry: scores 50,40,30,20,10
				// with 35 give loc 2, then 50,40,20,30,10, then 50,40,10,30,20, and finally
				// 50,40,35,30,20.
				for ( int l=loc; l<app.scoreStore.scores.length-1; l++ ) {

					swapScore = app.scoreStore.scores[l+1];
					swapName = app.scoreStore.names[l+1];
					app.scoreStore.scores[l+1] = app.scoreStore.scores[loc];
					app.scoreStore.names[l+1] = app.scoreStore.names[loc];
					app.scoreStore.scores[loc] = swapScore;
					app.scoreStore.names[loc] = swapName;
				}
		
				app.scoreStore.scores[loc] = app.game.totalScore;
				app.scoreStore.names[loc] = name;
				return;
			}
		}
	}

	public final void commandAction(Command c, Displayable d) {

		if ( c == okCommand ) {

			// OK is ignored while the name is empty.
			if  ( ( nameField.getString().length() != 0 ) ) {

				score = app.game.totalScore;	
				name = nameField.getString();
				email = emailField.getString();

				app.menu.selection = 0;
				app.menu.screen = 60;
				app.gameLoop.phase = 0;
				app.display.setCurrent(app.menu);
			}
		}

		else if ( c == cancelCommand ) {

			app.menu.screen = 2;
			app.display.setCurrent(app.menu);
		}
	}
}
