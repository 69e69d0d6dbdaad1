/*
 * Holds and advances one round of a game where the player hops between outcrops, all in integer
 * arithmetic. clear sets up lives, the timer and the first three outcrops from config.level; act
 * takes the player's commands; tick runs once a frame. The player's kind is the state machine that
 * tick dispatches on: 0 aiming, 2 take-off, 3 flight, 4 landing, 1 and 7 standing, 11 hitting a
 * side, 9 the splash. Positions are whole pixels, while fx, fy, vx and vy keep hundredths so slow
 * speeds and gravity add up. After a landing on a new outcrop, scroll shifts everything left, and
 * place refills any outcrop that has gone off the left edge with the next level entry.
 */
package app.hud;

import app.model.Dimension;
import app.model.Enemy;
import app.model.Entity;
import app.model.Position;
import core.GameConfig;

/**
 * A round of Spaceman Sumo: he hops from one rocky outcrop to the next under Mars' low gravity.
 * GameController drives it a tick a frame; SceneRenderer draws it.
 */
public final class GameState {
	/** in 1/100 pixel a tick a tick */
	private static final int GRAVITY = 25;
	/** launch speed a power step, in 1/100 pixel a tick */
	private static final int SPEED = 80;
	/**
	 * Added once to the velocity when firing is set during flight, in 1/100 pixel a tick: 150 to
	 * the right and 300 up.
	 */
	private static final int BOOST_X = 150, BOOST_Y = 300;
	/** ticks in a round: a frame is 60 ms, so about 90 seconds */
	private static final int ROUND = 1500;
	/**
	 * READY is the number of ticks before stage turns from 1 to 2; CHARGES refills both boostCount
	 * and brakeCount, on clear and on each star.
	 */
	private static final int LIVES = 3, CHARGES = 3, READY = 15;
	/**
	 * Sizes are in pixels. The player's posY is his feet, so his middle is posY - SUMO_HEIGHT / 2.
	 * TILE is the width of each of the ground's three tiles.
	 */
	private static final int ROCK_WIDTH = 40, SUMO_WIDTH = 20, SUMO_HEIGHT = 24, TILE = 88;
	/**
	 * START_X is where the outcrop in play is brought back to, SCROLL is the most pixels the scene
	 * moves a tick, and FALL_LINE is how far above ground.posY a flight turns into a fall.
	 */
	private static final int START_X = 10, SCROLL = 6, FALL_LINE = 40;
	/** sine of 0, 10, ... 90 degrees, in hundredths */
	private static final int[] SIN = {0, 17, 34, 50, 64, 77, 87, 94, 98, 100};

	/**
	 * Must be set, with its level loaded, before clear, since clear and place read config.level.
	 */
	public GameConfig config;
	public final Entity player = new Entity();
	public final Enemy firstEnemy = new Enemy(), secondEnemy = new Enemy(), thirdEnemy = new Enemy();
	/** one an outcrop: kind 1 a flower on it, kind 2 a star over the gap before it */
	public final Entity[] items = {new Entity(), new Entity(), new Entity()};
	/**
	 * posY is the screen bottom that outcrop heights are measured up from; posX, anchorX and
	 * anchorY hold the x of the three ground tiles.
	 */
	public final Dimension ground = new Dimension();
	/**
	 * posX is in 1/100 pixel.
	 */
	public final Position backdrop = new Position();
	public final int[][] trajectory = new int[10][2];
	/**
	 * hitState is 1 from a scoring landing until bonusTimer reaches 14; shotPower stays from 1 to
	 * 10 and shotAngle from 1 to 8, that is 10 to 80 degrees.
	 */
	public int stage, hitState, bonusTimer, aimX, aimY, shotPower, shotAngle;
	/**
	 * launched is true during the fall animation and false during free flight; active is false
	 * while the scene scrolls; firing asks fly for one boost.
	 */
	public boolean launched, active, firing;
	/**
	 * landingPhase counts the fall's frames from 0 to 3, and landingY keeps the y where the fall
	 * began.
	 */
	public int landingPhase, landingY;
	/**
	 * direction is the aim key held, 1 to 4, or 0 for none; timer counts the ticks left and is 0
	 * once the round has ended.
	 */
	public int leftCount, boostCount, brakeCount, score, bonus, status, timer, direction;

	/**
	 * Holds the outcrops in one array so loops and place can index them with the same i as items.
	 */
	private final Enemy[] rocks = {firstEnemy, secondEnemy, thirdEnemy};
	/**
	 * The outcrop the player last reached; landing on it again scores nothing.
	 */
	private Enemy current;
	/**
	 * fx and fy are the position and vx and vy the velocity, in 1/100 pixel; launchX and launchY
	 * are the take-off velocity; counter is the ticks since clear; held is the ticks an aim key
	 * has been down; nextRock is the next level entry.
	 */
	private int fx, fy, vx, vy, launchX, launchY, counter, held, nextRock;

