/*
 * Takes a slice of a value between indexes i and j, and renders values as text.
 */
package TelnoLin;

public interface ValueAccessor {
    Object slice(Object v, int i, int j) throws Exception;
    String toText(Object v);
}
