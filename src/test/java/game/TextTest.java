/*
 * Tests ImageFont placement and palettes, and WrappedText wrapping, after starting the phone
 * environment once. draw() renders text onto a black image and scans every pixel for the box of
 * non-black pixels and a sample colour. Comparing boxes drawn at different anchors checks the
 * font's offsets. The wrapping test reads WrappedText's private lines by reflection, checks each
 * against the width and rejoins them to compare with the input.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import app.font.ImageFont;

/** ImageFont's placement and palettes, and WrappedText's wrapping. */
public class TextTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	/** {left, top, right, bottom} of what the text drew, and the colour of its last pixel */
	private static int[] draw(ImageFont font, String text, int x, int y, int anchor) {
		Image image = Image.createImage(176, 100);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 176, 100);
		font.drawText(g, text, x, y, anchor);
		// Minimums start at the image size and maximums at -1, so an empty drawing returns {176,
		// 100, -1, -1, 0}.
		int[] box = {176, 100, -1, -1, 0};
		for (int py = 0; py < 100; py++) {
			for (int px = 0; px < 176; px++) {
				int rgb = Phone.pixel(image, px, py);
				// Black is the background, so any glyph pixel of colour 0 goes unseen.
				if (rgb != 0) {
					// Scanning row by row, the colour left at the end is that of the lowest, then
					// rightmost, drawn pixel.
					box = new int[] {Math.min(box[0], px), Math.min(box[1], py), Math.max(box[2], px), Math.max(box[3], py), rgb};
				}
			}
		}
		return box;
	}

	@Test
	public void imageFontPlacesTextByItsAnchor() {
		ImageFont font = Phone.midlet.listFont;
		font.setPaletteIndex(1);
		int[] left = draw(font, "HIM", 20, 30, Graphics.TOP | Graphics.LEFT);
		// Three 5-pixel glyphs with 1-pixel gaps make a 17-pixel-wide string.
		assertTrue(left[0] >= 20 && left[2] < 20 + 17 && left[2] > 20 + 10);   // three 5-pixel glyphs, 1 apart
		assertTrue(left[1] >= 30 && left[3] < 40);
		assertEquals(0xFFFFFF, left[4]);
		int[] right = draw(font, "HIM", 100, 30, Graphics.TOP | Graphics.RIGHT);
		// The anchor moves 80 right and RIGHT pulls the text back by its 17-pixel width.
		assertEquals(left[0] + 80 - 17, right[0]);
		int[] centre = draw(font, "HIM", 100, 50, Graphics.BOTTOM | Graphics.HCENTER);
		// HCENTER pulls back half of 17, rounded down to 8.
		assertEquals(left[0] + 80 - 8, centre[0]);
		// The anchor moves 20 down and BOTTOM lifts the text by a 10-pixel height, a net shift of
		// 10.
		assertEquals(left[3] + 10, centre[3]);
		font.setPaletteIndex(2);
		assertEquals(0xFFCC00, draw(font, "HIM", 20, 30, Graphics.VCENTER | Graphics.LEFT)[4]);
		try {
			// LEFT and RIGHT together are an invalid anchor.
			font.drawText(Image.createImage(10, 10).getGraphics(), "HIM", 0, 0, Graphics.LEFT | Graphics.RIGHT);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			// Index 3 is out of range, so no fourth palette exists.
			font.setPaletteIndex(3);
			fail();
		} catch (IndexOutOfBoundsException expected) {
		}
	}

	@Test
	public void wrappedTextKeepsLinesWithinTheWidth() throws Exception {
		String text = "A single dairy cow belches and farts 114 kilos of methane a year which is equivalent to 2,622 kilos of carbon dioxide.";
		WrappedText wrapped = new WrappedText(176, 10);
		wrapped.setText(text, 25);
		Field field = WrappedText.class.getDeclaredField("lines");
		field.setAccessible(true);
		String[] lines = (String[]) field.get(wrapped);
		StringBuffer joined = new StringBuffer();
		// The array can be longer than the text needs, so the loop stops at the first null.
		for (int i = 0; i < lines.length && lines[i] != null; i++) {
			assertTrue(lines[i], lines[i].length() <= 25);
			// Trimming and rejoining with one space restores the text only if wrapping drops
			// nothing but the spaces between words.
			joined.append(' ').append(lines[i].trim());
		}
		assertEquals(text, joined.toString().trim());
		// More than four lines shows the text was really split.
		assertTrue(lines.length > 4);
	}
}