	/**
	 * Order matters here: ground.posY must be set before place reads it. The first outcrop is
	 * placed at START_X minus its own gap, so it lands exactly on START_X, and each next one
	 * starts at the previous outcrop's right edge.
	 */
	public void clear() {
		leftCount = LIVES;
		boostCount = brakeCount = CHARGES;
		score = bonus = status = direction = hitState = counter = nextRock = 0;
		timer = ROUND;
		stage = 1;
		active = true;
		firing = false;
		shotPower = 5;
		shotAngle = 4;
		ground.posY = GameConfig.screenHeight;
		ground.posX = 0;
		ground.anchorX = TILE;
		ground.anchorY = 2 * TILE;
		backdrop.posX = 0;
		place(0, START_X - config.level[0]);
		place(1, firstEnemy.posX + ROCK_WIDTH);
		place(2, secondEnemy.posX + ROCK_WIDTH);
		current = firstEnemy;
		// Puts the player on the first outcrop in the start pose and computes the launch velocity
		// for the default power 5 and angle 4.
		stand(7);
		strike();
	}

	/** 0 aims, 2 takes off, -2 brakes */
	public void act(int action) {
		int kind = player.kind;
		// Only the standing or aiming kinds can aim or take off. A brake, -2, is taken in any kind
		// and only stops the motion, so gravity then pulls straight down.
		boolean standing = kind == 0 || kind == 1 || kind == 7;
		if (action == 0 && standing) {
			player.kind = 0;
			// Resetting held makes the first tick an aim key is held change the value at once.
			held = 0;
			aim();
		} else if (action == 2 && standing) {
			player.kind = 2;
			player.hudY = 0;
		} else if (action == -2) {
			vx = 0;
			vy = 0;
		}
	}

	/** sets the jump from the power and angle */
	public void strike() {
		// SIN[9 - angle] serves as the cosine. With power 5 and angle 4, launchX is 5*80*77/100 =
		// 308 and launchY is -(5*80*64)/100 = -256; negative means up.
		launchX = shotPower * SPEED * SIN[9 - shotAngle] / 100;
		launchY = -shotPower * SPEED * SIN[shotAngle] / 100;
	}

	public void tick() {
		counter++;
		// Stage 2 comes on the 16th tick after clear.
		if (stage == 1 && counter > READY) {
			stage = 2;
		}
		for (int i = 0; i < rocks.length; i++) {
			// Only the outcrop in play animates: its hudY counts from 0 to hudX - 1, one step
			// every 3 ticks.
			if (rocks[i].score == 1) {
				rocks[i].hudY = counter / 3 % rocks[i].hudX;
			}
			if (items[i].kind == 1) {
				items[i].anchorY = counter / 3 % 6;
			}
			// An item's lives is a bob from 0 to 3, one step every 4 ticks, which fly subtracts
			// from a star's y.
			items[i].lives = counter / 4 % 4;
		}
		if (hitState == 1 && bonusTimer >= 14) {
			hitState = 0;
		}
		// scroll runs each tick after a landing on a new outcrop, until it sets active again.
		if (!active) {
			scroll();
		}
		switch (player.kind) {
			case 0:
				// held++ % 3 changes the value on the 1st, 4th, 7th ... tick a key is down, so
				// holding up for two ticks from power 5 gives 6.
				if (direction != 0 && held++ % 3 == 0) {
					if (direction == 1 && shotPower < 10) {
						shotPower++;
					} else if (direction == 2 && shotPower > 1) {
						shotPower--;
					} else if (direction == 3 && shotAngle < 8) {
						shotAngle++;
					} else if (direction == 4 && shotAngle > 1) {
						shotAngle--;
					}
				}
				aim();
				break;
			case 2:
				// Flight begins on the take-off's second tick, with the velocity strike last
				// computed.
				if (++player.hudY > 1) {
					player.kind = 3;
					player.hudY = 0;
					launched = false;
					vx = launchX;
					vy = launchY;
				}
				break;
			case 3:
				if (launched) {
					fall();
				} else {
					fly();
				}
				break;
			case 4:
				// The landing pose lasts 8 ticks; then kind 1 lets the player aim again.
				if (++player.hudY > 8) {
					player.kind = 1;
				}
				break;
			case 9:
				// fall sets hudX to 4, so the splash lasts until hudY reaches 7.
				if (++player.hudY > player.hudX + 2) {
					lose();
				}
				break;
			case 11:
				if (launched) {
					fall();
				} else if (++player.hudY > 5) {
					startFall();
				}
				break;
		}
		// The pre-decrement ends the round once, when timer goes from 1 to 0; end sets timer to 0,
		// so it stays there.
		if (timer > 0 && --timer == 0) {
			end();
		}
	}

