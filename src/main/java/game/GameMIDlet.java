/*
 * Entry point of the MIDlet. On first start it loads the fonts and glyph image, splits the saved
 * score string into names, scores and the player's details, and then shows a full-screen canvas.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import app.font.ImageFont;
import core.GameConfig;

/**
 * Spaceman Sumo: the MIDlet the phone starts.
 */
public final class GameMIDlet extends MIDlet {
	/** the font's two colours (see-through ground, glyph): 1 plain, 2 selected */
	private static final int[][] PALETTES = {{0x000000, 0xFFFFFF}, {0x000000, 0xFFFFFF}, {0x000000, 0xFFCC00}};
	/** what ScoreForm.saveScores puts after the names, scores, player name, email and country */
	private static final String SEPARATORS = "@/*~^()!#%&$+";

	Display display;
	GameCanvas canvas;
	ImageFont textRenderer, softKeys, menuFont, listFont;
	String playerName, email, country;
	int[] scores = new int[5];
	String[] names = new String[5];

	protected void startApp() {
		// A resume after pauseApp keeps the existing canvas and its state.
		if (canvas != null) {
			return;
		}
		display = Display.getDisplay(this);
		textRenderer = ImageFont.load("/font.fnt", PALETTES);
		softKeys = ImageFont.load("/font.fnt", PALETTES);
		menuFont = ImageFont.load("/font.fnt", PALETTES);
		listFont = ImageFont.load("/font.fnt", PALETTES);
		GameConfig.textImage = GameConfig.hudTextImage = GameConfig.loadImage("/strip");

		ScoreForm.loadScores();
		String[] fields = new String[SEPARATORS.length()];
		for (int i = 0, from = 0; i < fields.length; i++) {
			// Field i runs from just after the previous separator up to separator i, so the
			// separators must appear in this order. A missing separator makes indexOf return -1,
			// and substring then throws.
			int to = ScoreForm.scoreString.indexOf(SEPARATORS.charAt(i), from);
			fields[i] = ScoreForm.scoreString.substring(from, to);
			from = to + 1;
		}
		for (int i = 0; i < 5; i++) {
			// Fields 0 to 9 alternate name and score for the five places.
			names[i] = fields[2 * i];
			scores[i] = Integer.parseInt(fields[2 * i + 1]);
		}
		playerName = fields[10];
		email = fields[11];
		country = fields[12];

		canvas = new GameCanvas(this, new GameConfig());
		canvas.setFullScreenMode(true);
		// The size is read after full-screen mode is set, so it covers the whole display.
		GameConfig.screenWidth = canvas.getWidth();
		GameConfig.screenHeight = canvas.getHeight();
		GameConfig.wrappedText = new WrappedText(GameConfig.screenWidth, 10);
		display.setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	void exitApp() {
		// notifyDestroyed tells the platform that the MIDlet has ended.
		destroyApp(true);
		notifyDestroyed();
	}
}
