package TelnoLin;

/**
 * One ASN.1 element of any type, kept as read: its tag and its content octets.
 */
class Asn1Element {
	public int tag = -1;
	public byte[] content = Constants.EMPTY_BYTES;

	/**
	 * Reads the next element, whatever its tag.
	 */
	public void read(ASN1Reader r) {
		int next = r.peekTag();
		if (next < 0)
			throw new IllegalStateException("ASN.1: no more elements");
		tag = next;
		content = r.content(next);
	}

	/**
	 * Reads the element inside an explicitly tagged one (tag 0xA0 for [0] ...).
	 */
	public void readTagged(ASN1Reader r, int outerTag) {
		r.beginElement(outerTag);
		read(r);
		r.endElement();
	}
}
