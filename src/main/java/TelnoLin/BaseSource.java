package TelnoLin;

/**
 * A source of rows.
 */
public interface BaseSource {
}
