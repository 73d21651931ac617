package TelnoLin;

/**
 * Big-endian bit unpacking (high bits first), as used by the BIT_PACKED level encoding.
 */
public class PlainDecoders {

	public static class Builder {

		public ValueDecoder build(int bitWidth) {
			long mask = (1L << bitWidth) - 1;
			return new ValueDecoder(bitWidth) {
				public void unpack8Values(byte[] in, int inPos, int[] out, int outPos) {
					long buffer = 0;
					int bits = 0;
					for (int i = 0; i < 8; i++) {
						while (bits < bitWidth) {
							buffer = buffer << 8 | (in[inPos++] & 255);
							bits += 8;
						}
						bits -= bitWidth;
						out[outPos + i] = (int) ((buffer >>> bits) & mask);
						buffer &= (1L << bits) - 1;
					}
				}
			};
		}
	}
}
