/*
 * Tests the local top five, score submission and the Global Scorecard against a score server run
 * as a separate Java process. The phone's HTTP goes through http.proxyHost and http.proxyPort, so
 * changing the port makes the server unreachable or silent. Tests run in name order and share one
 * MIDlet and its saved table: d reads back what a and b stored, and e runs last.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import core.GameConfig;

/** The local top five, submitting a score, and the Global Scorecard through the score-server stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreTest {
	private static Process server;
	private static int port;
	private static GameConfig config;

	@BeforeClass
	public static void start() throws Exception {
		// Binding to port 0 and closing again yields a free port for the server.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// Runs the server source with this JVM's java launcher and sends its output to a log file.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "" + port)
				.redirectOutput(new File("target/score-server.log")).redirectErrorStream(true).start();
		// Waits until the server accepts a connection.
		Phone.waitFor(() -> {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return true;
			} catch (Exception notYet) {
				return false;
			}
		});
		// Routes the MIDlet's HTTP to the server as its proxy.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		// 35 is config.noA, so sound is off.
		Phone.toMenu(35);
		config = Phone.canvas.config;
	}

	@AfterClass
	public static void stop() {
		server.destroy();
	}

	/** a round that ends with the score given (and the lives bonus), then "Submit your score" */
	private static void results(int score) throws Exception {
		Phone.newRound();
		Phone.canvas.gameState.score = score;
		// Two ticks left with three lives, so the results show the given score plus 150.
		Phone.canvas.gameState.timer = 2;
		Phone.waitFor(() -> Phone.canvas.state == 11);
		Phone.press(config.selectA);
		assertEquals(7, Phone.canvas.menu.state);
	}

	private static void ok() throws Exception {
		Field ok = ScoreForm.class.getDeclaredField("okCommand");
		ok.setAccessible(true);
		// Presses OK by passing the form's private okCommand to the display's command handler; the
		// sleep gives the handler time to run.
		MIDletBridge.getMIDletAccess(Phone.midlet).getDisplayAccess().commandAction((Command) ok.get(Phone.canvas.scoreForm), Phone.canvas.scoreForm);
		Thread.sleep(100);
	}

	private static String[] globalScorecard() throws Exception {
		// Four downs from Start reach row 4, the Global Scorecard; yesA then fetches it (state
		// -4), and the fetched rows are read by reflection.
		Phone.press(config.downA, config.downA, config.downA, config.downA, config.selectA);
		assertEquals(4, Phone.canvas.menu.state);
		Phone.press(config.yesA);
		assertEquals(-4, Phone.canvas.state);
		Field scores = GlobalScores.class.getDeclaredField("scores");
		scores.setAccessible(true);
		return (String[]) scores.get(Phone.canvas.scoreboard);
	}

	@Test
	public void a_noKeepsTheScoreLocallyInRank() throws Exception {
		// Scores of 100, 0 and 50 end as 250, 150 and 200. Each No keeps the score locally, and
		// the table stays in descending order above the two 0 entries.
		results(100);
		Phone.press(config.noA);
		assertEquals(0, Phone.canvas.menu.state);
		results(0);
		Phone.press(config.noB);
		results(50);
		Phone.press(config.noA);
		assertArrayEquals(new int[] {250, 200, 150, 0, 0}, Phone.midlet.scores);
		assertArrayEquals(new String[] {"AAA", "AAA", "AAA", "D", "E"}, Phone.midlet.names);
	}

	@Test
	public void b_aSubmittedScoreReachesTheGlobalScorecard() throws Exception {
		results(300);
		// yesA goes to state 10, where six lefts and four downs choose the country that select
		// confirms.
		Phone.press(config.yesA);
		assertEquals(10, Phone.canvas.state);
		for (int i = 0; i < 6; i++) {
			Phone.press(config.leftA);   // a, z, y, x, w, v, u
		}
		Phone.press(config.downA, config.downB, config.downA, config.downA, config.selectA);
		assertEquals("United States", Phone.midlet.country);
		assertSame(Phone.canvas.scoreForm, Phone.midlet.display.getCurrent());

		Phone.canvas.scoreForm.nameField.setString("Neil Moon");
		// An empty email brings an Alert, after which the form returns. With an email given, OK
		// goes back to the canvas and the main menu.
		Phone.canvas.scoreForm.emailField.setString("");
		ok();
		assertTrue(Phone.midlet.display.getCurrent() instanceof Alert);
		Phone.waitFor(() -> Phone.midlet.display.getCurrent() == Phone.canvas.scoreForm);
		Phone.canvas.scoreForm.emailField.setString("neil@mars.example");
		ok();
		assertSame(Phone.canvas, Phone.midlet.display.getCurrent());
		assertEquals(0, Phone.canvas.menu.state);
		// The local top entry becomes 300 + 150 = 450, with the name from the form.
		Phone.waitFor(() -> Phone.midlet.scores[0] == 450);
		assertEquals("Neil Moon", Phone.midlet.names[0]);

		String[] scores = globalScorecard();
		// The server lists the name with its space as an underscore, and only this one row.
		assertEquals("1. Neil_Moon 450", scores[0]);
		assertNull(scores[1]);
		// Drawing the fetched table must not throw.
		Phone.canvas.scoreboard.drawScores(Image.createImage(176, 220).getGraphics());
		Phone.press(config.selectA);
		assertEquals(0, Phone.canvas.menu.state);
	}

	@Test
	public void e_okLeavesTheFormWhileTheServerIsSilent() throws Exception {
		results(500);
		Phone.press(config.yesA, config.selectA);
		// This socket is bound but never accepts. OK must still return within 3 seconds and give
		// the display back to the canvas.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + silent.getLocalPort());
			Thread pressed = new Thread(() -> {
				try {
					ok();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			pressed.start();
			pressed.join(3000);
			assertFalse(pressed.isAlive());
			assertSame(Phone.canvas, Phone.midlet.display.getCurrent());
		} finally {
			// Restores the proxy port even if an assertion fails, for the tests that follow.
			System.setProperty("http.proxyPort", "" + port);
		}
		Phone.waitFor(() -> Phone.midlet.scores[0] == 650);   // the connection fails; the score is kept here
	}

	@Test
	public void c_serverDownIsSaid() throws Exception {
		// The next port, or 1 after 65535, has no listener here, so the fetch fails and the scores
		// array stays null.
		System.setProperty("http.proxyPort", "" + (port == 65535 ? 1 : port + 1));
		try {
			assertNull(globalScorecard());
			Image frame = Image.createImage(176, 220);
			Phone.canvas.scoreboard.drawScores(frame.getGraphics());
			// Counts white pixels to show that the failure message is drawn.
			assertTrue(Phone.white(frame, 30, 95, 100, 20) > 100);  // "Couldn't retrieve data from the server."
			Phone.press(config.selectA);
		} finally {
			System.setProperty("http.proxyPort", "" + port);
		}
	}

	@Test
	public void d_aNewStartReadsTheTableBack() throws Exception {
		// A second MIDlet, started directly, reads the saved table and player details back; they
		// match the running one.
		GameMIDlet next = new GameMIDlet();
		next.startApp();
		assertArrayEquals(Phone.midlet.scores, next.scores);
		assertArrayEquals(Phone.midlet.names, next.names);
		assertEquals("Neil Moon", next.playerName);
		assertEquals("neil@mars.example", next.email);
		assertEquals("United States", next.country);
	}
}
