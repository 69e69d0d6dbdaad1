/*
 * Holds the game's shared settings and resources: screen size, key codes, menu labels and text
 * layout, the level numbers read from a resource, and five MIDI players. The screen size, text
 * images and instance are static, so other classes reach them without a reference; instance is the
 * most recently constructed object. loadSounds must run before startMusic, stopSounds or
 * toggleSound. reset closes the players and drops them, so loadSounds must run again after it.
 * setMenu builds the label array that toggleSound then edits in place.
 */
package core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import game.WrappedText;

/**
 * The game's settings: screen, keys, menus, the level, images and sounds.
 */
public final class GameConfig {
	/**
	 * These are defaults until the MIDlet reads the canvas size at start.
	 */
	public static int screenWidth = 176;
	public static int screenHeight = 220;
	public static WrappedText wrappedText;
	/** glyph strips handed to FontRenderer */
	public static Image textImage, hudTextImage;
	public static final String gameId = "sumo";
	public static final String series = "1";
	public static GameConfig instance;

	// keys: the number keys the screens name, the arrows, fire and soft keys as the alternates
	public final int selectA = 53, selectB = -5;
	public final int upA = 50, upB = -1;
	public final int downA = 56, downB = -2;
	public final int leftA = 52, leftB = -3;
	public final int rightA = 54, rightB = -4;
	public final int yesA = 42, yesB = -6;
	public final int noA = 35, noB = -7;
	/** in flight: 4 brakes, 6 boosts */
	public final int brakeKey = 52, boostKey = 54;

	public String[] menuItems;
	public int textX, textY, textSpacing;
	/** 1 sound on, 2 sound off, as answered at the sound prompt */
	public int mode;
	/** the level: four numbers an outcrop (gap, height, kind, item) */
	public int[] level;
	/**
	 * One volume control per sound, in the order snd0 to snd4; a slot is null where that sound
	 * failed to load.
	 */
	public VolumeControl firstVolume, secondVolume, thirdVolume, fourthVolume, fifthVolume;
	private Player[] players;

	public GameConfig() {
		instance = this;
	}

	public static Image loadImage(String name) {
		try {
			return Image.createImage(name + ".png");
		} catch (IOException e) {
			throw new RuntimeException("no image " + name);
		}
	}

	public void setMenu(int state) {
		if (state == 0) {
			// The third label shows whether the looping menu music is playing now; a missing
			// player counts as off.
			boolean soundOn = players != null && players[0] != null && players[0].getState() == Player.STARTED;
			menuItems = new String[] {"Start", "Instructions", soundOn ? "Sound on" : "Sound off",
					"Top Score", "Global Scorecard", "More Games", "Exit"};
		} else {
			// Any other state gives the four-item pause menu.
			menuItems = new String[] {"Resume", "Restart", "Main Menu", "Exit"};
		}
	}

	public void placeMenu(int x, int y, int spacing) {
		layoutText(x, y, spacing);
	}

	public void layoutText(int x, int y, int spacing) {
		textX = x;
		textY = y;
		textSpacing = spacing;
	}

	public void reset() {
		if (players != null) {
			for (int i = 0; i < players.length; i++) {
				if (players[i] != null) {
					players[i].close();
				}
			}
		}
		players = null;
		// mode 0 is neither of the prompt's two answers.
		mode = 0;
	}

	public void loadLevel() {
		Vector values = new Vector();
		try {
			InputStream in = getClass().getResourceAsStream("/level.txt");
			int c, value = 0;
			boolean number = false, comment = false;
			while ((c = in.read()) != -1) {
				// A '#' starts a comment that lasts to the end of the line, and digits inside it
				// are skipped.
				comment = c == '#' || (comment && c != '\n');
				// Only digits are read, so any other character, a minus sign included, ends a
				// number: '30 60 1 3 # 9' gives 30, 60, 1, 3.
				if (!comment && c >= '0' && c <= '9') {
					value = value * 10 + c - '0';
					number = true;
				} else if (number) {
					values.addElement(new Integer(value));
					value = 0;
					number = false;
				}
			}
			// Keeps a number that runs to the end of the file.
			if (number) {
				values.addElement(new Integer(value));
			}
			in.close();
		} catch (IOException e) {
			// On a read error, the level keeps the numbers read so far.
			e.printStackTrace();
		}
		level = new int[values.size()];
		for (int i = 0; i < level.length; i++) {
			level[i] = ((Integer) values.elementAt(i)).intValue();
		}
	}

	public void loadSounds() {
		players = new Player[5];
		VolumeControl[] volumes = new VolumeControl[players.length];
		for (int i = 0; i < players.length; i++) {
			try {
				// Each failure is printed and leaves that slot null, so the other sounds still
				// load.
				players[i] = Manager.createPlayer(getClass().getResourceAsStream("/snd" + i + ".mid"), "audio/midi");
				players[i].realize();
				volumes[i] = (VolumeControl) players[i].getControl("VolumeControl");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (players[0] != null) {
			// A loop count of -1 repeats the menu music without end.
			players[0].setLoopCount(-1);
		}
		firstVolume = volumes[0];
		secondVolume = volumes[1];
		thirdVolume = volumes[2];
		fourthVolume = volumes[3];
		fifthVolume = volumes[4];
	}

	/** starts the menu music */
	public void startMusic() {
		try {
			players[0].start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopSounds() {
		for (int i = 0; i < players.length; i++) {
			try {
				// A null slot's NullPointerException is caught and printed like any other failure.
				players[i].stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void toggleSound() {
		// The direction of the switch is read from the label, so setMenu(0) must have run first;
		// the mode set matches the prompt's answers.
		if (menuItems[2].equals("Sound on")) {
			stopSounds();
			mode = 2;
			menuItems[2] = "Sound off";
		} else {
			startMusic();
			mode = 1;
			menuItems[2] = "Sound on";
		}
	}
}
