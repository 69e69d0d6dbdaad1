/*
 * Runs the menu-side screens of a GameCanvas as a state machine keyed by integer state codes.
 * setState prepares a screen: menu layout through the config, text lines and page for paged text,
 * and pendingScore flags. It always resets the cursor and sets the canvas state to 1. render draws
 * the current screen, and handleKey maps the config's paired key codes to cursor moves, paging,
 * volume changes and transitions. Most shared data lives on the owning canvas (lines, page,
 * pendingScore, volume, score form and picker), so transitions here change what the canvas sees.
 */
package game;

import javax.microedition.lcdui.Graphics;

import core.GameConfig;

/**
 * Menu Screen
 */
final class GameMenu
{
	/**
	 * Current screen code; the -20 branch of handleKey writes it directly, bypassing setState.
	 */
	int state;
	/**
	 * Index of the highlighted item in list states; every setState call resets it to 0.
	 */
	private int cursor;
	private final GameCanvas owner;
	
	GameMenu(GameCanvas inCanvas, int inState)
	{
		owner = inCanvas;

		// owner must be stored first, because setState reads and writes the canvas and its config.
		setState(inState);
	}


	/**
	 * Switches to screen inState; codes without a case (such as -20, 20 and 66) only set the
	 * state, owner.state and cursor.
	 */
	final void setState(int inState)
	{
		// Every transition writes 1 here, so callers that need another canvas state, as handleKey
		// does for states 6 and 7, must assign it after calling this.
		owner.state = 1;
		state = inState;
		switch (state)
		{
			case 0:						
				// Main menu layout values passed to placeMenu: start x 104, start y 25, spacing
				// 18.
				int sx = 104, sy = 25, sp = 18;
				
				// Returning to the main menu drops the score form and country picker references.
				if (owner.scoreForm != null) {
					owner.scoreForm = null;
				}
				if (owner.countryPicker != null) {
					owner.countryPicker = null;
				}

				owner.config.setMenu(state);
				owner.config.placeMenu(sx, sy, sp);
				break;
			case 1:
				owner.lines = new String[]{"Is there life on", 
										"Mars? Join our", "intrepid space", "travelling Sumo",
										"to find out. With", "the constitution of", "a mini truck and diet",
										"rich with flatulent", "gases, Spaceman Sumo", "is the only human", 
										"strong enough and", "heavy enough to", "brave the gravity",
										"less environment", "on Mars. Help him", "propel himself from", "one rocky outcrop", "to another in the",
										"hunt for elusive", "Martians.",};
				// Paged text starts from the first page.
				owner.page = 0;
				break;

			case 2:
				owner.lines = new String[]{"Guide Spaceman Sumo", "from one rocky", 
										"outcrop to another.", "Control the power", "and direction of", 
										"each jump to propel", "him. 4 & 6 control the", "direction, while 2 & 8", 
										"control power. Press", "5 to launch. Press 4", "to apply brakes to", 
										"make Spaceman Sumo", "stop instantly,", "press 6 to give", 
										"him a boost if", "required. Collect", "stars for bonus", 
										"points as well as", "to replenish boost", "and brake power."};
												
				owner.page = 0;

				// Opening the instructions also clears pendingScore.
				owner.pendingScore = 0;
				
				break;
			case 4:
				owner.lines = new String[]{"Retrieval of", "Global Scorecard", 
										"will depend on", "carrier networks", 
										"and handset", "compatibility"};
				break;

			case 5:
				owner.lines = new String[]{"Did you know that", "Zandor is a fatal", 
										"delicacy? Now", "experience the same",
										"heart pounding but", "yet deliciously", "prepared menu of",
										"games @ www", "zandorgames.example.", "What are you waiting",
										"for? Get Hooked!"
				};
				break;

			case 7:
				owner.lines = new String[]{"Submit your score", "to compete with", 
										"gamers all round", "the globe. (This",
										"feature will depend", "on carrier networks", "and handset",
										"compatibility.)"};
				break;

			case 30:
				// State 30 starts with pendingScore 1; up and down in handleKey switch it between
				// 1 and 2.
				owner.pendingScore = 1;
				break;

			case 99:						
				sx = 104;
				sy = 25;
				sp = 18;
				
				// Same layout as the main menu, but the score form and country picker are kept.
				owner.config.setMenu(state);
				owner.config.placeMenu(sx, sy, sp);
				break;
		}
		
		// Reset after the switch so each new screen starts at the first item.
		cursor = 0;
	}


