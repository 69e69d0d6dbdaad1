/*
 * Plays rounds through the real MIDlet in the headless emulator and checks GameState after key
 * presses. Test methods run in name order and share one MIDlet, so each one begins with
 * Phone.newRound.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import app.hud.GameState;
import app.hud.SceneRenderer;
import core.GameConfig;

/** A round: aiming, launch, landing, misses, brake and boost, stars, the end, and pause. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	private static GameConfig config;
	private static GameState state;

	@BeforeClass
	public static void start() throws Exception {
		// 35 is config.noA, so the sound prompt is answered No.
		Phone.toMenu(35);
		config = Phone.canvas.config;
		state = Phone.canvas.gameState;
	}

	@Test
	public void a_aRendererMadeWithoutAStateDraws() {
		// A SceneRenderer with no state set must still draw without throwing.
		new SceneRenderer().render(Image.createImage(176, 220).getGraphics());
	}

	@Test
	public void a_trajectoryFollowsPowerAndAngle() throws Exception {
		Phone.newRound();
		// Held for two ticks, power changes once, on the first tick: from 5 to 6.
		Phone.hold(config.upA, 2);
		assertEquals(0, state.player.kind);
		assertEquals(6, state.shotPower);
		int far = state.trajectory[9][0];
		// Both down codes lower power one step each, from 6 to 4, and the farthest dot moves in.
		Phone.hold(config.downB, 2);
		Phone.hold(config.downA, 2);
		assertEquals(4, state.shotPower);
		assertTrue(state.trajectory[9][0] < far);
		int rise = state.trajectory[0][1], aimY = state.aimY;
		// leftA raises the angle; a steeper shot puts the first dot and the aim marker higher, at
		// a smaller y.
		Phone.hold(config.leftA, 2);
		assertEquals(5, state.shotAngle);
		assertTrue(state.trajectory[0][1] < rise);
		assertTrue(state.aimY < aimY);
		Phone.hold(config.rightB, 2);
		assertEquals(4, state.shotAngle);
	}

	@Test
	public void b_aLaunchThatLandsScoresTen() throws Exception {
		Phone.newRound();
		// Power 6 at angle 4 reaches the second outcrop.
		Phone.hold(config.upA, 2);
		Phone.press(config.selectA);
		Phone.waitFor(() -> state.player.kind == 4);
		assertEquals(10, state.score);
		assertEquals(1, state.hitState);
		assertEquals(1, state.secondEnemy.score);
		// Waits for the scroll to end and the landing pose to pass.
		Phone.waitFor(() -> state.active && state.player.kind == 1);
		assertEquals(10, state.secondEnemy.posX);               // the scene moved on
		assertTrue(state.firstEnemy.posX > state.thirdEnemy.posX); // the passed outcrop comes round again
		assertEquals(3, state.leftCount);
	}

	@Test
	public void c_aMissCostsALife() throws Exception {
		Phone.newRound();
		Phone.press(config.selectA);  // too short: against the next outcrop's side
		Phone.waitFor(() -> state.player.kind == 11);
		Phone.waitFor(() -> state.player.kind == 7);
		assertEquals(2, state.leftCount);
		assertEquals(20, state.player.posX);  // back on the outcrop it left
		Phone.press(config.selectA);
		// Past x 52 the player is wholly beyond the outcrop's right edge (10 + 40), so a brake
		// leaves nothing under him.
		Phone.waitFor(() -> state.player.kind == 3 && state.player.posX > 52);
		Phone.press(config.brakeKey);  // braked over the gap: the fall, to the splash
		Phone.waitFor(() -> state.player.kind == 3 && state.launched);
		// The splash comes first, then kind 7 on the same outcrop with one life fewer.
		Phone.waitFor(() -> state.player.kind == 9);
		Phone.waitFor(() -> state.player.kind == 7);
		assertEquals(1, state.leftCount);
		assertEquals(0, state.score);
	}

	@Test
	public void d_brakeAndBoostUseTheirCountsAndStopAtZero() throws Exception {
		Phone.newRound();
		// Five holds of two ticks each raise power from 5 to 10.
		for (int i = 0; i < 5; i++) {
			Phone.hold(config.upA, 2);
		}
		Phone.press(config.selectA);
		Phone.waitFor(() -> state.player.kind == 3 && state.player.posY < 100);
		Phone.press(config.brakeKey);
		// A brake uses one charge at once, and with vx zeroed, x stays still over the next three
		// ticks.
		assertEquals(2, state.brakeCount);
		int x = state.player.posX;
		Phone.hold(config.noA + 1, 3);   // a key the round ignores
		assertEquals(x, state.player.posX);
		Phone.press(config.boostKey);
		// A boost adds 150 to vx and takes 300 from vy, so the player rises and moves right.
		assertEquals(2, state.boostCount);
		int y = state.player.posY;
		Phone.hold(config.noA + 1, 3);
		assertTrue(state.player.posY < y);
		assertTrue(state.player.posX > x);
		// Three more presses of each, with two charges left: both counts stop at 0, and the flight
		// goes on.
		Phone.press(config.brakeKey, config.brakeKey, config.brakeKey, config.boostKey, config.boostKey, config.boostKey);
		assertEquals(3, state.player.kind);
		assertEquals(0, state.brakeCount);
		assertEquals(0, state.boostCount);
	}

	@Test
	public void e_aStarTouchedInFlightScoresAndRefills() throws Exception {
		Phone.newRound();
		// Starts with empty charges and puts a 5-point star (anchorY 0) where the default launch
		// passes.
		state.boostCount = state.brakeCount = 0;
		state.items[0].kind = 2;
		state.items[0].anchorY = 0;
		state.items[0].posX = 60;
		state.items[0].posY = 112;
		Phone.press(config.selectA);
		Phone.waitFor(() -> state.items[0].kind == 0);
		assertEquals(5, state.score);
		assertEquals(3, state.boostCount);
		assertEquals(3, state.brakeCount);
	}

	@Test
	public void f_theRoundEndsInTheResults() throws Exception {
		Phone.newRound();
		// With one life, the default short launch ends the round with no bonus.
		state.leftCount = 1;
		Phone.press(config.selectA);   // the last life
		Phone.waitFor(() -> Phone.canvas.state == 11);
		assertEquals(0, state.bonus);
		Phone.newRound();
		state.score = 40;
		// Three ticks left with all three lives gives a bonus of 3 * 50 = 150, on top of 40.
		state.timer = 3;               // time runs out
		Phone.waitFor(() -> Phone.canvas.state == 11);
		assertEquals(150, state.bonus);
		assertEquals(190, state.score);
		Phone.press(config.selectA);
		// Selecting on the results goes to the submit prompt, state 7, which holds the final
		// score.
		assertEquals(7, Phone.canvas.menu.state);
		assertEquals(190, Phone.canvas.pendingScore);
	}

	@Test
	public void g_pauseAndThePauseMenu() throws Exception {
		Phone.newRound();
		// noA pauses, so the timer holds for 300 ms, about five ticks; noB resumes.
		Phone.press(config.noA);
		int timer = state.timer;
		Thread.sleep(300);
		assertEquals(timer, state.timer);
		Phone.press(config.noB);
		Phone.waitFor(() -> state.timer < timer);

		// yesA opens the pause menu, state 99, whose first item resumes the round.
		Phone.press(config.yesA);
		assertEquals(99, Phone.canvas.menu.state);
		assertEquals("Resume", config.menuItems[0]);
		Phone.press(config.selectA);
		assertEquals(3, Phone.canvas.state);
		Phone.waitFor(() -> state.timer < timer - 10);

		state.score = 30;
		// The second item, Restart, starts a new round at once with the score reset.
		Phone.press(config.yesB, config.downA, config.selectA);
		assertEquals(3, Phone.canvas.state);
		assertEquals(0, state.score);

		// The third item, Main Menu, rebuilds the seven-item main menu.
		Phone.press(config.yesA, config.downA, config.downA, config.selectA);
		assertEquals(1, Phone.canvas.state);
		assertEquals(0, Phone.canvas.menu.state);
		assertEquals(7, config.menuItems.length);

		Phone.newRound();
		// Up from Resume wraps to Exit, the last item, which ends the MIDlet.
		Phone.press(config.yesA, config.upA, config.selectA);
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
