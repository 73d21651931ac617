package TelnoLin;

/**
 * A key of a cryptographic algorithm.
 */
public interface CryptoKey {
}