	/**
	 * Repaints the whole screen: a black fill, the canvas background, then the current state's
	 * content; states without a case show only the background.
	 */
	final void render(Graphics g)
	{
		g.setColor(0, 0, 0); /* clear before drawing */
		g.fillRect(0, 0, GameConfig.instance.screenWidth, GameConfig.instance.screenHeight);

		owner.drawBackground(g);

		switch (state)
		{
			// States 0 and 10 share the list drawing.
			case 0:
				/* fall through */
			case 10:
			{					
					g.setColor(0x99, 0x00, 0x00);					
					// The bar is 15 pixels tall behind item cursor: for cursor 2 it covers y 37 to
					// 51, and item 2's text is drawn at y 41.
					g.fillRect(0, 10 + (cursor * 15) - 3, GameConfig.instance.screenWidth, 15);	
					
					for (int i = 0; i < owner.config.menuItems.length; i++)
					{			
						owner.midlet.menuFont.drawText(g, owner.config.menuItems[i],
								20, 10 + (i * 15) + 1, Graphics.TOP | Graphics.LEFT);						
					}

					// The volume bar appears only while item 2 reads exactly Sound on, so this
					// state needs at least three menu items.
					if (owner.config.menuItems[2].equals("Sound on")) 
					{
						// volume bar: clip the full bar to the current level
						g.drawImage(owner.soundOffIcon, 70, 36, Graphics.TOP | Graphics.LEFT);
						// The clip width is 5 pixels per volume step (0 to 25 for volume 0 to 5),
						// so only that share of the on icon shows over the off icon.
						g.setClip(79, 37, 5*(owner.volume), 15);
						g.drawImage(owner.soundOnIcon, 79, 37, Graphics.TOP | Graphics.LEFT);
						// The clip is widened to a fixed 320 by 320 area for later drawing.
						g.setClip(0, 0, 320, 320);
					}
			}
			break;

			case 1:
			case 2:
				// Story and instructions use paged text driven by owner.page.
				owner.drawPagedText(g, owner.lines, 10, 10, 10, 10);
				break;

			case 3:
			{					
				owner.midlet.menuFont.drawText(g, "Top Score", 
						GameConfig.instance.screenWidth/2, 25-15, Graphics.HCENTER | Graphics.TOP);

				owner.midlet.menuFont.drawText(g, "Top 5", 
						15, 25, Graphics.TOP | Graphics.LEFT);
				owner.midlet.menuFont.drawText(g, "Score", 
						GameConfig.instance.screenWidth/2, 25, Graphics.TOP | Graphics.LEFT);
				
				g.setColor(255, 255, 255);
				for (int i=0; i<5; i++)
				{	
					// Row i has its separator at y 33+10i and its rank and score at 35+10i, so row
					// 0 is at 35 and row 4 at 75.
					g.fillRect(5, 65+(i*10)+10-2-40, GameConfig.instance.screenWidth-10, 1);
					owner.midlet.menuFont.drawText(g, ""+(i+1), 
							15, 65+(i*10)+10-40, Graphics.TOP | Graphics.LEFT);
					// Shows the first five entries of the midlet's score array.
					owner.midlet.menuFont.drawText(g, ""+owner.midlet.scores[i], 
							GameConfig.instance.screenWidth/2, 65+(i*10)+10-40, Graphics.TOP | Graphics.LEFT);
				}
			}		
			break;
				
			case 4:
				owner.drawPagedText(g, owner.lines, 15, 25, 12, 10);
				// The Yes and No labels sit in the bottom corners, 18 pixels above the bottom
				// edge.
				owner.midlet.menuFont.drawText(g, "Yes(*)", 2,
						GameConfig.instance.screenHeight - 6 - 12, Graphics.TOP | Graphics.LEFT);
				owner.midlet.menuFont.drawText(g, "No(#)", GameConfig.instance.screenWidth - 2,
						GameConfig.instance.screenHeight - 6 - 12, Graphics.TOP | Graphics.RIGHT);					
				break;

			case 5:
				owner.drawPagedText(g, owner.lines, 10, 10, 12, 10);
				break;

			case 6:
			case 30:
			{			
				// States 6 and 30 draw the shared wrapped text at the config's textY and spacing.
				GameConfig.instance.wrappedText.drawLines(g, owner.config.textY, owner.config.textSpacing, GameConfig.instance.textImage);		
				break;
			}

			case 7:
				owner.drawPagedText(g, owner.lines, 10, 10, 12, 10);
				owner.midlet.menuFont.drawText(g, "Yes(*)", 2,
						GameConfig.instance.screenHeight - 6 - 12, Graphics.TOP | Graphics.LEFT);
				owner.midlet.menuFont.drawText(g, "No(#)", GameConfig.instance.screenWidth - 2,
						GameConfig.instance.screenHeight - 6 - 12, Graphics.TOP | Graphics.RIGHT);
				break;

			case 99:
			{					
					g.setColor(0x99, 0x00, 0x00);					
					// Same list layout as the main menu, shifted 10 pixels down and right, with no
					// volume bar.
					g.fillRect(0, 20 + (cursor * 15) - 3, GameConfig.instance.screenWidth, 15);	
					
					for (int i = 0; i < owner.config.menuItems.length; i++)
					{			
						owner.midlet.menuFont.drawText(g, owner.config.menuItems[i],
								30, 20 + (i * 15) + 1, Graphics.TOP | Graphics.LEFT);						
					}
			}
			break;

			default:
				return;
		}
	}

	
	/**
	 * Each logical key accepts two codes from the config (A and B variants); explicit cases handle
	 * screen-specific keys, and the default branch handles OK, up, down, left and right for the
	 * remaining states.
	 */
	final void handleKey(int keyCode)
	{
		int keyOK = owner.config.selectA;
		int keyOK2 = owner.config.selectB;
		int keyUp = owner.config.upA;
		int keyUp2 = owner.config.upB;
		int keyDown = owner.config.downA;
		int keyDown2 = owner.config.downB;
		int keyLeft = owner.config.leftA;
		int keyLeft2 = owner.config.leftB;
		int keyRight = owner.config.rightA;
		int keyRight2 = owner.config.rightB;
		int keyYes = owner.config.yesA;
		int keyYes2 = owner.config.yesB;
		int keyNo = owner.config.noA;
		int keyNo2 = owner.config.noB;
		
		switch (state)
		{
			case -200:
				// OK moves from -200 to the -20 choice screen with the cursor at 0.
				if (keyCode == keyOK || keyCode == keyOK2)
				{
					setState(-20);
				}
				break;

			case 1:
				if (keyCode == keyOK || keyCode == keyOK2)
				{
					owner.startGame();
				}
				else
				if (keyCode == keyDown || keyCode == keyDown2)
				{
					// Down and up step owner.page by one.
					owner.page += 1;
				}
				else
				if (keyCode == keyUp || keyCode == keyUp2)
				{
					owner.page -= 1;
				}
				break;

			// Instructions, top scores and the about screen all return to the main menu on OK.
			case 2:
			case 3:
			case 5:
				if (keyCode == keyOK || keyCode == keyOK2)
				{
					setState(0);
				}
				else
				if (keyCode == keyDown || keyCode == keyDown2)
				{
					owner.page += 1;
				}
				else
				if (keyCode == keyUp || keyCode == keyUp2)
				{
					owner.page -= 1;
				}
				break;

			case 4:
				if (keyCode == keyNo || keyCode == keyNo2)
				{
					setState(0);
				}
				else
				if (keyCode == keyYes || keyCode == keyYes2)
				{		
					// Yes creates the global score fetcher and hands the canvas to state -4.
					owner.scoreboard = new GlobalScores(owner.midlet, owner.config, 110);
					owner.state = -4;
				}
				break;

			case 6:
				// Any key leaves state 6; owner.state is assigned after setState because setState
				// always writes 1 to it.
				setState(66);
				owner.state = 6;
				break;

			case 7:
				if (keyCode == keyYes || keyCode == keyYes2) {
					// The picker and form are created only if absent, so existing instances are
					// reused.
					if (owner.countryPicker == null) {
						owner.countryPicker = new CountryPicker(owner);
					}
					if (owner.scoreForm == null) {
						owner.scoreForm = new ScoreForm(owner.midlet);
					}	
					// setScore gets true on Yes and false on No, along with the current
					// pendingScore.
					owner.scoreForm.setScore(true, owner.pendingScore);
					owner.state = 10;
				}
				else
					if (keyCode == keyNo || keyCode == keyNo2) {
						if (owner.scoreForm == null) {
							owner.scoreForm = new ScoreForm(owner.midlet);
						}
						owner.scoreForm.setScore(false, owner.pendingScore);
						// No fills both fields with AAA, copies them into the midlet's player name
						// and email, and saves the scores before returning to the menu.
						owner.scoreForm.nameField.setString("AAA");
						owner.scoreForm.emailField.setString("AAA");
						owner.scoreForm.midlet.playerName = owner.scoreForm.nameField.getString();
						owner.scoreForm.midlet.email = owner.scoreForm.emailField.getString();
						owner.scoreForm.saveScores();
						
						setState(0);	
						owner.state = 1;
					}
				break;
			
			default:
				if (keyCode == keyOK || keyCode == keyOK2) {
					switch (state)
					{
						// Cursor 0 returns to the main menu; otherwise the timer is reset,
						// pendingScore becomes 1 and state is set to -200 directly, so cursor and
						// owner.state keep their values.
						case -20:
							if (cursor == 0)
							{
								setState(0);
							}
							else
							{
								owner.stateTimer = 0;
								owner.pendingScore = 1;
								state = -200;
							}
							break;

						case 0:
							switch (cursor) {
								case 0:
									// Play shows the story screen, clears pendingScore and the
									// menu items, and stops sounds; OK on the story screen then
									// starts the game.
									setState(1);
									owner.pendingScore = 0;
									owner.config.menuItems = null;
									owner.config.stopSounds();
									break;
								case 1:
									setState(2);							
									break;
								case 2:	
									// The sound toggle keeps the main menu open and the cursor in
									// place.
									owner.config.toggleSound();
									break;
								case 3:
									setState(3);
									break;
								case 4:
									setState(4);
									break;
								case 5: 
									setState(5);
									break;
								case 6:
								{
									// Sounds are stopped before the midlet exits.
									owner.config.stopSounds();
									owner.midlet.exitApp();
								}
								break;
							}
							break;

						case 1:
							setState(0);
							break;

						case 10:
							// Cursor 0 returns to the main menu, 1 opens state 30 and 2 opens
							// state 20.
							switch (cursor) {
								case 0:
									setState(0);
									break;
								case 1:
									setState(30);
									break;
								case 2:
									setState(20);
									break;
							}
							break;

						case 30:
							// OK in state 30 hands the canvas to state 3 and clears pendingScore.
							owner.state = 3;
							owner.pendingScore = 0;
							break;

						case 99:
							// Pause choices: 0 resumes play, 1 restarts, 2 drops the forms,
							// requests garbage collection and returns to the main menu, 3 exits.
							if (cursor == 0) 
							{					
								owner.state = 3;
								owner.paused = false;
							}
							else
							if (cursor == 1) 
							{
								owner.startGame();
							}					
							else
							if (cursor == 2) 
							{					
								owner.scoreForm = null;
								owner.countryPicker = null;
								System.gc();
								owner.menu.setState(0);
								owner.state = 1;
							}
							else
							if (cursor == 3) 
							{					
								owner.midlet.exitApp();
							}				
							break;
					}
				}
				else
				if (keyCode == keyDown || keyCode == keyDown2) {
					switch (state)
					{
						case -100:
							// In state -100, down steps pendingScore from 1 to 2 to 3 and stops at
							// 3; up steps it back toward 1.
							if (owner.pendingScore == 1) {
								owner.pendingScore = 2;
							}
							else
							if (owner.pendingScore == 2) {
								owner.pendingScore = 3;
							}
							break;
						case 0:
						case 99:
							// With 7 items, cursor 6 becomes 7, and 7 % 7 gives 0.
							cursor = ++cursor % owner.config.menuItems.length; // next item (wrap around)
							break;
						case 30:
							owner.pendingScore = 2;
							break;
					}
				}
				else
				if (keyCode == keyUp || keyCode == keyUp2) {
					switch (state)
					{
						case -100:
							if (owner.pendingScore == 2) {
								owner.pendingScore = 1;
							}
							else
							if (owner.pendingScore == 3) {
								owner.pendingScore = 2;
							}
							break;
						case 0:
						case 99:
							// With 7 items, cursor 0 becomes -1, and adding 7 gives 6.
							if (--cursor < 0) { // prev item (wrap around)
								cursor += owner.config.menuItems.length;
							}
							break;
						case 30:
							owner.pendingScore = 1;
							break;
					}
				}
				else
				if (keyCode == keyLeft || keyCode == keyLeft2) {
					switch(state)
					{
						case 0:							
							// Volume runs from 0 to 5 on the main menu, and each of the five
							// volume controls gets volume*20, so volume 3 sets level 60.
							if (owner.volume>0) {
								owner.volume--;
								owner.config.firstVolume.setLevel(owner.volume*20);
								owner.config.secondVolume.setLevel(owner.volume*20);
								owner.config.thirdVolume.setLevel(owner.volume*20);
								owner.config.fourthVolume.setLevel(owner.volume*20);
								owner.config.fifthVolume.setLevel(owner.volume*20); 
							} 
							break;
						default:
					}
				}
				else
					if (keyCode == keyRight || keyCode == keyRight2) {
						switch(state)
						{
							case 0:
								// Right raises the volume by one, up to 5, with the same scaling.
								if (owner.volume<5) {
									owner.volume++;
									owner.config.firstVolume.setLevel(owner.volume*20);
									owner.config.secondVolume.setLevel(owner.volume*20);
									owner.config.thirdVolume.setLevel(owner.volume*20);
									owner.config.fourthVolume.setLevel(owner.volume*20);
									owner.config.fifthVolume.setLevel(owner.volume*20); 
								} 	
								break;
							default:
						}
					}
				break;
		}
	}
}
