/*
 * Holds a session ticket's fields and converts them to and from bytes in one fixed order:
 * lifetime, session id, length-prefixed key, length-prefixed value, then extensions. A disabled
 * ticket reads and writes nothing.
 */
package TelnoLin;

class SessionTicket {
	public boolean enabled = true;

	public int lifetime = 604800;

	public int sessionId = 0;

	public byte[] key = Constants.EMPTY_BYTES;

	public byte[] value = Constants.EMPTY_BYTES;

	public ItemList extensions = new ItemList();

	public SessionTicket(boolean enabledIn) {
		enabled = enabledIn;
		sessionId = ByteConverter.toInt(RandomSource.nextBytes(4), 0, 4);
	}

	public void setTimestamp(int timestamp) {
		extensions.getOrCreate(42, true).setValue(timestamp);
	}

	public void readFrom(byte[] data, int[] offset) {
		PacketBuffer buffer = new PacketBuffer(data, offset[0], data.length - offset[0]);

		if (enabled) {
			lifetime = buffer.readInt();
			sessionId = buffer.readInt();
			// The length byte is signed, so the key is read only for values 1 to 127; otherwise
			// key keeps its current value.
			byte keyLength = buffer.readByte();
			if (keyLength > 0)
				key = buffer.readBytes(keyLength);
			value = buffer.readBytes(buffer.readShort() & 0xFFFF);

			extensions.readFrom(buffer);
		}
		// Advances the caller's offset by the bytes consumed, which is zero for a disabled ticket.
		offset[0] += buffer.position();
	}

	public byte[] toBytes() {
		PacketBuffer buffer = new PacketBuffer();

		if (enabled) {
			buffer.writeInt(lifetime);
			buffer.writeInt(sessionId);
			buffer.writeByte(key.length);
			if (key.length > 0)
				buffer.writeBytes(key);
			buffer.writeShort(value.length);
			buffer.writeBytes(value);

			buffer.writeBytes(extensions.toBytes());
		}

		return buffer.toByteArray();
	}

}
