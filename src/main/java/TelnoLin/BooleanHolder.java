/*
 * Mutable holder for a single boolean flag, false until set.
 */
package TelnoLin;

public final class BooleanHolder {
	public boolean enabled;
}
