/*
 * Lets one object report whether it matches another Matchable.
 */
package TelnoLin;

public interface Matchable {
    boolean matches(Matchable o);
}
