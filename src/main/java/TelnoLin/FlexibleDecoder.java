package TelnoLin;

/**
 * Unpacks groups of 8 long values of a bit width up to 64, which take exactly bitWidth bytes.
 */
public abstract class FlexibleDecoder {
	protected final int bitWidth;

	protected FlexibleDecoder(int bitWidth) {
		this.bitWidth = bitWidth;
	}

	public abstract void unpack8Values(byte[] in, int inPos, long[] out, int outPos);
}