	private void aim() {
		strike();
		// The dots start 30 pixels right of and 20 pixels above the player's feet. The marker sits
		// 10 + 2 * power pixels from there, in the launch direction.
		int x = player.posX + 30, y = player.posY - 20;
		aimX = x + (10 + 2 * shotPower) * SIN[9 - shotAngle] / 100;
		aimY = y - (10 + 2 * shotPower) * SIN[shotAngle] / 100;
		for (int i = 0; i < trajectory.length; i++) {
			// Dot i is the position after 3(i+1) ticks. For power 5 and angle 4, the first dot (t
			// = 3) is 308*3/100 = 9 pixels right and (-768 + 112)/100 = -6, that is 6 pixels up.
			int t = 3 * (i + 1);
			trajectory[i][0] = x + launchX * t / 100;
			trajectory[i][1] = y + (launchY * t + GRAVITY * t * t / 2) / 100;
		}
	}

	private void fly() {
		// The boost changes the velocity before gravity and the move, so it counts in this same
		// tick.
		if (firing) {
			vx += BOOST_X;
			vy -= BOOST_Y;
			firing = false;
		}
		vy += GRAVITY;
		int lastY = player.posY;
		fx += vx;
		fy += vy;
		player.posX = fx / 100;
		player.posY = fy / 100;
		for (int i = 0; i < items.length; i++) {
			Entity star = items[i];
			// The player's middle (posX + 10, posY - 12) must be within 14 pixels across and 16
			// pixels up or down of the star, whose y bobs with its lives value.
			if (star.kind == 2 && Math.abs(player.posX + SUMO_WIDTH / 2 - star.posX) < 14
					&& Math.abs(player.posY - SUMO_HEIGHT / 2 - (star.posY - star.lives + 6)) < 16) {
				// anchorY 5 marks a star from item code 3, worth 20; other stars give 5. Either
				// kind refills both charges.
				score += star.anchorY == 5 ? 20 : 5;
				boostCount = brakeCount = CHARGES;
				star.kind = 0;
			}
		}
		int feet = player.posX + SUMO_WIDTH / 2;
		for (int i = 0; i < rocks.length; i++) {
			Enemy rock = rocks[i];
			// A landing needs an outcrop that is not kind 2, a downward speed, and feet that
			// crossed the top this tick between its edges. Landings are checked before side hits.
			if (rock.kind != 2 && vy > 0 && lastY <= rock.posY && player.posY >= rock.posY
					&& feet >= rock.posX && feet <= rock.posX + ROCK_WIDTH) {
				land(rock);
				return;
			}
		}
		for (int i = 0; i < rocks.length; i++) {
			Enemy rock = rocks[i];
			// Being more than 4 pixels below the top while overlapping the outcrop across counts
			// as hitting its side.
			if (rock.kind != 2 && player.posY > rock.posY + 4
					&& player.posX + SUMO_WIDTH > rock.posX && player.posX < rock.posX + ROCK_WIDTH) {
				// against the outcrop's side: a puff of dust, then the fall
				player.kind = 11;
				player.hudY = 0;
				return;
			}
		}
		// If the player drops below FALL_LINE above the screen bottom without reaching anything,
		// the flight becomes a fall.
		if (player.posY > ground.posY - FALL_LINE) {
			startFall();
		}
	}

	private void land(Enemy rock) {
		player.posY = rock.posY;
		// fy must match the snapped posY, since fly reads positions back from fy.
		fy = rock.posY * 100;
		vx = vy = 0;
		player.kind = 4;
		player.hudY = 0;
		// Only a different outcrop scores 10 and starts the scroll; landing back on the current
		// one, as after a brake, scores nothing.
		if (rock != current) {
			score += 10;
			hitState = 1;
			bonusTimer = 0;
			current = rock;
			active = false;
			markCurrent();
		}
	}

	private void startFall() {
		// From now on, tick sends kinds 3 and 11 to fall instead of fly.
		launched = true;
		landingY = player.posY;
		landingPhase = 0;
		player.hudY = 0;
	}

	/** the three frames of the fall to the screen's bottom; then the splash, or after dust the next life */
	private void fall() {
		// Because of the short-circuit, landingPhase advances only on every third tick, so phase 3
		// comes on the fall's 9th tick.
		if (++player.hudY % 3 == 0 && ++landingPhase > 2) {
			// A fall from flight ends in the splash at the screen bottom; a fall after a side hit
			// (kind 11) goes straight to lose.
			if (player.kind == 3) {
				player.kind = 9;
				player.posY = GameConfig.screenHeight;
				player.hudX = 4;
				player.hudY = 0;
				launched = false;
			} else {
				lose();
			}
		}
	}

