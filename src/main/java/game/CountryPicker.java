/*
 * Lets the player choose a country by first picking a letter, then a name from that letter's list,
 * and stores the choice on the midlet. The constructor builds two parallel tables indexed by
 * letter, paint draws a scrolling strip of letters above the current letter's list using palette 2
 * for selections, and keyPressed moves both indices with wraparound. Each letter change resets
 * countryIndex to 0, so it stays inside the newly chosen list.
 */
package game;

import javax.microedition.lcdui.Graphics;

import core.GameConfig;

final class CountryPicker
{
	/**
	 * letterIndex selects both the letter and its row of countries (0 to 25); countryIndex selects
	 * an entry within countries[letterIndex].
	 */
	private int letterIndex, countryIndex;
	
	private String[][] countries;
	
	private String[] letters;
	
	private final GameCanvas canvas;


	CountryPicker(GameCanvas inCanvas)
	{
		canvas = inCanvas;
		letterIndex = 0;
		countryIndex = 0;
		letters = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
		// Row n must hold the names under letters[n]. Each row ends with "other", so no row is
		// empty and the up/down wraparound always has a valid last index.
		countries = new String[][]{
				{"Algeria","Argentina","Armenia","Australia","Austria","Azerbaijan","other"},
				{"Bahrain","Bangladesh","Belgium","Bolivia","Bosnia","Botswana","Brazil","Brunei","Bulgaria","other"},
				{"Cambodia","Canada","Chile","China","Colombia","Croatia","Cuba","Cyprus","Czech Republic","other"},
				{"Denmark","other"},
				{"Ecuador","Egypt","Estonia","Ethiopia","other"},
				{"Finland","France","other"},
				{"Germany","Ghana","Greece","other"},
				{"Hong Kong","Hungary","other"},
				{"India","Indonesia","Iran","Ireland","Israel","Italy","other"},
				{"Jamaica","Japan","Jordan","other"},
				{"Kazakhstan","Kenya","Kuwait","other"},
				{"Latvia","Lebanon","Libya","Lithuania","other"},
				{"Macao","Macedonia","Malaysia","Mauritius","Mexico","Morocco","other"},
				{"Namibia","Nepal","Netherlands","New Zealand","Nigeria","Norway","other"},
				{"Oman","other"},
				{"Pakistan","Paraguay","Peru","Philippines","Poland","Portugal","other"},
				{"Qatar","other"},
				{"Romania","Russia","other"},
				{"Saudi Arabia","Serbia","Singapore","Slovakia","Slovenia","South Africa","Spain","Sri Lanka","Sweden","Switzerland","Syria","other"},
				{"Taiwan","Tanzania","Thailand","Turkey","other"},
				{"Uganda","Ukraine","United Arab Emirates","United Kingdom","United States","Uruguay","other"},
				{"Venezuela","Vietnam","other"},
				{"other"},
				{"other"},
				{"Yemen","other"},
				{"Zambia","Zimbabwe","other"}};
	}


	final void paint(Graphics g)
	{
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 128, 160);
		canvas.midlet.listFont.setPaletteIndex(1);
		canvas.midlet.listFont.drawText(g, "your country", GameConfig.instance.screenWidth / 2, 10, 
				Graphics.HCENTER | Graphics.TOP);
		for (int i = 0; i < 10; i++)
		{
			// For letterIndex 0 to 9 the strip shows a to j with the selected letter highlighted
			// in place.
			if(letterIndex<10)
			{
				if (i == letterIndex) {
					canvas.midlet.listFont.setPaletteIndex(2);
				} else {
					canvas.midlet.listFont.setPaletteIndex(1);
				}
				canvas.midlet.listFont.drawText(g, letters[i], 18 + (i*10), 30, 
						Graphics.TOP | Graphics.LEFT);	
			}
			else
			{
				// only ten letters fit, so the strip scrolls with the selected letter kept last
				if(i == 9)
				{
					canvas.midlet.listFont.setPaletteIndex(2);
				} else {
					canvas.midlet.listFont.setPaletteIndex(1);
				}
				// Example: letterIndex 12 ('m') draws letters[3] to letters[12], d to m, with m in
				// the last slot.
				canvas.midlet.listFont.drawText(g, letters[i+(letterIndex-9)], 18 + (i*10), 30, 
						Graphics.TOP | Graphics.LEFT);					
			}
		}
		// Entries are stacked 10 pixels apart starting at y 50, with the selected one highlighted.
		for (int i = 0; i < countries[letterIndex].length; i++)
		{
			if (i == countryIndex) {
				canvas.midlet.listFont.setPaletteIndex(2);
			} else {
				canvas.midlet.listFont.setPaletteIndex(1);
			}
			canvas.midlet.listFont.drawText(g, countries[letterIndex][i], GameConfig.instance.screenWidth / 2, 50+(i*10), 
					Graphics.HCENTER | Graphics.TOP);
		}
		canvas.midlet.listFont.setPaletteIndex(2);
		canvas.midlet.listFont.drawText(g, "<", 10, 30, 
				Graphics.TOP | Graphics.LEFT);	
		canvas.midlet.listFont.drawText(g, ">", GameConfig.instance.screenWidth-10, 30, 
				Graphics.TOP | Graphics.RIGHT);	
	}
	
	final void keyPressed(int keyCode)
	{
		if (keyCode == canvas.config.leftA || keyCode == canvas.config.leftB)
		{
			// Left from 'a' wraps to 'z' (0 + 25). countryIndex resets because the new row may be
			// shorter.
			letterIndex = letterIndex <= 0 ? letterIndex += 25 : (letterIndex -= 1);
			countryIndex = 0;
		}
		else
		if (keyCode == canvas.config.rightA || keyCode == canvas.config.rightB)
		{
			letterIndex = letterIndex >= 25 ? 0 : (letterIndex += 1);
			countryIndex = 0;
		}
		else
		if (keyCode == canvas.config.upA || keyCode == canvas.config.upB)
		{
			// Up from the first entry wraps to the last; for the two-entry 'd' row that gives
			// index 1 ("other").
			countryIndex = countryIndex <= 0 ? countryIndex += countries[letterIndex].length-1 : (countryIndex -= 1);
		}
		else
		if (keyCode == canvas.config.downA || keyCode == canvas.config.downB)
		{
			countryIndex = countryIndex >= countries[letterIndex].length-1 ? 0 : (countryIndex += 1);
		}
		else
		if (keyCode == canvas.config.selectA || keyCode == canvas.config.selectB)
		{		
			// The chosen name, which may be "other", is stored before the display switches to the
			// score form.
			canvas.midlet.country = countries[letterIndex][countryIndex];
			canvas.midlet.display.setCurrent(canvas.scoreForm);
		}
	}
}
