package TelnoLin;

/**
 * Unpacks groups of 8 values of a fixed bit width, which take exactly bitWidth bytes.
 */
public abstract class ValueDecoder {
	protected final int bitWidth;

	protected ValueDecoder(int bitWidth) {
		this.bitWidth = bitWidth;
	}

	public abstract void unpack8Values(byte[] in, int inPos, int[] out, int outPos);
}
