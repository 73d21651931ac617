/*
 * Remembers the last input position seen for each hashed two-, three- and four-byte prefix, in
 * three tables of 1024, 65536 and a constructor-sized number of slots. Callers must call
 * updateHash for a position before the get and set methods, which use the indexes it leaves in the
 * shared fields. fillTables resets every slot to one position.
 */
package TelnoLin;

final class MatchFinder extends ArrayFiller {

	private final int mask;

	private final int shortTable[] = new int[(1 << 10)];

	private final int mediumTable[] = new int[(1 << 16)];

	private final int longTable[];

	private int shortIndex = 0;

	private int mediumIndex = 0;

	private int longIndex = 0;

	// Rounds up to a power of two, at least 65536; sizes above 16M are halved
	static int roundUpToPowerOfTwo(int i) {
		i--;
		i |= i >>> 1;
		i |= i >>> 2;
		i |= i >>> 4;
		i |= i >>> 8;
		i = i >>> 1 | 0xFFFF;
		if (i > (1 << 24))
			i >>>= 1;
		i++;
		return i;
	}

	MatchFinder(int maxEntries) {
		longTable = new int[roundUpToPowerOfTwo(maxEntries)];
		// The table length is a power of two, so masking a hash with length minus one always gives
		// an index inside longTable.
		mask = longTable.length - 1;
	}

	// Hashes the next two, three and four bytes into the three table indexes
	void updateHash(byte[] inData, int ip) {
		int shortHash = byteHashes[inData[ip] & 0xFF] ^ (inData[ip + 1] & 0xFF);
		shortIndex = shortHash & ((1 << 10) - 1);
		int mediumHash = shortHash ^ ((inData[ip + 2] & 0xFF) << 8);
		mediumIndex = mediumHash & ((1 << 16) - 1);
		int longHash = mediumHash ^ (byteHashes[inData[ip + 3] & 0xFF] << 5);
		longIndex = longHash & mask;
	}

	int getShortEntry() {
		return shortTable[shortIndex];
	}

	int getMediumEntry() {
		return mediumTable[mediumIndex];
	}

	int getLongEntry() {
		return longTable[longIndex];
	}

	void setEntries(int ip) {
		shortTable[shortIndex] = ip;
		mediumTable[mediumIndex] = ip;
		longTable[longIndex] = ip;
	}

	void fillTables(int ip) {
		ArrayFiller.fill(shortTable, ip);
		ArrayFiller.fill(mediumTable, ip);
		ArrayFiller.fill(longTable, ip);
	}

}
