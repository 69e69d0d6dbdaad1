/*
 * Checks that updateCrc writes the four CRC bytes right after the data and leaves later bytes
 * alone.
 */
package app.font;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class PngChunkTest {
	@Test
	public void chunkCrcIsWrittenAfterTheData() {
		// With offset 8 and length 0, the CRC covers only the type and goes in bytes 8 to 11.
		byte[] iend = {0, 0, 0, 0, 'I', 'E', 'N', 'D', 0, 0, 0, 0};
		PngChunk.updateCrc(iend, 8, 0);
		assertArrayEquals(new byte[] {(byte) 0xAE, 0x42, 0x60, (byte) 0x82}, new byte[] {iend[8], iend[9], iend[10], iend[11]});

		// Six data bytes from offset 8 put the CRC in bytes 14 to 17; byte 18 must stay 9.
		byte[] plte = {0, 0, 0, 6, 'P', 'L', 'T', 'E', 0, 0, 0, (byte) 0xFF, (byte) 0xCC, 0, 1, 2, 3, 4, 9};
		PngChunk.updateCrc(plte, 8, 6);
		assertArrayEquals(new byte[] {0x7C, (byte) 0xB0, 0x15, 0x60, 9},
				new byte[] {plte[14], plte[15], plte[16], plte[17], plte[18]});
	}
}
