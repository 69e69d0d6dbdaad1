/*
 * Walks the main menu and its screens in the headless emulator after answering the sound prompt
 * Yes, checking states, text lines and drawn pixels. Tests run in name order, and each starts on
 * the menu row the previous one left. f ends the MIDlet, so it must stay last.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import core.GameConfig;

/** Splash, the sound prompt answered Yes, the title, the main menu and its screens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	private static GameConfig config;

	@BeforeClass
	public static void start() throws Exception {
		// 42 is config.yesA, which turns sound on.
		Phone.toMenu(42);
		config = Phone.canvas.config;
	}

	private static int highlightedRow() {
		Image frame = Phone.menuFrame();
		for (int row = 0; row < 7; row++) {
			// Samples x 2 at each row's y, 10 + 15 * row, for the highlight colour; returns -1
			// when no row matches.
			if (Phone.pixel(frame, 2, 10 + row * 15) == 0x990000) {
				return row;
			}
		}
		return -1;
	}

	@Test
	public void a_yesAtThePromptPlaysTheMenuMusic() throws Exception {
		// Yes sets mode 1, and the looping menu music is playing.
		assertEquals(1, config.mode);
		assertEquals("Sound on", config.menuItems[2]);
		assertEquals(Player.STARTED, SoundTest.player(0).getState());
	}

	@Test
	public void b_menuHighlightMovesAndWraps() throws Exception {
		assertEquals(7, config.menuItems.length);
		// More than 20 white pixels where the first item is drawn show that it was drawn.
		assertTrue(Phone.white(Phone.menuFrame(), 20, 10, 30, 10) > 20); // "Start" is drawn
		assertEquals(0, highlightedRow());
		// Up from the first row wraps to the seventh, and down wraps back; each down or up code
		// moves one row.
		Phone.press(config.upA);
		assertEquals(6, highlightedRow());
		Phone.press(config.downA);
		assertEquals(0, highlightedRow());
		Phone.press(config.downB, config.downB);
		assertEquals(2, highlightedRow());
		Phone.press(config.upB, config.upB);
		assertEquals(0, highlightedRow());
	}

	@Test
	public void c_instructionsTurnPagesAndReturn() throws Exception {
		// Row 1 is Instructions, menu state 2.
		Phone.press(config.downA, config.selectA);
		assertEquals(2, Phone.canvas.menu.state);
		assertEquals("Guide Spaceman Sumo", Phone.canvas.lines[0]);
		Image first = Phone.menuFrame();
		assertTrue(Phone.white(first, 10, 10, 100, 10) > 50);
		// Page 1 shows only the down arrow. Page 2 shows the up arrow, and pressing down there
		// stays on page 2, the last page.
		assertTrue(Phone.white(first, 83, 212, 10, 6) > 0);   // down arrow
		assertEquals(0, Phone.white(first, 83, 206, 10, 6));  // no up arrow
		Phone.press(config.downA);
		assertEquals(2, Phone.canvas.page);
		Image second = Phone.menuFrame();
		assertTrue(Phone.white(second, 83, 206, 10, 6) > 0);
		Phone.press(config.downA);
		assertEquals(2, Phone.canvas.page);
		// Select returns to the main menu.
		Phone.press(config.upA, config.selectA);
		assertEquals(0, Phone.canvas.menu.state);
	}

	@Test
	public void d_moreGamesAndBack() throws Exception {
		// Two ups from Start wrap to row 5, More Games.
		Phone.press(config.upA, config.upA, config.selectA);
		assertEquals(5, Phone.canvas.menu.state);
		assertEquals("for? Get Hooked!", Phone.canvas.lines[10]);
		// selectB leaves the screen too.
		Phone.press(config.selectB);
		assertEquals(0, Phone.canvas.menu.state);
	}

	@Test
	public void e_startShowsTheStoryThenPlays() throws Exception {
		// Start first shows the story, menu state 1; selecting again starts the round, canvas
		// state 3.
		Phone.press(config.selectA);
		assertEquals(1, Phone.canvas.menu.state);
		assertEquals("Is there life on", Phone.canvas.lines[0]);
		assertTrue(Phone.white(Phone.menuFrame(), 10, 10, 100, 10) > 50);
		Phone.press(config.selectA);
		Phone.waitFor(() -> Phone.canvas.state == 3);
	}

	@Test
	public void f_exitEndsTheMidlet() throws Exception {
		// Forces the main menu back from the round; up from row 0 then wraps to Exit.
		Phone.canvas.menu.setState(0);
		Phone.press(config.upA, config.selectA);
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
