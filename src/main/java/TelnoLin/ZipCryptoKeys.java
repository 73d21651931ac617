package TelnoLin;

/**
 * The three keys of the traditional PKWARE zip encryption, set up from a password. Each byte of
 * plain text advances them; decryptByte gives the next byte of the key stream.
 */
class ZipCryptoKeys {

	private static final int[] CRC_TABLE = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++)
				c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			CRC_TABLE[n] = c;
		}
	}

	private int key0 = 0x12345678;
	private int key1 = 0x23456789;
	private int key2 = 0x34567890;

	ZipCryptoKeys(byte[] password) {
		if (password != null)
			for (byte b : password)
				update(b);
	}

	private static int crc32(int crc, int b) {
		return CRC_TABLE[(crc ^ b) & 0xFF] ^ (crc >>> 8);
	}

	/**
	 * Advances the keys by one byte of plain text.
	 */
	void update(byte b) {
		key0 = crc32(key0, b);
		key1 = (key1 + (key0 & 0xFF)) * 134775813 + 1;
		key2 = crc32(key2, key1 >>> 24);
	}

	/**
	 * The key stream byte that the next cipher byte is XORed with.
	 */
	int decryptByte() {
		int temp = (key2 | 2) & 0xFFFF;
		return ((temp * (temp ^ 1)) >>> 8) & 0xFF;
	}
}
