/*
 * Gives KeyedDigest the BLAKE2S algorithm name; the no-argument form passes a null key.
 */
package TelnoLin;

public class Blake2sDigest extends KeyedDigest {
  public Blake2sDigest() throws CryptoException {
    this((byte[])null);
  }

  public Blake2sDigest(byte[] key) throws CryptoException {
    super("BLAKE2S", key);
  }
}
