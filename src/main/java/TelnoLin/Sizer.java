/*
 * Generic callback returning an int size for a SizedValue subtype.
 */
package TelnoLin;

public interface Sizer<T extends SizedValue> {
	int sizeOf(T data);
}
