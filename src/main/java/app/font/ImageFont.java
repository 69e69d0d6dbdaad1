/*
 * Loads a bitmap font from one resource laid out as a line-height byte, then 4-byte glyph records,
 * then an embedded PNG strip, and draws strings from it. The constructor fills a glyph table keyed
 * by character code. It also builds one Image per palette by rewriting the PNG's PLTE chunk, or
 * one plain Image when no palettes are given. drawText checks the anchor, measures the text and
 * shifts the origin. drawGlyphs then clips to each glyph cell and draws the strip under it, using
 * the image chosen by setPaletteIndex.
 */
package app.font;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageFont extends Sprite {
	private Image[] frames;
	private int[][] palettes;
	private int paletteIndex;
	private final int lineHeight;
	/**
	 * One entry per character code: {x offset in strip, width, row}. It is null where the file has
	 * no record, and such characters are skipped when drawing or measuring.
	 */
	private final int[][] glyphMetrics;

	public static ImageFont load(String fontPath, int[][] palettes) {
		return new ImageFont(fontPath, palettes);
	}

	/**
	 * Any failure, a missing resource included, leaves through rethrow unchanged, so checked
	 * exceptions escape this constructor undeclared.
	 */
	private ImageFont(String path, int[][] palette) {
		InputStream inputStream = null;
    int fileLength = 0;
    try {
      inputStream = this.getClass().getResourceAsStream(path);
      if (inputStream == null) {
        throw new IOException();
      }
      try {
        fileLength = inputStream.available(); //Size of the resource
      } catch (IOException e) {
        e.printStackTrace();
      }
      byte[] fileData = new byte[fileLength];
      try {
        inputStream.read(fileData); //Read file contents
      } catch (IOException e) {
        e.printStackTrace();
      }
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      //ImageFont reading and parsing metrics
      lineHeight = fileData[0]; //Line height

      //Parse character metrics: 4-byte records (char, x offset, width, row) up to the PNG signature
      glyphMetrics = new int[255][];
      int offset = 1;
      while (true) {
        // Records end where the PNG signature starts; every byte from there on is the image.
        if ((fileData[offset] & 0xFF) == 137 && (fileData[offset + 1] & 0xFF) == 80 && (fileData[offset + 2] & 0xFF) == 78 && (fileData[offset + 3] & 0xFF) == 71) {
          break;
        }
        //Read characters
        glyphMetrics[fileData[offset]] = new int[3];
        glyphMetrics[fileData[offset]][0] = (fileData[offset + 1] & 0xFF); //X offset in the strip
        glyphMetrics[fileData[offset]][1] = (fileData[offset + 2] & 0xFF); //Width
        glyphMetrics[fileData[offset]][2] = (fileData[offset + 3] & 0xFF); //Row number
        offset += 4;
      }
      byte[] imageBytes = new byte[fileLength - offset];
      System.arraycopy(fileData, offset, imageBytes, 0, fileLength - offset);
      //PNG images storage
      if (palette != null) {
        frames = new Image[palette.length];
        palettes = palette;
        // recolor rewrites imageBytes in place, so each palette after the first is compared with
        // the colours written for the one before it.
        for (int i = 0; i < frames.length; i++) {
          frames[i] = recolor(imageBytes, palette[i]); //One recolored image per palette
        }
      } else {
        frames = new Image[1];
        frames[0] = Image.createImage(imageBytes, 0, imageBytes.length);
      }
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
	}
	
	/**
	 * Swaps the PLTE colours for newPalette (0xRRGGBB each) and decodes. On any
	 * IndexOutOfBoundsException, such as no PLTE chunk or a different entry count, the bytes
	 * decode as they stand.
	 */
	private static Image recolor (byte[] imageData, int[] newPalette) {
    try {
      int offset = 0;
      int paletteSize = 0;
      
      for (int i = 0; i < imageData.length; i++) {
        if (imageData[i] == 'P' && imageData[i + 1] == 'L' && imageData[i + 2] == 'T' && imageData[i + 3] == 'E') {
          offset = i + 4;
          break;
        }
      }
      
      // Reads the big-endian chunk length from the four bytes before the type; offset-8 is the
      // high byte.
      for (int i = 3; i >= 0; i--) { //Size
        paletteSize |= (imageData[offset - 5 - i] & 0xFF) << (i << 3); //8bit
      }
      
      // Three bytes per entry, so a 6-byte PLTE accepts exactly 2 colours.
      if (paletteSize / 3 != newPalette.length) {
        throw new IndexOutOfBoundsException();
      }
      int[] oldPalette = new int[newPalette.length];
      for (int i = 0; i < newPalette.length; i++) {
        oldPalette[i] = ((imageData[offset + (i * 3)] & 0xFF) << 16) | ((imageData[offset + (i * 3) + 1] & 0xFF) << 8) | (imageData[offset + (i * 3) + 2] & 0xFF); //RGB
      }
      
      boolean paletteEqual = true;
      for (int i = 0; i < newPalette.length; i++) {
        paletteEqual &= oldPalette[i] == newPalette[i];
      }
      
      if (!paletteEqual) {
        // recolor palette section
        for (int i = 0; i < newPalette.length; i++) {
          imageData[offset + i * 3] = (byte) (newPalette[i] >> 16); //Red
          imageData[offset + i * 3 + 1] = (byte) (newPalette[i] >> 8); //Green
          imageData[offset + i * 3 + 2] = (byte) newPalette[i]; //Blue
        }
        // Given the data start and byte length after the colours change; a PNG chunk's CRC covers
        // its type and data.
        PngChunk.updateCrc(imageData, offset, paletteSize);
      }
    } catch (IndexOutOfBoundsException ex) {
    }
    return Image.createImage(imageData, 0, imageData.length);
  }

  public final void setPaletteIndex(int index) {
    if (index >= palettes.length || index < 0) {
      throw new IndexOutOfBoundsException();
    }
    paletteIndex = index;
  }
  
  public final void drawText(Graphics graphics, String text, int x, int y, int dir) {
    // Exactly one horizontal flag is accepted; none, or LEFT|RIGHT, matches no case and throws.
    // The vertical check below works the same way.
    switch (dir & Graphics.RIGHT | dir & Graphics.LEFT | dir & Graphics.HCENTER) {
      case Graphics.HCENTER:
      case Graphics.LEFT:
      case Graphics.RIGHT:
      	break;
      default:
      	throw new IllegalArgumentException();
    }

    switch (dir & Graphics.TOP | dir & Graphics.BOTTOM | dir & Graphics.VCENTER) {
      case Graphics.VCENTER:
      case Graphics.TOP:
      case Graphics.BOTTOM:
      	break;
      default:
      	throw new IllegalArgumentException();
    }

    int unitsBetweenChars = 1;
    int w = measureText(text, unitsBetweenChars);
    // Example: width 41 with HCENTER moves x left by 20, and with RIGHT by 41.
    if ((dir & Graphics.RIGHT) != 0) {
      x -= w;
    } else if ((dir & Graphics.HCENTER) != 0) {
      x -= w >> 1;
    }

    int h = lineHeight;
    
    if ((dir & Graphics.BOTTOM) != 0) {
      y -= h;
    } else if ((dir & Graphics.VCENTER) != 0) {
      y -= (h >> 1);
    }
    drawGlyphs(graphics, text, x, y, unitsBetweenChars);
  }

  private void drawGlyphs(Graphics graphics, String text, int x, int y, int unitsBetweenChars) {
    int[] clip = new int[4];
    clip[0] = graphics.getClipX();
    clip[1] = graphics.getClipY();
    clip[2] = graphics.getClipWidth();
    clip[3] = graphics.getClipHeight();
    int advance = 0;

    for (int i = 0; i < text.length(); i++) {
      try {
        int x2 = clip[0];
        int y2 = clip[1];
        int width = clip[2];
        int height = clip[3];
        // A character without a record throws here, before the clip changes, so it is reported and
        // skipped without advancing.
        int glyphWidth = glyphMetrics[text.charAt(i)][1];
        int glyphX = x + advance;
        // intersect the original clip with the glyph cell
        int[] glyphClip = new int[4];
        glyphClip[0] = x2 > glyphX ? x2 : glyphX;
        glyphClip[1] = y2 > y ? y2 : y;
        glyphClip[2] = (x2 + width < glyphX + glyphWidth ? x2 + width : glyphX + glyphWidth) - glyphClip[0];
        glyphClip[3] = (y2 + height < y + lineHeight ? y2 + height : y + lineHeight) - glyphClip[1];
        graphics.setClip(glyphClip[0], glyphClip[1], glyphClip[2], glyphClip[3]);
        // Example: a glyph 30 pixels into row 2 with lineHeight 10 places the strip at (glyphX-30,
        // y-20).
        int x3 = glyphX - glyphMetrics[text.charAt(i)][0];
        int y3 = y - glyphMetrics[text.charAt(i)][2] * lineHeight;
        graphics.drawImage(frames[paletteIndex], x3, y3, Graphics.TOP | Graphics.LEFT);
        advance += glyphMetrics[text.charAt(i)][1] + unitsBetweenChars;
      } catch (NullPointerException ex) {
        System.out.println("'" + text.charAt(i) + "'" + "(" + i + ")" + " cannot be found in the font.");
      }//end try
    }//end for
    
    graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
  }

  /**
   * Adds width plus spacing for each known glyph, then drops the last spacing: widths 5 and 6 give
   * 12, and empty text gives -1.
   */
  private int measureText(String text, int unitsBetweenChars) {
    int size = 0;
    int index = 0;
    int i;
    for (i = 0; i < text.length(); i += 1) {
      index = text.charAt(i);
      try {
        size += glyphMetrics[index][1] + unitsBetweenChars;
      } catch (NullPointerException ex) {
        System.out.println("'" + text.charAt(i) + "'" + " cannot be found in the font.");
      }
    }
    return size - unitsBetweenChars;
  }

  /**
   * The erased cast lets a checked exception pass as unchecked. The RuntimeException return type
   * only lets callers write throw rethrow(ex); the method never returns.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
