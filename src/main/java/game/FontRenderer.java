package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text from a glyph strip: one row of equal cells, the characters ' ' to '~' in order.
 */
final class FontRenderer {
	private static String characters;

	static void init() {
		if (characters == null) {
			StringBuffer buffer = new StringBuffer();
			for (char c = ' '; c <= '~'; c++) {
				buffer.append(c);
			}
			characters = buffer.toString();
		}
	}

	/** text centred on x, its top at y, spacing pixels between the cells */
	static void drawString(Graphics g, String text, int x, int y, int spacing, Image font) {
		int cell = font.getWidth() / characters.length();
		int left = x - (text.length() * (cell + spacing) - spacing) / 2;
		int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		for (int i = 0; i < text.length(); i++) {
			int index = characters.indexOf(text.charAt(i));
			if (index >= 0) {
				int cellX = left + i * (cell + spacing);
				g.clipRect(cellX, y, cell, font.getHeight());
				g.drawImage(font, cellX - index * cell, y, Graphics.TOP | Graphics.LEFT);
				g.setClip(clipX, clipY, clipWidth, clipHeight);
			}
		}
	}
}
