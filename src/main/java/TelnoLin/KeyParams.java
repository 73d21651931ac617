package TelnoLin;

/**
 * The parameters that go with a key.
 */
public interface KeyParams {
}
