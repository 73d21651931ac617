package TelnoLin;

/**
 * The base of segment classes.
 */
public abstract class SegmentBase {
}
