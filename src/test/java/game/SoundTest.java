/*
 * Drives the game's sound menu by pressing keys through Phone and reading back state from the
 * shared GameConfig and canvas. The methods run in name order and share one menu session opened
 * once in start(), so each test begins where the last one left off: sound off after the prompt,
 * then toggled, then the volume changed, then the menu left. Player states come from GameConfig's
 * private players array, read by reflection. The volume bar is measured by counting green pixels
 * in the drawn menu frame.
 */
package game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import core.GameConfig;

/** The sound prompt answered No, the Sound item, the volume keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest {
	private static GameConfig config;

	/**
	 * Reads the array from the current canvas config on every call rather than caching it, and
	 * throws if i is past its end.
	 */
	static Player player(int i) throws Exception {
		Field players = GameConfig.class.getDeclaredField("players");
		players.setAccessible(true);
		return ((Player[]) players.get(Phone.canvas.config))[i];
	}

	@BeforeClass
	public static void start() throws Exception {
		Phone.toMenu(35);
		config = Phone.canvas.config;
	}

	@Test
	public void a_noAtThePromptIsSilent() throws Exception {
		assertEquals(2, config.mode);
		assertEquals("Sound off", config.menuItems[2]);
		// REALIZED means none of the five players has been prefetched or started while sound is
		// off.
		for (int i = 0; i < 5; i++) {
			assertEquals(Player.REALIZED, player(i).getState());
		}
	}

	@Test
	public void b_soundItemToggles() throws Exception {
		// Two downs reach menu item 2, the one whose label is checked.
		Phone.press(config.downA, config.downA, config.selectA);
		assertEquals("Sound on", config.menuItems[2]);
		assertEquals(Player.STARTED, player(0).getState());
		Phone.press(config.selectA);
		assertEquals("Sound off", config.menuItems[2]);
		// Stopping a started player returns it to PREFETCHED rather than REALIZED.
		assertEquals(Player.PREFETCHED, player(0).getState());
		// Leaves sound on for the next test.
		Phone.press(config.selectA);
		assertEquals(Player.STARTED, player(0).getState());
	}

	/** the volume bar's width, as drawn */
	private static int bar() {
		javax.microedition.lcdui.Image frame = Phone.menuFrame();
		int width = 0;
		// Scans x from 79 to 109 on row 40 and counts only the exact bar colour.
		for (int x = 79; x < 110; x++) {
			width += Phone.pixel(frame, x, 40) == 0x33CC33 ? 1 : 0;
		}
		return width;
	}

	@Test
	public void c_volumeKeysSetTheLevelAndStopAtTheEnds() throws Exception {
		assertEquals(5, Phone.canvas.volume);
		// Each volume step is 5 pixels of bar, so level 5 draws 25 and level 4 draws 20.
		assertEquals(25, bar());
		Phone.press(config.leftA);
		assertEquals(4, Phone.canvas.volume);
		assertEquals(20, bar());
		// From 4, four presses reach 0 and the fifth checks that 0 is a floor.
		for (int i = 0; i < 5; i++) {
			Phone.press(config.leftB);
		}
		assertEquals(0, Phone.canvas.volume);
		assertEquals(0, bar());
		// Five presses reach 5 and the sixth checks that 5 is a cap.
		for (int i = 0; i < 6; i++) {
			Phone.press(config.rightA);
		}
		assertEquals(5, Phone.canvas.volume);
		Phone.press(config.selectA);  // sound off: no bar
		assertEquals(0, bar());
		// Turns sound back on so the last test can see it stop.
		Phone.press(config.selectA);
	}

	@Test
	public void d_startStopsTheSounds() throws Exception {
		// Two ups return to the first item, which the test name calls start.
		Phone.press(config.upA, config.upA, config.selectA);
		assertEquals(1, Phone.canvas.menu.state);
		assertEquals(Player.PREFETCHED, player(0).getState());
	}
}
