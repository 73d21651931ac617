package TelnoLin;

/**
 * Little-endian bit unpacking (low bits first), as used by the RLE / bit-packed hybrid encoding.
 */
public class ExtendedDecoders {

	public static class Builder {

		public ValueDecoder build(int bitWidth) {
			long mask = (1L << bitWidth) - 1;
			return new ValueDecoder(bitWidth) {
				public void unpack8Values(byte[] in, int inPos, int[] out, int outPos) {
					long buffer = 0;
					int bits = 0;
					for (int i = 0; i < 8; i++) {
						while (bits < bitWidth) {
							buffer |= (long) (in[inPos++] & 255) << bits;
							bits += 8;
						}
						out[outPos + i] = (int) (buffer & mask);
						buffer >>>= bitWidth;
						bits -= bitWidth;
					}
				}
			};
		}
	}
}
