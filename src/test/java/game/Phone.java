package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The real MIDlet in MicroEmulator's headless phone, driven by key presses as a user's would be. */
final class Phone {
	static GameMIDlet midlet;
	static GameCanvas canvas;

	/** starts the game (once a JVM) and waits for the sound prompt */
	static void start() throws Exception {
		// Once a JVM: the test classes share the one MIDlet through these fields.
		if (midlet == null) {
			Headless.main(new String[] {"--usesystemclassloader", "game.GameMIDlet"});
			waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet && ((GameMIDlet) MIDletBridge.getCurrentMIDlet()).canvas != null);
			midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
			canvas = midlet.canvas;
			// -2 is the sound prompt.
			waitFor(() -> canvas.state == -2);
		}
	}

	/** the sound prompt answered, the title, then the main menu */
	static void toMenu(int answer) throws Exception {
		start();
		press(answer);
		waitFor(() -> canvas.state == 0);
		press(canvas.config.selectA);
		waitFor(() -> canvas.state == 1 && canvas.menu.state == 0);
	}

	static void press(int key) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		display.keyPressed(key);
		// The pauses let the canvas see a press and a release as separate events.
		Thread.sleep(30);
		display.keyReleased(key);
		Thread.sleep(30);
	}

	static void press(int... keys) throws Exception {
		for (int key : keys) {
			press(key);
		}
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(Condition condition) throws Exception {
		// Any wait over 20 seconds fails the test.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** the menu screen as drawn now */
	static Image menuFrame() {
		Image frame = Image.createImage(176, 220);
		Graphics g = frame.getGraphics();
		canvas.menu.render(g);
		return frame;
	}

	/** holds a key down for the given number of game ticks */
	static void hold(int key, int ticks) throws Exception {
		// The timer drops one a tick, so it serves as the tick clock; a round must be running with
		// more ticks left than asked for.
		int until = canvas.gameState.timer - ticks;
		DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		display.keyPressed(key);
		waitFor(() -> canvas.gameState.timer <= until);
		display.keyReleased(key);
		Thread.sleep(30);
	}

	/** a new round, ready for keys */
	static void newRound() throws Exception {
		canvas.menu.setState(0);
		press(canvas.config.selectA);
		waitFor(() -> canvas.menu.state == 1);
		press(canvas.config.selectA);
		// Stage 2 comes after READY ticks; keys act only then.
		waitFor(() -> canvas.state == 3 && canvas.gameState.stage == 2);
	}

	/** white pixels in a part of an image */
	static int white(Image image, int x, int y, int width, int height) {
		int[] rgb = new int[width * height];
		image.getRGB(rgb, 0, width, x, y, width, height);
		int count = 0;
		for (int i = 0; i < rgb.length; i++) {
			// Alpha is masked off; only pure white counts.
			count += (rgb[i] & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
		}
		return count;
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
}
