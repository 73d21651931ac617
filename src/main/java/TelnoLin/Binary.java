package TelnoLin;

/**
 * A binary value that a column writer takes: the bytes of a BYTE_ARRAY, FIXED_LEN_BYTE_ARRAY or
 * INT96 value.
 */
public abstract class Binary {

	public abstract byte[] getBytes();

	/**
	 * A value over the bytes appended to a ByteSequence. When the sequence is reused (it may change
	 * after the value was made) its bytes are taken again on each call, else once.
	 */
	public static class BufferBacked extends Binary {
		private final ByteSequence buffer;
		private final boolean reused;
		private byte[] bytes;

		public BufferBacked(ByteSequence buffer, boolean reused) {
			this.buffer = buffer;
			this.reused = reused;
		}

		@Override
		public byte[] getBytes() {
			if (reused || bytes == null)
				bytes = buffer.toByteArray();
			return bytes;
		}
	}
}
