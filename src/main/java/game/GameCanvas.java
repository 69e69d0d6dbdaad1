/*
 * Drives the whole game screen as a state machine: the integer state chooses what paint draws and
 * how keyPressed reacts, and most moves between screens are plain assignments to it, made here, in
 * GameController and in ScoreForm. A thread started by the constructor loops forever, requesting a
 * repaint about every 60 ms. Each paint call is therefore one frame, and stateTimer counts frames
 * within the current state. The flow runs from a splash loading bar to a sound prompt, then a
 * full-screen image, then the menu. From the menu it goes into play, where GameController renders,
 * updates and takes keys until it switches to the results screen.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import core.GameConfig;
import app.hud.GameState;
import app.hud.SceneRenderer;

public final class GameCanvas extends Canvas implements Runnable {

    GameMIDlet midlet;
    /**
     * Frame counter whose meaning depends on the state: splash progress in -1, a value held at 20
     * in -3, and in 8 which half of a two-part story page is shown (1 or 2, 0 for none). In 3,
     * GameController counts end-of-round frames with it.
     */
    int stateTimer;
    /**
     * Screen codes: -1 splash bar, -2 sound prompt, -3 black screen, -4 online scoreboard, 0
     * full-screen image, 1 menu, 3 play, 8 story text, 10 country picker, 11 round results; -10 is
     * handled only by keyPressed.
     */
    int state;

    /**
     * Score of the finished round waiting to be submitted; set from the results screen and zeroed
     * when the score is saved offline or the form is cancelled.
     */
    int pendingScore;
    GameMenu menu;
    private Image background;
    private Image soundIcon;
    ScoreForm scoreForm;
    GlobalScores scoreboard;
    CountryPicker countryPicker;
    GameConfig config;
    private GameController controller;
    private Thread gameThread;
    GameState gameState;
    SceneRenderer renderer;
    Image soundOnIcon;
    Image soundOffIcon;
    private Image arrowUpIcon;
    private Image arrowDownIcon;
    int volume;
    private int pageCount;
    int page;
    String lines[];
    boolean paused;
    /**
     * Whole seconds of unpaused play, counted by the run loop and cleared by startGame; static, so
     * every instance shares it.
     */
    private static int seconds;
    private long frameStart;
    private long frameElapsed;
    private long secondStart;
    /**
     * True while a one-second window that began at secondStart is open; cleared when the window
     * closes, so the next loop pass opens a new one.
     */
    private boolean secondTicking;

    /**
     * Builds the shared GameState and SceneRenderer and loads the splash and icon images. The
     * frame thread is started last, so the first paint already finds state -1 and every image set.
     */
    public GameCanvas(GameMIDlet midlet, GameConfig config) {
        volume = 5;
        this.midlet = midlet;
        this.config = config;
		
        gameState = new GameState();
        gameState.config = config;
		
        renderer = new SceneRenderer(gameState);
        renderer.screenImage = GameConfig.loadImage("/l_s60");
			
		soundIcon = GameConfig.loadImage("/sound");
        soundOnIcon = GameConfig.loadImage("/vol1");		
        soundOffIcon = GameConfig.loadImage("/vol0");		
        arrowUpIcon = GameConfig.loadImage("/aru");
        arrowDownIcon = GameConfig.loadImage("/ard");
		
		state = -1;

        startThread();
    }

    /**
     * Starts a new loop thread unless called from the current loop thread, where it does nothing;
     * a call from any other thread starts another loop even if one is already running.
     */
    final void startThread() {
        if (Thread.currentThread() != gameThread) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Resets per-round counters and the renderer's frame, phase and offsets before entering play.
     * stateTimer must be 0 here because GameController.update counts it up from there once the
     * round timer runs out.
     */
    final void startGame() {
        stateTimer = 0;
        state = 3;
        paused = false;
        seconds = 0;
        pendingScore = 0;
        renderer.frame = 1;
        renderer.phase = 0;
        renderer.offsetX = 0;
        renderer.offsetY = 0;

        // The controller is built only for the first game, since its constructor also loads the
        // renderer's images; later games only clear the game state through reset.
        if (controller == null) {
            controller = new GameController(this);
        } else {
            controller.reset();
        }
    }

    public final void paint(Graphics g) {

        // Every state draws its text with palette 1 of the text renderer.
        midlet.textRenderer.setPaletteIndex(1);
        switch (state) {
		case -1:		
			g.setColor(255, 255, 255);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.drawImage(renderer.screenImage, GameConfig.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
			// stateTimer gains one per paint. It gains one more when the incremented value is in
			// 11..14 or 60..90; in 15..59 the extra step is taken back by the next check. So the
			// bar moves two steps per frame in those ranges and one step otherwise.
			stateTimer++;
			if (stateTimer<105){
				g.setColor(0, 0, 0);
				g.fillRect((GameConfig.screenWidth-100)/2, GameConfig.screenHeight-15, 100, 10);
			}
			// The red fill is stateTimer - 5 pixels wide over the 100-pixel black track and
			// reaches the full 100 at 105. Steps after 90 are single, so the timer lands on 106
			// exactly, which moves to the sound prompt.
			if((stateTimer>4)&&(stateTimer<=105)){
				if((stateTimer>10)&&(stateTimer<=90))
					stateTimer++;
				if((stateTimer>15)&&(stateTimer<=60))		
					stateTimer--;
				g.setColor(255, 0, 0);
				g.fillRect(((GameConfig.screenWidth-100)/2), GameConfig.screenHeight-15, (stateTimer-5), 10);
			}
			switch (stateTimer) {
			case 106:
                state = -2;
				stateTimer = 0;
				break;
			default:
				break;
			}
			break;
		case -2:		
			g.setColor(255, 255, 255);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			g.drawImage(soundIcon, GameConfig.screenWidth/2, GameConfig.screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
			g.setColor(0, 0, 0);
			g.fillRect(0, GameConfig.screenHeight-15, GameConfig.screenWidth, 15);	
			
			// Sound prompt: keyPressed maps the configured yes and no keys to starting with or
			// without music.
			midlet.softKeys.setPaletteIndex(1);				
			midlet.softKeys.drawText(g, "Yes(*)", 5, GameConfig.screenHeight-15+1, Graphics.TOP | Graphics.LEFT);
			midlet.softKeys.drawText(g, "No(#)", GameConfig.screenWidth-5, GameConfig.screenHeight-15+1, Graphics.TOP | Graphics.RIGHT);
			break;
		case -3:
			g.setColor(0, 0, 0);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			
			// The counter climbs to 21 and is stepped back, so it stays at 20 for as long as this
			// state lasts.
			stateTimer++;
			switch (stateTimer) {
			case 21:
				stateTimer--;
				break;
			default:
				break;
			}	
			break;
		case -4:
			drawBackground(g);
			scoreboard.drawScores(g);
			break;		
        case 8:
            drawBackground(g);
            // The wrapped text laid out by showStory, with one of two glyphs at the bottom marking
            // which half of a two-part page is shown; with stateTimer 0 neither glyph is drawn.
            GameConfig.wrappedText.drawLines(g, config.textX, config.textY, GameConfig.textImage);
            switch (stateTimer) {
            case 1:
                WrappedText.drawText(g, "}", GameConfig.screenWidth / 2, GameConfig.screenHeight - 15, GameConfig.textImage);
                break;

            case 2:
                WrappedText.drawText(g, "{", GameConfig.screenWidth / 2, GameConfig.screenHeight - 15, GameConfig.textImage);
                break;
            }
            break;

        case 0:
            g.drawImage(renderer.screenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            break;

        case 1:
            menu.render(g);
            break;

        case 3:
            // Render comes before update, so each frame shows the state left by the previous tick.
            // While paused, neither runs and only the PAUSED label is drawn.
            if (!paused) {
                controller.render(g);
                controller.update();
				break;
			}		
            midlet.textRenderer.drawText(g, "PAUSED", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 - 15, Graphics.TOP | Graphics.HCENTER);          
            break;

        case 10:
            drawBackground(g);
            countryPicker.paint(g);
            break;

        case 11:
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            drawBackground(g);
            g.drawImage(renderer.screenImage, GameConfig.screenWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);

            // Results screen: the bonus and the score are drawn right-aligned to the centre line,
            // under the two images loaded by GameController.
            SceneRenderer.drawNumber(g, renderer.numberImages, GameConfig.screenWidth / 2, 30, gameState.bonus, 8, Graphics.TOP | Graphics.RIGHT);
			g.drawImage(renderer.overlayImage, GameConfig.screenWidth / 2, 60, Graphics.TOP | Graphics.HCENTER);
            SceneRenderer.drawNumber(g, renderer.numberImages, GameConfig.screenWidth / 2, 80, gameState.score, 8, Graphics.TOP | Graphics.RIGHT);
            break;
        }		
		// A dark red band from y 260 downward is painted after every state.
		g.setColor(0x990000);
        g.fillRect(0, 260, GameConfig.screenWidth, 100);		
    }

    /**
     * Loads one story page into the shared wrapped text with the same layout for every page, then
     * switches to state 8. Pages 2 and 5 come in two halves chosen by stateTimer, which the caller
     * must set to 1 or 2 first; any other value keeps the previous text. Pages 0 and 3 clear
     * stateTimer, so no half marker is drawn.
     */
    private void showStory(int page) {
        switch (page) {
        case 0:
            GameConfig.wrappedText.setText("A single dairy cow belches and farts 114 kilos of  methane a year which is  equivalent to 2,622 kilos of carbon dioxide.", 25);
            config.layoutText(106 - 2, 50, 13);
			stateTimer=0;
            break;

        case 1:
            GameConfig.wrappedText.setText("China has set up the world\u2019s largest cow-dung methane power plant. With an investment of   $US5.7 million, the plant is  able to supply 10 million  kilowatt-hours of electricity to the national power grid.", 25);
            config.layoutText(106 - 2, 50, 13);
            break;

        case 2:			
            if (stateTimer == 1)
				GameConfig.wrappedText.setText("Worldwide, 1.2 billion large  ruminants, including cows,  produce an estimated 80 million tons of methane annually, accounting for some 28 percent of global methane emissions from human-related activities,", 25);				
			else if (stateTimer == 2)
				GameConfig.wrappedText.setText(" according to the U.S. Environmental Protection Agency.", 25);
			
			config.layoutText(106 - 2, 50, 13);
            break;

        case 3:
            GameConfig.wrappedText.setText("About one cubic foot of gas may be generated from one pound of cow manure at 75 F. This is enough gas to cook a day's  meals for 4-6 people.", 25);
            config.layoutText(106 - 2, 50, 13);
			stateTimer=0;
            break;

        case 4:
            GameConfig.wrappedText.setText("A Japanese university has  obtained a patent for the  technique of reducing methane emissions from cows by  supplementing the animals' diet with cysteine, a type of amino acid, and nitrate.", 25);
            config.layoutText(106 - 2, 50, 13);        
			break;

        case 5:            			
			if (stateTimer == 1)
				GameConfig.wrappedText.setText("Methane gas from cows kills  5 on a dairy farm in Virginia. The incident occured when farmer Tom Brenner climbed into a manure pit to clear a clogged  pipe. The deadly methane gas that filled the pit claimed his life ", 25);
			else if (stateTimer == 2) 	
				GameConfig.wrappedText.setText(" along with 4 others that struggled to rescue him.", 25);

			config.layoutText(106 - 2, 50, 13); 		
            break;
        }
		
        state = 8;
    }

    public final void keyPressed(int key) {


        switch (state) {
        default:
            break;

        case -2:
            // Both answers reload config with its level and sounds and swap in the image that
            // state 0 shows; yes sets mode 1 and starts music, no sets mode 2 without it.
            if (key == config.yesA || key == config.yesB) {
                renderer.screenImage = null;
                renderer.screenImage = GameConfig.loadImage("/it");
                config.reset();
                config.mode = 1;
                config.loadLevel();
				config.loadSounds();			
				config.startMusic();
				
                state = 0;
            } 
			else if (key == config.noA || key == config.noB) {
                renderer.screenImage = null;
                renderer.screenImage = GameConfig.loadImage("/it");
                config.reset();
               	config.mode = 2;
                config.loadLevel();
				config.loadSounds();			
                state = 0;
            }
            break;

        case -4:
			if (key != config.selectA && key != config.selectB) {
				scoreboard.scroll(key);				
				break;
			}
			
			// Select returns to the menu at its state 0 and drops the scoreboard; any other key
			// scrolls it.
			state = 1;
			menu.setState(0);
			scoreboard = null;				
			break;
			
		case -3:		
            if (key != config.selectA && key != config.selectB) {
            } else {
				// Select either returns the menu to state 0 when it is at -99 or starts a new
				// game; other keys are ignored.
				if (menu.state == -99){
					menu.setState(0);
					break;
				}				
                startGame();				
			}
            break;

        case 8:
            if (key == config.selectA || key == config.selectB) {
                state = 3;
            } else if (key == config.downA || key == config.downB) {
                stateTimer = 2;
                showStory(5);
            } else if (key == config.upA || key == config.upB) {
                stateTimer = 1;
                showStory(5);
            }
            break;

        case 10:
            countryPicker.keyPressed(key);
            break;

        case 11:
            if (key == config.selectA || key == config.selectB) {			
				// Keeps the round's score for submission and frees both results images before
				// setting the menu to 7; state itself is not changed here.
				pendingScore = gameState.score;
                menu.setState(7);
                renderer.screenImage = null;
				renderer.overlayImage = null;
            }

            break;

        case -10:
            if (key == config.selectA || key == config.selectB) {
                state = 1;
				renderer.screenImage = null;
            }

            break;

        case 0:
            if (key == config.selectA || key == config.selectB) {			
				renderer.screenImage = null;
                // The menu and its background image are created on first leaving the image screen,
                // after which drawBackground has an image to draw.
                menu = new GameMenu(this, 0);
				background = GameConfig.loadImage("/mbg");
                state = 1;			
            }
            break;

        case 1:
            menu.handleKey(key);
            break;

        case 3:
            // During play, yes toggles pause and opens the menu at 99, creating the menu if none
            // exists yet; no only toggles pause; every other key goes to the controller.
            if (key == config.yesA || key == config.yesB) {
                paused = !paused;

                if (menu == null) {
                    menu = new GameMenu(this, 99);
                } else {
                    menu.setState(99);
                }

                state = 1;
            } else if (key == config.noA || key == config.noB) {
                paused = !paused;
            } else {
                controller.handleKeyPressed(key);
            }

            break;
        }
    }

    /**
     * Key releases matter only during play.
     */
    public final void keyReleased(int i) {
        switch (state) {
        default:
            break;

        case 3:
        	controller.handleKeyReleased(i);
			break;
        }
    }

    /**
     * Paces the game: each pass requests a repaint and then sleeps for the rest of a 60 ms budget,
     * giving at most about 16 passes a second. A pass that already took 60 ms or more does not
     * sleep.
     */
    public final void run() {
        while (true) {
            frameStart = System.currentTimeMillis();

            if (!secondTicking) {
                secondStart = System.currentTimeMillis();
                secondTicking = true;
            }

            repaint();
            frameElapsed = System.currentTimeMillis() - frameStart;

            if (frameElapsed < 60L) {
                try {
                    Thread.sleep(60L - frameElapsed);
                } catch (InterruptedException _ex) {
                }
            }

            // Once at least 1000 ms have passed since the window began, one second is added unless
            // paused, and the next pass opens a new window.
            if (System.currentTimeMillis() - secondStart >= 1000L) {
                if (!paused) {
                    seconds++;
                }

                secondTicking = false;
            }
        }
    }

    public final void drawBackground(Graphics g) {
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws one page of strings, linesPerPage at a time, after clamping the shared page field into
     * 1..pageCount. For 7 strings at 3 per page, pageCount is 3 and page 3 covers indexes 6..8.
     */
    public final void drawPagedText(Graphics graphics, String strings[], int x, int y, int linesPerPage, int lineSpacing) {
        if (strings.length % linesPerPage == 0) {
            pageCount = strings.length / linesPerPage;
        } else {
            pageCount = strings.length / linesPerPage + 1;
        }

        if (page < 1) {
            page = 1;
        }

        if (page > pageCount) {
            page = pageCount;
        }

        int end = page * linesPerPage;
        for (int line = end - linesPerPage; line < end; line++) {
            midlet.textRenderer.drawText(graphics, strings[line], x, y + (line - end + linesPerPage) * lineSpacing, Graphics.TOP | Graphics.LEFT);

            // Setting line to 100 ends the loop after the last string, so in that example the
            // short final page draws only index 6.
            if (line == strings.length - 1) {
                line = 100;
            }
        }

        // The first of several pages gets a down arrow, the last gets an up arrow 6 pixels higher,
        // middle pages get both, and a single page gets none.
        if (page == 1 && pageCount != 1) {
            graphics.drawImage(arrowDownIcon, GameConfig.screenWidth / 2, GameConfig.screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
        } else if (page == pageCount && pageCount != 1) {
            graphics.drawImage(arrowUpIcon, GameConfig.screenWidth / 2, (GameConfig.screenHeight - 2) - 6, Graphics.BOTTOM | Graphics.HCENTER);
        } else if (pageCount > 1) {
            graphics.drawImage(arrowUpIcon, GameConfig.screenWidth / 2, (GameConfig.screenHeight - 2) - 6, Graphics.BOTTOM | Graphics.HCENTER);
            graphics.drawImage(arrowDownIcon, GameConfig.screenWidth / 2, GameConfig.screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }
}
