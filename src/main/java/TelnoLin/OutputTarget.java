package TelnoLin;

/**
 * Where written values go.
 */
public interface OutputTarget {
}
