package TelnoLin;

/**
 * A part of a parsed SQL statement. Every part can be copied with clone().
 */
public interface QueryElement extends Cloneable {

	Object clone();
}
