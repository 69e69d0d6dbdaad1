/*
 * Splits text on single spaces, packs the words greedily into lines no longer than a character
 * limit, and draws the stored lines one below another at x = width/2 through the shared
 * FontRenderer. setText must run before drawLines, because drawLines reads the lines it stores.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WrappedText
{
	private static FontRenderer renderer;

	private int width;
	private String[] lines;
	

	public WrappedText(int setwidth, int setlineCount)
	{
		width = setwidth;
		renderer = new FontRenderer();
		FontRenderer.init();
	}
	
	public static void drawText(Graphics g, String s, int x, int y, Image target)
	{
		FontRenderer.drawString(g, s, x, y, 0, target);
	}
	
	public final void drawLines(Graphics g, int y, int lineSpacing, Image target)
	{
		// Line i is drawn at y + i*lineSpacing; null slots, including the trailing one from
		// wrapLines, are skipped.
		for (int i = 0; i < lines.length; i++)
		{
			if (lines[i] != null)
			{
				drawText(g, lines[i], width / 2, y + i * lineSpacing, target);
			}
		}
	}
	
	public final void setText(String input, int wrapCount)
	{
		String separator = " ";
		
		String inputLine = input;
		int index = 0;
		Vector list = new Vector();
		int offset = 0;
		
		// Each space ends a word, so consecutive spaces give empty words.
		for (index = inputLine.indexOf(separator); 
			index < inputLine.length() && index != -1; 
			index = inputLine.indexOf(separator, index + separator.length())) {
				list.addElement(inputLine.substring(offset, index));
				offset = index + separator.length();
		}
		// With a one-character separator this starts at offset, taking the text after the last
		// space.
		list.addElement(inputLine.substring(offset + 1 - separator.length(), inputLine.length()));
		String[] array = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			array[i] = (String)list.elementAt(i);
		}
		
		lines = wrapLines(array, wrapCount);
	}
	
	private static String[] wrapLines(String[] input, int w)
	{
		String line = null;
		String word = "";
		
		Vector list = new Vector();
		for (int i = 0; i < input.length; i++)
		{
			line = word;
			word = word.length() == 0 ? input[i] : word + " " + input[i];
			// With limit 7 and the words Did, you, know: Did you fits at 7, adding know makes 12,
			// so Did you is emitted and know starts the next line.
			if (word.length() > w)
			{
				list.addElement(line);
				word = input[i];
			}
		}
		list.addElement(word);
		// One extra slot is left null at the end.
		String[] output = new String[list.size() + 1];
		for (int i = 0; i < list.size(); i++) {
			output[i] = (String)list.elementAt(i);
		}
		return output;
	}
}
