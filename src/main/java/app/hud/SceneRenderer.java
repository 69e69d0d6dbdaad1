/*
 * Draws one frame of the game screen from a shared GameState. The frame is a black clear, the sky
 * and a looping rock flyby, backdrop and ground layers, on-screen items, three enemies, the player
 * by its kind, and a HUD of counters. Besides drawing, render advances animation counters held in
 * this object and writes back into the state (player.hudY, bonusTimer), so each call is also one
 * animation tick. Images come from loadImages, which the no-argument constructor runs but the
 * GameState constructor does not, so that path must call it before the first render.
 */
package app.hud;

import core.GameConfig;
import app.model.Enemy;
import game.WrappedText;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SceneRenderer {

  public SceneRenderer(GameState state) {
    this.state = state;
    this.link = new RendererLink(this);
  }

	public SceneRenderer() {
		this(new GameState());
		loadImages();
	}
	
	private GameState state;
	private RendererLink link;
	
	/**
	 * Scratch values shared by render and drawEnemy; drawEnemy overwrites curX and curY.
	 */
	private int curX, curY, index;
	/**
	 * Rock flyby state: phase 0 moves the rock by offsetX and offsetY, and phase 1 pauses. frame
	 * serves both as the flicker counter and as the pause timer.
	 */
	public int frame, phase, offsetX, offsetY;
	/**
	 * blinkTimer cycles 0..14 for the enemy gauge. cursorX and cursorY keep the kind-2 player
	 * frame position so kind 3 can draw there.
	 */
	private int blinkTimer, cursorX, cursorY, tickCounter;
	private Image skyImage;
	private Image[] flowerFrames, rockFrames, effectFrames, skillFrames, weaponFrames, splashFrames, dustFrames, gaugeFrames, sparkFrames, pulseFrames, smallDigits;
	/** Capital number [0-9] **/
	public Image[] numberImages;
	private Image gradientImage, plus10Image, plus5Image, shadowImage, barImage, scoreImage, brakeImage, bossImage, pointerImage, boostImage, leftImage, stageFlagImage;
	private Image[] starImage;
	private Image flashImage, pointerStartImage, pointerEndImage;
	/**
	 * screenImage is not loaded by loadImages; render draws it when state.status is -1, so it must
	 * be assigned before then.
	 */
	public Image screenImage, overlayImage;
	
	
	public final void render(Graphics g) {
		g.setColor(0, 0, 0); //Color => BLACK
    // The clip is reset to the full screen, undoing any clip left by earlier drawing.
    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		
		g.drawImage(skyImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    switch (phase) {
      case 0:
        g.drawImage(rockFrames[0], GameConfig.screenWidth - offsetX, GameConfig.screenHeight - offsetY, Graphics.TOP | Graphics.LEFT);
        
        // The second rock piece shows on even frames only; frame cycles 1..10, so it flickers
        // every other call.
        if (frame % 2 == 0) {
          g.drawImage(rockFrames[1], GameConfig.screenWidth - offsetX + 30, GameConfig.screenHeight - offsetY + 18, Graphics.TOP | Graphics.LEFT);
        }
        
        if (frame < 10) {
          ++frame;
        } else {
          frame = 1;
        }
        
        // Offsets grow by 4 per call, in step, until the rock's left edge is half a screen width
        // off the left and its top is half a screen height off the top. Example: on 240x320 both
        // hold once the offsets reach 480, after 120 steps.
        if (GameConfig.screenWidth - offsetX <= -GameConfig.screenWidth / 2 && GameConfig.screenHeight - offsetY <= -GameConfig.screenHeight / 2) {
          frame = 0;
          phase = 1;
        } else {
          offsetX 	+= 4;
          offsetY 	+= 4;
        }
        break;
      case 1:
        // frame restarts at 0 on entering this phase, so the pause lasts about 200 calls before
        // the flyby restarts from offset 0.
        if (frame < 200) { //Pause duration
          ++frame;
        } else {
          offsetX = offsetY = 0;
          frame = 1;
          phase = 0;
        }
        break;
    }
    // backdrop.posX is in hundredths of a pixel here. A second copy sits one screen width to the
    // right, and both rest on the gradient's top edge.
    g.drawImage(shadowImage, state.backdrop.posX / 100, state.ground.posY - gradientImage.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
    g.drawImage(shadowImage, GameConfig.screenWidth + state.backdrop.posX / 100, state.ground.posY - gradientImage.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
    // Three ground copies share the bottom edge posY and take their x from posX, anchorX and
    // anchorY in turn.
    g.drawImage(gradientImage, state.ground.posX, state.ground.posY, Graphics.BOTTOM | Graphics.LEFT);
    g.drawImage(gradientImage, state.ground.anchorX, state.ground.posY, Graphics.BOTTOM | Graphics.LEFT);
    g.drawImage(gradientImage, state.ground.anchorY, state.ground.posY, Graphics.BOTTOM | Graphics.LEFT);
    
    for (index = 0; index < state.items.length; ++index) {
      curX = state.items[index].posX;
      curY = state.items[index].posY;
      
      // Items are drawn only while their x lies between -50 and the screen width, exclusive.
      if (curX < GameConfig.screenWidth && curX > -50) {
        switch (state.items[index].kind) {
          case 1:
            // anchorY picks the flower frame and must be 0..5.
            g.drawImage(flowerFrames[state.items[index].anchorY], curX, curY, Graphics.TOP | Graphics.LEFT);
            break;
          case 2:
            // anchorY 5 selects bossImage and any other value selects plus5Image; both are lifted
            // by lives pixels.
            if (state.items[index].anchorY == 5) {
              g.drawImage(bossImage, curX, curY - state.items[index].lives, Graphics.TOP | Graphics.HCENTER);
            } else {
              g.drawImage(plus5Image, curX, curY - state.items[index].lives, Graphics.TOP | Graphics.HCENTER);
            }
            break;
          default:
            break;
        }
      }
    }
    drawEnemy(g, state.firstEnemy);
    drawEnemy(g, state.secondEnemy);
    drawEnemy(g, state.thirdEnemy);
    
    // Player layers are skipped entirely while stage is 0.
    if (state.stage > 0) {
      if (state.player.posY > 0) {
        switch (state.player.kind) {
          case 7:
            g.drawImage(weaponFrames[0], state.player.posX, state.player.posY, Graphics.BOTTOM | Graphics.LEFT);
            break;
          case 0:
              g.drawImage(starImage[0], state.player.posX, state.player.posY, Graphics.BOTTOM | Graphics.LEFT);
              if (tickCounter < 3) {
                ++tickCounter;
              } else {
                tickCounter = 0;
              }
              
              //Aiming HUD
              if (state.hitState != 1) {
                // Aiming overlay, drawn unless hitState is 1: bar, trajectory dots, aim line,
                // pointer and the power and angle readouts, all with x shifted 10 pixels left.
                g.drawImage(barImage, state.player.posX + 30 - 10, state.player.posY + 5, Graphics.BOTTOM | Graphics.LEFT);
                g.setColor(0);
                for (int i = 0; i < state.trajectory.length; i++) {
                  g.fillRect(state.trajectory[i][0] - 10, state.trajectory[i][1], 2, 2);
                }
                g.setColor(0xFFFFFF);
                g.drawLine(state.player.posX + 30 - 10, state.player.posY - 20, state.aimX - 10, state.aimY);
                g.drawImage(pointerImage, state.aimX - 10, state.aimY, Graphics.HCENTER | Graphics.VCENTER);
                // Power is printed as is; the angle is printed times ten, so shotAngle 4 shows 40.
                WrappedText.drawText(g, Integer.toString(state.shotPower), state.player.posX + 90 - 10, state.player.posY - 20 + 3, GameConfig.hudTextImage);
                WrappedText.drawText(g, Integer.toString(state.shotAngle * 10), state.player.posX + 90 - 10, state.player.posY - 6 + 1, GameConfig.hudTextImage);
              }
              break;
          case 1:
              g.drawImage(starImage[0], state.player.posX, state.player.posY, Graphics.BOTTOM | Graphics.LEFT);
              if (tickCounter < 3) {
                ++tickCounter;
              } else {
                tickCounter = 0;
              }
              break;
          case 2:
              // Frame 1 is drawn 5 left and 5 down, and that spot is saved for the kind-3 frames.
              if (state.player.hudY == 1) {
                g.drawImage(weaponFrames[state.player.hudY], state.player.posX - 5, state.player.posY + 5, Graphics.BOTTOM | Graphics.LEFT);
                cursorX = state.player.posX - 5;
                cursorY = state.player.posY + 5;
              } else {
                g.drawImage(weaponFrames[state.player.hudY], state.player.posX, state.player.posY, Graphics.BOTTOM | Graphics.LEFT);
              }
              break;
          case 3:
              // Before launch, frames 2 and 3 play at the saved cursor over two calls while hudY
              // steps from 0 to 2, then stop. The flash image is drawn on every call.
              if (!state.launched) {
                if (state.player.hudY == 0) {
                  g.drawImage(weaponFrames[2], cursorX, cursorY, Graphics.BOTTOM | Graphics.LEFT);
                  ++state.player.hudY;
                } else if (state.player.hudY == 1) {
                  g.drawImage(weaponFrames[3], cursorX, cursorY, Graphics.BOTTOM | Graphics.LEFT);
                  ++state.player.hudY;
                }
                g.drawImage(flashImage, state.player.posX, state.player.posY, Graphics.BOTTOM | Graphics.LEFT);
              } else {
                // landingPhase 0 draws at the player, and 1 lowers the frame by half of
                // (screenHeight - landingY). Phase 2 pins frame 5 to the screen bottom. All are
                // centred half a flash width right of posX.
                switch (state.landingPhase) {
                  case 0:
                    g.drawImage(weaponFrames[4], state.player.posX + flashImage.getWidth() / 2, state.player.posY, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                  case 1:
                    g.drawImage(weaponFrames[4], state.player.posX + flashImage.getWidth() / 2, state.player.posY + ((GameConfig.screenHeight - 5 + 5 - state.landingY) / 2), Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                  case 2:
                    g.drawImage(weaponFrames[5], state.player.posX + flashImage.getWidth() / 2, GameConfig.screenHeight - 5 + 5, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
              }
              break;
          case 4:
              // hudY 0..8 gives the frame order 1, 0, 1, 2, 1, 0, 1, 2, 1; any other value draws
              // nothing.
              switch (state.player.hudY) {
                case 0:
                case 4:
                case 8:
                  g.drawImage(effectFrames[1], state.player.posX, state.player.posY, Graphics.BOTTOM | Graphics.LEFT);
                  break;
                case 1:
                case 5:
                  g.drawImage(effectFrames[0], state.player.posX, state.player.posY, Graphics.BOTTOM | Graphics.LEFT);
                  break;
                case 2:
                case 6:
                  g.drawImage(effectFrames[1], state.player.posX, state.player.posY, Graphics.BOTTOM | Graphics.LEFT);
                  break;
                case 3:
                case 7:
                  g.drawImage(effectFrames[2], state.player.posX, state.player.posY, Graphics.BOTTOM | Graphics.LEFT);
                  break;
              }
              break;
          case 11:
              // Same as kind 3 once launched; before launch a single dust frame replaces the
              // cursor frames and the flash.
              if (!state.launched) {
                g.drawImage(dustFrames[0], state.player.posX, state.player.posY, Graphics.BOTTOM | Graphics.LEFT);
              } else {
                switch (state.landingPhase) {
                  case 0:
                    g.drawImage(weaponFrames[4], state.player.posX + flashImage.getWidth() / 2, state.player.posY, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                  case 1:
                    g.drawImage(weaponFrames[4], state.player.posX + flashImage.getWidth() / 2, state.player.posY + ((GameConfig.screenHeight - 5 + 5 - state.landingY) / 2), Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                  case 2:
                    g.drawImage(weaponFrames[5], state.player.posX + flashImage.getWidth() / 2, GameConfig.screenHeight - 5 + 5, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
              }
              break;
          case 9:
              // hudY indexes splashFrames, so it must stay within 0..3.
              if (state.player.hudY < state.player.hudX) {
                g.drawImage(splashFrames[state.player.hudY], state.player.posX, state.player.posY, Graphics.BOTTOM | Graphics.LEFT);
              }
              break;
          default:
            break;
        }// end switch
      } else {
        // Player above the top edge: seven red rows of widths 1, 3, ..., 13, each one pixel lower,
        // form a marker centred on posX, and hudY is forced to 4.
        g.setColor(0xFF0000); //Color => RED
        for (int i = 1; i < 15; i += 2) {
          g.drawRect(state.player.posX - (i / 2), (i / 2), i, 1);
        }
        if (state.player.hudY != 4) {
          state.player.hudY = 4;
        }
      }
      
      if (state.hitState == 1) {
        // bonusTimer is incremented on every call while hitState is 1, but +10 shows only for the
        // first 14 calls, rising one pixel each time.
        if (state.bonusTimer++ < 14) {
          g.drawImage(plus10Image, state.player.posX, state.player.posY - state.bonusTimer, Graphics.BOTTOM | Graphics.HCENTER);
        }
      }
    }// end if
    
    //HUD drawn
    g.drawImage(leftImage, 2, 2, Graphics.TOP | Graphics.LEFT);
    // Counters use the small digit images with padding 4, which spaces digits 8 pixels apart.
    drawNumber(g, smallDigits, 2 + leftImage.getWidth() + 1, 2, state.leftCount, 4, Graphics.TOP | Graphics.HCENTER);
    g.drawImage(boostImage, 2, 14, Graphics.TOP | Graphics.LEFT);
    drawNumber(g, smallDigits, 2 + boostImage.getWidth() + 1, 14, state.boostCount, 4, Graphics.TOP | Graphics.HCENTER);
    g.drawImage(brakeImage, GameConfig.screenWidth / 2, 14, Graphics.TOP | Graphics.HCENTER);
    drawNumber(g, smallDigits, GameConfig.screenWidth / 2 + brakeImage.getWidth() / 2 + 1, 14, state.brakeCount, 4, Graphics.TOP | Graphics.HCENTER);
    g.drawImage(scoreImage, GameConfig.screenWidth, 2, Graphics.RIGHT | Graphics.TOP);
    drawNumber(g, smallDigits, GameConfig.screenWidth - scoreImage.getWidth() / 2 - 8, 14, state.score, 4, Graphics.TOP | Graphics.HCENTER);

    g.drawImage(stageFlagImage, GameConfig.screenWidth / 2 - (brakeImage.getWidth() / 2), 2, Graphics.TOP | Graphics.LEFT);
    // The stage digit is a single image from smallDigits, so stage must be 0..9.
    g.drawImage(smallDigits[state.stage], GameConfig.screenWidth / 2 - (brakeImage.getWidth() / 2) + stageFlagImage.getWidth() + 1, 2, Graphics.TOP | Graphics.LEFT);
    if (state.status == -1) {
      g.drawImage(screenImage, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
  }
	
	/**
	 * Draws one enemy if its x lies between -45 and the screen width, exclusive. Kind 2 draws
	 * nothing and unknown kinds are ignored.
	 */
	private void drawEnemy(Graphics g, Enemy e) {
    if (e.posX < GameConfig.screenWidth && e.posX > -45) {
      curX = e.posX;
      curY = e.posY;
      switch (e.kind) {
        case 2:
          break;
        case 0:
            g.drawImage(pointerStartImage, curX, curY, Graphics.TOP | Graphics.LEFT);
            break;
        case 1:
            g.drawImage(pointerEndImage, curX, curY, Graphics.TOP | Graphics.LEFT);
            // blinkTimer is one counter shared by every kind-1 enemy, so each such enemy drawn
            // advances it. blinkTimer/5 shows gauge frames 0, 1 and 2 for five steps each.
            if (blinkTimer < 14) {
              ++blinkTimer;
            } else {
              blinkTimer = 0;
            }

            g.drawImage(gaugeFrames[blinkTimer / 5], curX + 3, curY + 8, Graphics.BOTTOM | Graphics.LEFT);
            // score 1 adds a spark frame indexed by hudY, which must be 0 or 1.
            if (e.score == 1) {
              g.drawImage(sparkFrames[e.hudY], curX - 4, curY, Graphics.TOP | Graphics.LEFT);
            }
            break;
        case 3:
            if (e.score == 1) {
              // With score 1 the pulse plays while hudY is below hudX, each frame 2 pixels lower;
              // otherwise frame 0 stays still.
              if (e.hudY < e.hudX) {
                g.drawImage(pulseFrames[e.hudY], curX, curY + (e.hudY * 2), Graphics.TOP | Graphics.LEFT);
              }
            } else {
              g.drawImage(pulseFrames[0], curX, curY, Graphics.TOP | Graphics.LEFT);
            }
            break;
      }// end switch
    }// end if
  }
	
	/**
	 * Draws value's decimal digits with images from n, one digit per step of 2*padding. Zero draws
	 * n[0] at x+padding, and negative values draw nothing.
	 */
	public static void drawNumber (Graphics g, Image[] n, int x, int y, int value, int padding, int c) {
		int length = 0, value2 = value;
    if (value != 0) {
      while (value2 > 0) {
        ++length;
        value2 /= 10;
      }
      // (length/2)*2 + (length&1) equals length, so x2 = x + length*padding, and the last digit
      // lands there.
      int x2 = x + (((length / 2) << 1) * padding) + ((length & 0x01) * padding);
      int exp = 1, index = 1, value3 = value;
      for (int i = length; i > 0; --i) {
        // exp becomes 10^(length-index), the place value of the current digit. Example: 307 with
        // padding 4 gives length 3 and x2 = x+12, and draws 3, 0 and 7 at x-4, x+4 and x+12.
        for (int k = 1; k < (length - (index - 1)); ++k) {
          exp *= 10;
        }
        g.drawImage(n[value3 / exp], x2 + (((index++) - length) << 1) * padding, y, c);
        value3 %= exp;
        exp = 1;
      }
    } else {
      g.drawImage(n[0], x + padding, y, c);
    }
	}
	
	/**
	 * Loads every image except screenImage and overlayImage through GameConfig.loadImage. Each
	 * array's size bounds the indices that render and drawEnemy use, e.g. six flower frames for
	 * anchorY 0..5.
	 */
	public final void loadImages() {
    numberImages = new Image[10];
    for (int i = 0; i < numberImages.length; ++i) {
      numberImages[i] = GameConfig.loadImage(("/c/" + i));
    }
    rockFrames = new Image[2];
    for (int i = 0; i < rockFrames.length; ++i) {
      rockFrames[i] = GameConfig.loadImage(("/r" + i));
    }
    smallDigits = new Image[10];
    for (int i = 0; i < smallDigits.length; ++i) {
      smallDigits[i] = GameConfig.loadImage(("/sm/" + i));
    }
    skyImage = GameConfig.loadImage("/sky");

    flowerFrames = new Image[6];
    for (int i = 0; i < flowerFrames.length; ++i) {
      flowerFrames[i] = GameConfig.loadImage(("/f" + i));
    }

    // Indices 0..5 are all used, by player kinds 7, 2, 3 and 11.
    weaponFrames = new Image[6];
    for (int i = 0; i < weaponFrames.length; ++i) {
      weaponFrames[i] = GameConfig.loadImage(("/cw/f" + i));
    }

    effectFrames = new Image[3];
    for (int i = 0; i < effectFrames.length; ++i) {
      effectFrames[i] = GameConfig.loadImage(("/cw/ef" + i));
    }

    splashFrames = new Image[4];
    for (int i = 0; i < splashFrames.length; ++i) {
      splashFrames[i] = GameConfig.loadImage(("/cw/s" + i));
    }
		
		skillFrames = new Image[2];
    for (int i = 0; i < skillFrames.length; ++i) {
      skillFrames[i] = GameConfig.loadImage(("/sk" + i));
    }
		
		flashImage = GameConfig.loadImage("/cw/fl");

    starImage = new Image[1];
    for (int i = 0; i < starImage.length; ++i) {
      starImage[i] = GameConfig.loadImage(("/cw/st" + i));
    }
		
		dustFrames = new Image[1];
    for (int i = 0; i < dustFrames.length; ++i) {
      dustFrames[i] = GameConfig.loadImage(("/cw/d" + i));
    }
		stageFlagImage = GameConfig.loadImage("/cw/sf");
		gradientImage = GameConfig.loadImage("/grd2");
		pointerStartImage = GameConfig.loadImage("/pt/p1");
		pointerEndImage = GameConfig.loadImage("/pt/p2");
		
		sparkFrames = new Image[2];
    for (int i = 0; i < sparkFrames.length; ++i) {
      sparkFrames[i] = GameConfig.loadImage(("/pt/f" + i));
    }
		
		gaugeFrames = new Image[3];
    for (int i = 0; i < gaugeFrames.length; ++i) {
      gaugeFrames[i] = GameConfig.loadImage(("/pt/g" + i));
    }
		
		pulseFrames = new Image[4];
    for (int i = 0; i < pulseFrames.length; ++i) {
      pulseFrames[i] = GameConfig.loadImage(("/pt/ps" + i));
    }

		shadowImage = GameConfig.loadImage("/s1");
		barImage = GameConfig.loadImage("/br");
    brakeImage = GameConfig.loadImage("/bk");
    leftImage = GameConfig.loadImage("/le");
    boostImage = GameConfig.loadImage("/bt");
    pointerImage = GameConfig.loadImage("/pt");
    scoreImage = GameConfig.loadImage("/sc");
    GameConfig.loadImage("/sm/x");

		bossImage = GameConfig.loadImage("/bs");
		plus10Image = GameConfig.loadImage("/+10");
		plus5Image = GameConfig.loadImage("/+5");
	}
}
