/*
 * Holds the header fields and payload of one packet and converts them to and from bytes, in this
 * order: length int, kind byte, flags byte, sequence short, then payload.
 */
package TelnoLin;

class PacketHeader {
	private int length = 0;
	private int kind = 0;
	private int flags = 0;
	private int sequence = 0;
	private byte[] payload = null;

	public int getLength() {
		return this.length;
	}

	public int getKind() {
		return this.kind;
	}

	public int getFlags() {
		return this.flags;
	}

	public int getSequence() {
		return this.sequence;
	}

	public byte[] getPayload() {
		return this.payload;
	}

	public void setKind(int value) {
		this.kind = value;
	}

	public void setFlags(int value) {
		this.flags = value;
	}

	public void setSequence(int value) {
		this.sequence = value;
	}

	public void setPayload(byte[] value) {
		this.payload = value;
	}

	public byte[] toBytes() {
		PacketBuffer pack = new PacketBuffer();

		// Writes 0 in the length slot first; it is overwritten at offset 0 once the payload is
		// known.
		pack.writeInt(0);
		// The cast keeps only the low 8 bits, so kind 300 is written as 44.
		pack.writeByte((byte) this.kind);
		pack.writeByte((byte) this.flags);
		pack.writeShort(this.sequence);

		if (this.payload != null)
			pack.writeBytes(this.payload);

		// The length counts only payload bytes, not the header, and is 0 when the payload is null.
		pack.setInt(0, (this.payload == null ? 0 : this.payload.length));

		return pack.toByteArray();
	}

	public void parse(byte[] data) {
		PacketBuffer pack = new PacketBuffer(data);

		this.length = pack.readInt();
		// Masking turns the signed byte into 0..255, so a stored -1 reads back as 255.
		this.kind = pack.readByte() & 0xFF;
		this.flags = pack.readByte() & 0xFF;
		this.sequence = pack.readShort() & 0xFFFF;
		// Only parse sets length; no setter does, so getLength returns 0 until a packet is parsed.
		this.payload = pack.readBytes(this.length);
	}
}
