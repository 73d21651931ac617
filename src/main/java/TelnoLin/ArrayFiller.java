package TelnoLin;

import java.util.Arrays;

/**
 * The base of the match finders of the compressors: the table that spreads byte values over the
 * hash bits (the CRC-32 table), and the filling of their hash tables.
 */
abstract class ArrayFiller {

	static final int[] byteHashes = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++)
				c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			byteHashes[n] = c;
		}
	}

	static void fill(int[] array, int value) {
		Arrays.fill(array, value);
	}
}
