package app.font;

/**
 * PNG chunk upkeep: after a chunk's bytes are rewritten in place, its CRC is computed anew.
 */
final class PngChunk {
	private static int[] crcTable;

	/** offset is where the chunk's data start, after its type; length is the data's length */
	static void updateCrc(byte[] png, int offset, int length) {
		if (crcTable == null) {
			crcTable = new int[256];
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 0; k < 8; k++) {
					c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
				}
				crcTable[n] = c;
			}
		}
		int crc = -1;
		// The CRC covers the four type bytes just before the data as well as the data, as PNG
		// requires.
		for (int i = offset - 4; i < offset + length; i++) {
			crc = crcTable[(crc ^ png[i]) & 0xFF] ^ (crc >>> 8);
		}
		crc = ~crc;
		for (int i = 0; i < 4; i++) {
			// Written big-endian into the four bytes right after the data, so the array must hold
			// them.
			png[offset + length + i] = (byte) (crc >>> (24 - 8 * i));
		}
	}
}
