package TelnoLin;

/**
 * Little-endian bit unpacking of long values, as DELTA_BINARY_PACKED mini-blocks store them.
 */
public class FlexibleDecoders {

	public static class Builder {

		public FlexibleDecoder build(int bitWidth) {
			return new FlexibleDecoder(bitWidth) {
				public void unpack8Values(byte[] in, int inPos, long[] out, int outPos) {
					for (int i = 0, bit = 0; i < 8; i++) {
						long value = 0;
						for (int b = 0; b < bitWidth; b++, bit++) {
							value |= (long) ((in[inPos + (bit >>> 3)] >>> (bit & 7)) & 1) << b;
						}
						out[outPos + i] = value;
					}
				}
			};
		}
	}
}
