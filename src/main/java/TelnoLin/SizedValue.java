package TelnoLin;

/**
 * A value whose size a Sizer computes.
 */
public interface SizedValue {
}
