package TelnoLin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Reads ASN.1 in DER, one element (tag, length, content) after the other. A constructed element (a
 * SEQUENCE, or one with a context tag) is entered with beginSequence / beginElement and left with
 * endSequence / endElement, which moves past what was not read of it. Tags are whole identifier
 * octets (0x30 SEQUENCE, 0xA0 context [0] ...). Malformed data throws IllegalStateException.
 */
class ASN1Reader {
	private final byte[] data;
	private int pos;
	private int end;
	private final ArrayDeque<Integer> ends = new ArrayDeque<Integer>();

	ASN1Reader(byte[] data) {
		this.data = data;
		this.end = data.length;
	}

	/**
	 * Whether the element now entered (or the whole input) holds another element.
	 */
	public boolean hasMore() {
		return pos < end;
	}

	public void beginSequence() {
		beginElement(0x30);
	}

	public void endSequence() {
		endElement();
	}

	public void beginElement(int tag) {
		int length = header(tag);
		ends.push(end);
		end = pos + length;
	}

	/**
	 * Enters an element of the given (context) tag, as beginElement.
	 */
	public void beginTaggedSequence(int tag) {
		beginElement(tag);
	}

	public void endTaggedSequence() {
		endElement();
	}

	/**
	 * The tag of the next element, -1 when the element now entered holds no more.
	 */
	public int peekTag() {
		return pos < end ? data[pos] & 0xFF : -1;
	}

	public void endElement() {
		if (ends.isEmpty())
			throw new IllegalStateException("ASN.1: no element to leave");
		pos = end;
		end = ends.pop();
	}

	public int readInt() {
		return new BigInteger(content(0x02)).intValueExact();
	}

	public boolean readBoolean() {
		byte[] b = content(0x01);
		if (b.length != 1)
			throw new IllegalStateException("ASN.1: BOOLEAN of " + b.length + " bytes");
		return b[0] != 0;
	}

	/**
	 * The bits of a BIT STRING, without its leading count of unused bits.
	 */
	public byte[] readBitString() {
		byte[] b = content(0x03);
		if (b.length == 0)
			throw new IllegalStateException("ASN.1: empty BIT STRING");
		return Arrays.copyOfRange(b, 1, b.length);
	}

	/**
	 * The content of an OCTET STRING.
	 */
	public byte[] readBytes() {
		return content(0x04);
	}

	public byte[] readOctetString() {
		return readBytes();
	}

	/**
	 * A UTF8String, PrintableString, IA5String or VisibleString; a BMPString in UTF-16.
	 */
	public String readString() {
		int tag = peek();
		if (tag == 0x1E)
			return new String(content(tag), StandardCharsets.UTF_16BE);
		if (tag != 0x0C && tag != 0x13 && tag != 0x16 && tag != 0x1A)
			throw new IllegalStateException("ASN.1: tag 0x" + Integer.toHexString(tag) + " is no string");
		return new String(content(tag), StandardCharsets.UTF_8);
	}

	private int peek() {
		if (pos >= end)
			throw new IllegalStateException("ASN.1: no more elements");
		return data[pos] & 0xFF;
	}

	/**
	 * The content octets of the next element, which must have the given tag.
	 */
	byte[] content(int tag) {
		int length = header(tag);
		byte[] b = Arrays.copyOfRange(data, pos, pos + length);
		pos += length;
		return b;
	}

	/**
	 * Reads the tag (which must be the given one) and the length of the next element; gives the
	 * length, pos standing on the content.
	 */
	private int header(int tag) {
		int found = peek();
		if (found != tag)
			throw new IllegalStateException("ASN.1: tag 0x" + Integer.toHexString(found) + " where 0x" + Integer.toHexString(tag) + " was expected");
		pos++;
		if (pos >= end)
			throw new IllegalStateException("ASN.1: element without length");
		int length = data[pos++] & 0xFF;
		if (length > 0x7F) {
			int n = length & 0x7F;
			if (n == 0 || n > 4 || pos + n > end)
				throw new IllegalStateException("ASN.1: unsupported length form");
			length = 0;
			for (int i = 0; i < n; i++)
				length = (length << 8) | (data[pos++] & 0xFF);
		}
		if (length < 0 || length > end - pos)
			throw new IllegalStateException("ASN.1: element of " + length + " bytes past the end");
		return length;
	}
}