	private void lose() {
		// The last life ends the round; otherwise the player returns in kind 7 to the outcrop he
		// last reached.
		if (--leftCount <= 0) {
			end();
		} else {
			stand(7);
		}
	}

	private void end() {
		// Each life left is worth 50: with no lives left the bonus is 0, and with all three left
		// it is 150.
		bonus = leftCount * 50;
		score += bonus;
		timer = 0;
	}

	/** Sumo on the outcrop he last reached */
	private void stand(int kind) {
		player.kind = kind;
		// Centres the player on the outcrop: with the outcrop at START_X (10), posX is 10 + (40 -
		// 20) / 2 = 20.
		player.posX = current.posX + (ROCK_WIDTH - SUMO_WIDTH) / 2;
		player.posY = current.posY;
		// The fixed-point position and velocity are reset too; otherwise the next fly would move
		// from the old place.
		fx = player.posX * 100;
		fy = player.posY * 100;
		vx = vy = 0;
		launched = false;
		landingPhase = 0;
		markCurrent();
	}

	/** the outcrop in play is the one Sumo last reached */
	private void markCurrent() {
		for (int i = 0; i < rocks.length; i++) {
			// Enemy.score serves as the flag for the outcrop in play, which tick animates.
			rocks[i].score = rocks[i] == current ? 1 : 0;
		}
	}

	/** moves the scene on until the outcrop reached stands where the round began */
	private void scroll() {
		// The last step is shortened so the outcrop stops exactly at START_X. From x 50, six steps
		// of 6 reach 14, and a step of 4 reaches 10.
		int step = current.posX - START_X < SCROLL ? current.posX - START_X : SCROLL;
		for (int i = 0; i < rocks.length; i++) {
			rocks[i].posX -= step;
			items[i].posX -= step;
		}
		player.posX -= step;
		// fx must move with posX, or the next flight would jump back.
		fx -= step * 100;
		// A ground tile more than TILE pixels off the left moves 3 tiles to the right: -90 becomes
		// 174.
		ground.posX = wrap(ground.posX - step);
		ground.anchorX = wrap(ground.anchorX - step);
		ground.anchorY = wrap(ground.anchorY - step);
		// step * 50 in hundredths moves the backdrop half as fast as the scene; it wraps by one
		// screen width.
		backdrop.posX -= step * 50;
		if (backdrop.posX <= -GameConfig.screenWidth * 100) {
			backdrop.posX += GameConfig.screenWidth * 100;
		}
		for (int i = 0; i < rocks.length; i++) {
			// An outcrop wholly off the left is refilled from the next level entry, placed after
			// the rightmost outcrop's right edge.
			if (rocks[i].posX + ROCK_WIDTH < 0) {
				int right = Math.max(firstEnemy.posX, Math.max(secondEnemy.posX, thirdEnemy.posX)) + ROCK_WIDTH;
				place(i, right);
			}
		}
		active = current.posX <= START_X;
	}

	private static int wrap(int x) {
		return x < -TILE ? x + 3 * TILE : x;
	}

	/** the next outcrop of the level, and its item, after the right edge given */
	private void place(int i, int right) {
		int[] level = config.level;
		// Level entries are taken in order and cycle: with 12 numbers, that is three outcrops,
		// nextRock 3 reads entry 0 again. A level shorter than four numbers divides by zero here.
		int entry = nextRock++ % (level.length / 4) * 4;
		Enemy rock = rocks[i];
		Entity item = items[i];
		rock.posX = right + level[entry];
		rock.posY = ground.posY - level[entry + 1];
		rock.kind = level[entry + 2];
		// hudX is the outcrop's animation frame count: 4 for kind 3, otherwise 2.
		rock.hudX = rock.kind == 3 ? 4 : 2;
		rock.hudY = rock.score = 0;
		// Item codes 0 and 1 stay as they are (none, flower). Any code above 2 becomes a star, and
		// code 3 gets anchorY 5, the 20-point star.
		item.kind = level[entry + 3] > 2 ? 2 : level[entry + 3];
		item.anchorY = level[entry + 3] == 3 ? 5 : 0;
		if (item.kind == 1) {
			// A flower sits 24 pixels right of the outcrop's left edge and 10 above its top. Other
			// items go over the middle of the gap before it, 50 above the top: a right edge of 50,
			// a gap of 30 and a height of 60 on a 220-pixel screen put the outcrop at (80, 160)
			// and a star at (65, 110).
			item.posX = rock.posX + 24;
			item.posY = rock.posY - 10;
		} else {
			item.posX = rock.posX - level[entry] / 2;
			item.posY = rock.posY - 50;
		}
	}
}
