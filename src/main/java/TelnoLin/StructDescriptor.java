package TelnoLin;

/**
 * Name of a Thrift struct; the compact protocol does not write it.
 */
public class StructDescriptor {
	public final String name;

	public StructDescriptor(String name) {
		this.name = name;
	}
}
