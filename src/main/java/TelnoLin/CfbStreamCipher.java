/*
 * Transforms byte buffers in place with a byte-wise feedback scheme whose block size comes from
 * the key and whose 256-byte state carries over from one call to the next. Encryption subtracts
 * the stream byte and decryption adds it back. Both directions feed the plaintext byte into the
 * next block's stream, so they stay in step. reset zeroes the state but keeps the block size.
 */
package TelnoLin;

class CfbStreamCipher implements StreamCipher {
	int blockSize = 1;

	byte[] state = new byte[256];

	private void clearState() {
	    for (int i = 0; i < 256; i++) {
	      this.state[i] = (byte) 0;
	    }
	}
	
	@Override
	public void reset() {
	    clearState();
	  }

	@Override
	public int process(byte[] buf, int len, boolean forEncryption) {
	    if (forEncryption) {
	      encryptBlocks(this.state, this.blockSize, buf, len);
	    } else {
	      decryptBlocks(this.state, this.blockSize, buf, len);
	    }
	    return len;
	  }

	@Override
	public void setKey(byte[] keyBytes) {
	    if ((keyBytes != null) && (keyBytes.length > 0)) {
	      // The block size runs from 1 to 256, so it always fits the state array; for example, a
	      // first key byte of 0x07 gives 8.
	      this.blockSize = (1 + (keyBytes[0] & 0xFF));
	    }
	  }

	private static void encryptBlocks(byte[] state, int blocksize, byte[] buf,
			int len) {
		byte[] nextStream = new byte[256];
		CfbStreamCipher.copyBytes(nextStream, 0, state, 0, blocksize);
		int i = 0;
		for (int j = 0; j < len;) {
			for (i = 0; (i < blocksize) && (j < len); i++) {
				byte plainText = buf[j];
				buf[j] = (byte) (plainText - nextStream[i]);
				// the input byte feeds the next block
				nextStream[i] = plainText;
				j++;
			}
		}
		// Rotates by how far the last block got. With block size 4 and 6 bytes, i ends at 2, so
		// the state becomes stream bytes 2,3 then 0,1. A full last block, or no bytes at all,
		// leaves the order unchanged.
		i = (i == blocksize) ? 0 : i;
		// rotate the stream so the next call continues at the current position
		CfbStreamCipher.copyBytes(state, 0, nextStream, i, blocksize - i);
		CfbStreamCipher.copyBytes(state, blocksize - i, nextStream, 0, i);
	}

	private static void copyBytes(byte[] dest, int destStart, byte[] org,
			int orgStart, int len) {
		for (int i = 0; i < len; i++) {
			dest[(destStart + i)] = org[(orgStart + i)];
		}
	}

	private static void decryptBlocks(byte[] state, int blocksize, byte[] buf,
			int len) {
		byte[] nextStream = new byte[256];
		copyBytes(nextStream, 0, state, 0, blocksize);
		int i = 0;
		for (int j = 0; j < len;) {
			for (i = 0; (i < blocksize) && (j < len); i++, j++) {
				// the output byte feeds the next block
				nextStream[i] = (buf[j] = (byte) ((nextStream[i] + buf[j]) & 0xFF));
			}
		}
		i = i == blocksize ? 0 : i;
		copyBytes(state, 0, nextStream, i, blocksize - i);
		copyBytes(state, blocksize - i, nextStream, 0, i);
	}
}
