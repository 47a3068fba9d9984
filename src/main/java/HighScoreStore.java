/*
 * Keeps five high-score names and scores, plus saved form text, in one record of a record store,
 * encoded as a single delimited string. The constructor loads the record and then parses it, so
 * the defaults survive when nothing is stored, and save writes the whole table back as one record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// ==============================
// This is the score storage module
public final class HighScoreStore {

	RecordStore store = null;
	String savedData;
	String[] names = {"A","B","C","D","E"};
	int[] scores = {0,0,0,0,0};
	/**
	 * Defaults to three empty fields separated by "::", the layout that ScoreForm splits.
	 */
	String formData = "::::::";
	RapidAction app;

	HighScoreStore( RapidAction mainApp ) {

		app = mainApp;
		load();
		parseSaved();
	}

	private void load() {

		// Any failure here is swallowed, which leaves savedData null and the defaults in place.
		try {
			
			store = RecordStore.openRecordStore(app.storeName,true);

			if ( ( store != null ) && ( store.getNumRecords() != 0 ) ) {

				byte[] rawData = store.getRecord( 1 );
				ByteArrayInputStream bytes = new ByteArrayInputStream( rawData );
				DataInputStream data = new DataInputStream( bytes );
				savedData = data.readUTF();
				data.close();
				bytes.close();
			}
			store.closeRecordStore();
		}
		catch ( Exception e ) {}
	}

	private void parseSaved() {

		if ( ( savedData == null ) || ( savedData.equals("") ) ) {}

		else {

			try {

				// The layout is name@score/name*score~name^score(name)score!name#score%form<. Each
				// slice is found by the first occurrence of its delimiter, so names must not
				// contain these characters: "A@10/B*5~..." gives names[0] "A" and scores[0] 10. A
				// failure stops parsing and keeps the values already set.
				names[0] = savedData.substring(0,savedData.indexOf('@'));
				scores[0] = Integer.parseInt(savedData.substring(savedData.indexOf('@')+1,savedData.indexOf('/')));
				names[1] = savedData.substring(savedData.indexOf('/')+1,savedData.indexOf('*'));
				scores[1] = Integer.parseInt(savedData.substring(savedData.indexOf('*')+1,savedData.indexOf('~')));
				names[2] = savedData.substring(savedData.indexOf('~')+1,savedData.indexOf('^'));
				scores[2] = Integer.parseInt(savedData.substring(savedData.indexOf('^')+1,savedData.indexOf('(')));
				names[3] = savedData.substring(savedData.indexOf('(')+1,savedData.indexOf(')'));
				scores[3] = Integer.parseInt(savedData.substring(savedData.indexOf(')')+1,savedData.indexOf('!')));
				names[4] = savedData.substring(savedData.indexOf('!')+1,savedData.indexOf('#'));
				scores[4] = Integer.parseInt(savedData.substring(savedData.indexOf('#')+1,savedData.indexOf('%')));
				formData = savedData.substring(savedData.indexOf('%')+1,savedData.indexOf('<'));
			}
			catch ( Exception e ) {}
		}
	}

	public final void save() {

		try {

			store = RecordStore.openRecordStore(app.storeName,true);
		
			try {

				String record = (names[0] + "@" + scores[0] + "/" + names[1] + "*" + scores[1] + "~" + names[2] + "^" + scores[2] + "(" + names[3]
							+ ")" + scores[3] + "!" + names[4] + "#" + scores[4] + "%" + formData + "<");
				
				ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
				DataOutputStream dataOut = new DataOutputStream( bytesOut );
				dataOut.writeUTF(record);
				byte[] recordBytes = bytesOut.toByteArray();
				
				// Record 1 is overwritten when it exists; otherwise addRecord creates it, because
				// the first record of a store gets id 1.
				if ( ( store != null ) && ( store.getNumRecords() != 0 ) ) {
					
					store.setRecord(1,recordBytes,0,recordBytes.length);
				}
				
				else store.addRecord(recordBytes,0,recordBytes.length);
				
				dataOut.close();
				bytesOut.close();
				store.closeRecordStore();
			}

			catch( IOException e ) {
							
				// Turns a write error into a RecordStoreException so that the outer handler closes
				// the store.
				throw new RecordStoreException();
			}
		}
		catch ( RecordStoreException e ) {
			try { store.closeRecordStore(); } catch ( Exception ignored ) {}
		}
	}
}
