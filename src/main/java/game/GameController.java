/*
 * Runs a round for GameCanvas, which calls render and then update once per frame and forwards key
 * presses and releases; all game data lives in the canvas's GameState and SceneRenderer. While the
 * round timer is above zero, each update ticks the game. Afterwards, update times the ending with
 * the canvas's stateTimer: it loads an image and sets status -1 on the fifth frame and switches to
 * the results screen at the fiftieth.
 */
package game;

import javax.microedition.lcdui.Graphics;

import core.GameConfig;

final class GameController {
    private final GameCanvas canvas;

    GameController(GameCanvas canvas) {
        this.canvas = canvas;
        reset();
        // Images are loaded once here; GameCanvas keeps this controller and only calls reset for
        // later games.
        canvas.renderer.loadImages();
    }

    final void reset() {
        canvas.gameState.clear();
    }

    final void render(Graphics g) {
        canvas.renderer.render(g);
    }

    final void update() {
        if (canvas.gameState.timer > 0) {
			canvas.gameState.tick();
			return;
        } 
		// stateTimer starts at 0 from GameCanvas.startGame, so this count begins when the round
		// timer first reaches zero.
		canvas.stateTimer++;
		if (canvas.stateTimer < 50) {
			if (canvas.stateTimer == 5) {
				canvas.renderer.screenImage = GameConfig.loadImage("/go");
				canvas.gameState.status = -1;
			}
		} else {
			canvas.state = 11;
			canvas.renderer.screenImage = null;
			canvas.renderer.screenImage = GameConfig.loadImage("/t_l");
			canvas.renderer.overlayImage = null;
			canvas.renderer.overlayImage = GameConfig.loadImage("/t_s");
		}
    }

    final void handleKeyPressed(int key) {
        int i;
        // Direction and select keys count only at stage 2, while active, and for player kinds
        // other than 9, 10 and 11. Kind 3 skips direction changes and act(2) here.
        if ((i = canvas.gameState.player.kind) != 9 && i != 10 && i != 11
                && canvas.gameState.stage == 2 && canvas.gameState.active) {
            if (key == canvas.config.upA || key == canvas.config.upB) {
                if (i != 3) {
					// Each direction key calls act(0) and sets direction 1 up, 2 down, 3 left or 4
					// right; any release sets it back to 0.
					canvas.gameState.act(0);
					canvas.gameState.direction = 1;
                }
            } else if (key == canvas.config.downA || key == canvas.config.downB) {
                if (i != 3) {
					canvas.gameState.act(0);
					canvas.gameState.direction = 2;
                }
            } else if (key == canvas.config.leftA || key == canvas.config.leftB) {
                if (i != 3) {
					canvas.gameState.act(0);
					canvas.gameState.direction = 3;
                }
            } else if (key == canvas.config.rightA || key == canvas.config.rightB) {
                if (i != 3) {
					canvas.gameState.act(0);
					canvas.gameState.direction = 4;
                }
            } else if (key == canvas.config.selectA || key == canvas.config.selectB) {
				canvas.gameState.firing = false;
				if (i != 3) {
					canvas.gameState.act(2);
				}
				if (i == 0) {
					canvas.gameState.strike();
				}
            }
        }
        // For kind 3 at any stage, brake spends one brake, clears firing and calls act(-2), while
        // boost spends one boost and sets firing; with none left, the key does nothing.
        if (canvas.gameState.player.kind == 3) {
            if (key == canvas.config.brakeKey) {
                if (canvas.gameState.brakeCount > 0) {
					canvas.gameState.firing = false;
					canvas.gameState.act(-2);
					canvas.gameState.brakeCount--;
				}
            } else if (key == canvas.config.boostKey && canvas.gameState.boostCount > 0) {
                canvas.gameState.firing = true;
                canvas.gameState.boostCount--;
            }
        }
    }

    final void handleKeyReleased(int key) {
        canvas.gameState.direction = 0;
    }
}
