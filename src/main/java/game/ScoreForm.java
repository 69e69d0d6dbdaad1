/*
 * Collects the player's name and email after a round and either records the score locally or
 * submits it online. setScore picks the mode and score. OK checks that both fields are filled and
 * copies them into the MIDlet. Offline, the score is saved at once; online, it is sent on a new
 * thread that then also saves it locally. Both paths return to the canvas menu. The top five
 * scores live in one record-store record as a single string, read into scoreString by loadScores
 * and rewritten whole by saveScores.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import core.GameConfig;

public final class ScoreForm extends Form implements CommandListener {
	GameMIDlet midlet;
	
	private boolean submitOnline;
	private int score;
	private HttpConnection httpConnection;	
	/**
	 * Shared by loadScores and saveScores; closeStore closes it and resets it to null after each
	 * use.
	 */
	private static RecordStore rstore = null;	
	static String scoreString;
    
	TextField nameField, emailField;
	private Command cancelCommand;
	private Command okCommand;
	
    public ScoreForm(GameMIDlet midlet) {
        super("Submit Your Score");
        this.midlet = midlet;
			
		okCommand = new Command("OK", Command.SCREEN, 1);
		cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        
		nameField = new TextField("Your name:", "", 15, TextField.ANY);
		emailField = new TextField("Email:", "", 30, TextField.ANY);
		nameField.setString(midlet.playerName);
		emailField.setString(midlet.email);
		
        this.addCommand(okCommand);
        this.addCommand(cancelCommand);        
		this.append(nameField);
		this.append(emailField);		
		this.setCommandListener(this);
    }
	
	/**
	 * Must be called before OK is pressed: submitOnline chooses between saving locally and
	 * sending, and score is the value saved or sent.
	 */
	final void setScore(boolean submitOnline, int score) {
		this.submitOnline = submitOnline;
		this.score = score;
	}
    
	public final void commandAction(Command command, Displayable displayable) {
		if (command == okCommand){
		
			// An empty name or email shows a 3-second error alert and returns before any score is
			// saved or the menu is restored.
			if (nameField.getString().length() == 0 || emailField.getString().length() == 0){
				Alert alert = new Alert("ERROR");
				alert.setString("Name and email can not be null");
				alert.setType(AlertType.ERROR);
				alert.setTimeout(3000);
				midlet.display.setCurrent(alert);
				return;
			} else {
				midlet.playerName = nameField.getString();
				midlet.email = emailField.getString();
				
				// Offline, the score is ranked and stored now and the pending score is cleared.
				// Online, the details are echoed into the form and the request runs on a new
				// thread, so this callback returns without waiting for the network.
				if (submitOnline == false){
					saveScores();
					
					midlet.canvas.pendingScore = 0;
				} else {
					midlet.playerName = nameField.getString();
					midlet.email = emailField.getString();	
					
					this.append("Name:" + midlet.playerName + "\nEmail: " + midlet.email
						+"\nContrystr: " + midlet.country+ "\nScore: " + this.score+"\n");
					new Thread() {
						public void run() {
							submitScore();
						}
					}.start();
				}
			}

			// Both paths go straight back to the menu at state 0, so an online submission finishes
			// in the background.
			midlet.canvas.menu.setState(0);
        	midlet.canvas.state = 1;
			midlet.display.setCurrent(midlet.canvas);
		} else if (command == cancelCommand){
			// Cancel discards the pending score without saving anything.
			midlet.canvas.menu.setState(0);
			midlet.canvas.state = 1;
			midlet.canvas.pendingScore = 0;
			midlet.display.setCurrent(midlet.canvas);
		}
	}

    /**
     * Inserts score into the MIDlet's five-slot table, highest first, by carrying it down: at each
     * slot, a lower stored score is swapped out and carried on with its name. With 50,40,30,20,10
     * and a new 35, slots 2 to 4 become 35,30,20 and 10 drops off. An equal score does not
     * displace an existing one, so it ranks below it.
     */
    public final void saveScores() {		
	
        String name = midlet.playerName;
        int newScore = score;
        for (int i = 0; i < 5; i++) {
            if (midlet.scores[i] < newScore) {
                int lowerScore = midlet.scores[i];
                midlet.scores[i] = newScore;
                newScore = lowerScore;
                String lowerName = midlet.names[i];
                midlet.names[i] = name;
                name = lowerName;
            }
        }

        // All five names and scores plus the player's name, email and country are joined with a
        // different separator after each field. This one string is written with writeUTF into
        // record 1.
        scoreString = midlet.names[0] + "@" + midlet.scores[0] + "/" + midlet.names[1] + "*" + midlet.scores[1] + "~" + midlet.names[2] + "^" + midlet.scores[2] + "(" + midlet.names[3] + ")" + midlet.scores[3] + "!" + midlet.names[4] + "#" + midlet.scores[4] + "%" + midlet.playerName + "&" + midlet.email + "$" + midlet.country + "+";

		System.out.println(scoreString);
		try {			
			byte[] bytearray;
			try {				 
				ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
				DataOutputStream dataoutputstream;
				dataoutputstream = new DataOutputStream(bytearrayoutputstream);
				dataoutputstream.writeUTF(scoreString);
				bytearray = bytearrayoutputstream.toByteArray();
				dataoutputstream.close();
			} catch (IOException ioexception) {
				// A write failure becomes RecordStoreException so one handler covers it; on any
				// failure the record is left unchanged and the store is still closed.
				throw new RecordStoreException();
			}
			
			rstore = RecordStore.openRecordStore("riotcontrol", true);
			rstore.setRecord(1, bytearray, 0, bytearray.length);
		} catch (RecordStoreException _ex) {
			System.out.println("xxxxxxxxx");
		}
		closeStore();
	}

    /**
     * Runs on its own thread. getResponseCode sends the request. On success the form is emptied
     * and OK is removed; on failure the form shows only a failure line. The connection is closed
     * either way, and the score is then saved locally in both cases.
     */
    private void submitScore() {
        this.append("Please wait while retrieving online scores...");
		
        try {
            // Spaces in the name become underscores before encoding; score and series are sent as
            // plain numbers.
            this.httpConnection = (HttpConnection) Connector.open("http://scores.example/backend/scoresubmission.asp?game=" + GameConfig.gameId + "&name=" + encode(midlet.playerName.replace(' ', '_')) + "&score=" + score + "&series=" + GameConfig.series + "&email=" + encode(midlet.email) + "&country=" + encode(midlet.country));
            httpConnection.getResponseCode();
			
			while (this.size()>0)
                this.delete(this.size() - 1);		
            this.removeCommand(okCommand);
        } 
		catch (Exception exception) {
            exception.printStackTrace();
			
			while (this.size() >= 1)
                this.delete(this.size() - 1);		
            this.append("Connection Failed\n");
        } finally {
            try {
                if (httpConnection != null)
                    httpConnection.close();
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }

        this.saveScores();
    }

    /** the text as a query value: its UTF-8 bytes, all but letters, digits and -_.* percent-encoded */
    static String encode(String text) throws UnsupportedEncodingException {
        StringBuffer encoded = new StringBuffer();
        byte[] bytes = text.getBytes("UTF-8");
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps the signed byte to 0..255. Since 0x100 | c always gives three
            // hex digits, substring(1) keeps two with a leading zero: 0x0A gives "10a" and then
            // "0A", and é (UTF-8 C3 A9) becomes %C3%A9.
            int c = bytes[i] & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.*".indexOf(c) >= 0)
                encoded.append((char) c);
            else
                encoded.append('%').append(Integer.toHexString(0x100 | c).substring(1).toUpperCase());
        }
        return encoded.toString();
    }

    /**
     * Fills scoreString from record 1. When the store is empty, it first adds a default string of
     * five placeholder names at score 0; as the store's first record, this gets id 1, which
     * saveScores later overwrites. An empty stored string is replaced by the same default, and
     * failures are printed or ignored.
     */
    static void loadScores() {
		try {
			rstore = RecordStore.openRecordStore("riotcontrol", true);

			if (rstore.getNumRecords() == 0) {
				ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
				DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
				try {
					byte[] bytePut;
					try {
						scoreString = "A@0/B*0~C^0(D)0!E#0%&$+";
						dataoutputstream.writeUTF(scoreString);
						bytePut = bytearrayoutputstream.toByteArray();
						dataoutputstream.close();
					} catch (IOException ioexception) {
						System.out.println(ioexception);
						throw new RecordStoreException();
					}
					rstore.addRecord(bytePut, 0, bytePut.length);
				} catch (RecordStoreException recordstore) {
					closeStore();
					System.out.println(recordstore);
				}
			} else {
				byte[] byteGet;				
				if ((byteGet = rstore.getRecord(1)) != null) {
					try {						
						DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(byteGet));
						scoreString = datainputstream.readUTF();
						datainputstream.close();
			
						if (scoreString.equals("")) {
							scoreString = "A@0/B*0~C^0(D)0!E#0%&$+";
						}
					} catch (IOException ioexception) {
					}
				}
			}
		} catch (RecordStoreException recordstore) {
			System.out.println(recordstore);	
		}
		
		closeStore();
	}

	/**
	 * Does nothing when no store is open; close errors are ignored and the reference is cleared
	 * either way.
	 */
	private static void closeStore() {
		if (rstore != null) {
			try {
				rstore.closeRecordStore();
			} catch (RecordStoreException _ex) {
			}
			rstore = null;
		}
	}
}
