package TelnoLin;

/**
 * Element wire type and element count of a Thrift list.
 */
public class ListHeader {
	public final byte elemType;
	public final int size;

	public ListHeader(byte elemType, int size) {
		this.elemType = elemType;
		this.size = size;
	}
}
