/*
 * Wraps an input stream and decrypts bytes as they are read, using a key-driven cipher state that
 * every byte advances. The constructor consumes and checks a 12-byte header, so callers receive
 * only the payload. Both read methods XOR each source byte with the next cipher byte and feed the
 * plain byte back through update, so bytes must be read in order.
 */
package TelnoLin;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that decrypts the data read from the source stream.
 * The 12-byte encryption header is checked on construction.
 */
class DecryptingInputStream extends InputStream {
    InputStream source;
    ZipCryptoKeys cipher;
   long checkSeedHigh;
   long checkSeedLow;

    public DecryptingInputStream(InputStream source,
  		  						     byte[] key,
                                 long checkSeedHigh,
                                 long checkSeedLow) throws IOException {
        this.source = source;
        cipher = new ZipCryptoKeys(key);

        this.checkSeedHigh = checkSeedHigh;
        this.checkSeedLow = checkSeedLow;

        // Read the header
        verifyHeader();
    }

    private void verifyHeader() throws IOException {
    	for (int i = 0; i < 12; i++) {
    		int next = source.read();

    		// Only the last header byte is checked: it passes if it equals the top byte of
    		// checkSeedHigh or the second-lowest byte of checkSeedLow; otherwise error 105 is
    		// thrown.
    		if (i == 11) {
    			// The last header byte must match one of the check values.
    			byte fieldValue = (byte)(next ^ cipher.decryptByte());
    			byte expectedHighVal = (byte)(checkSeedHigh >> 24);
    			byte expectedLowVal = (byte)(checkSeedLow >> 8);
    			if (fieldValue != expectedHighVal) {
    				if (fieldValue != expectedLowVal) {
    					throw new ArchiveException(105, "The password supplied is incorrect.");
    				}
    			}
    		}

    		cipher.update((byte)(next ^ cipher.decryptByte()));
    	}
    }


    @Override
    public int read() throws IOException {
		int next = this.source.read();
		if (next == -1) return next;

		next = (next & 0xFF) ^ cipher.decryptByte();
		cipher.update((byte)next);
		return next & 0xFF;
    }

    @Override
	public int read(byte[] b, int offset, int length) throws IOException {
		// A -1 end-of-stream result skips the loop and is returned unchanged.
		int bytesRead = source.read(b, offset, length);
		for (int i = 0; i < bytesRead; i++) {
			b[offset + i] = (byte)((b[offset + i] & 0xFF) ^ cipher.decryptByte());
			cipher.update(b[offset + i]);
		}
		return bytesRead;
	}
}
