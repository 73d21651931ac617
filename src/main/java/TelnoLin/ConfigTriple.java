package TelnoLin;

/**
 * Fields are final and there are no setters. The references are stored as given.
 */
public final class ConfigTriple
{
  private final KeyValue keyValue;
  private final CryptoKey publicKey;
  private final CryptoKey privateKey;
  
  /**
   * Create a new triple from the three supplied parameters, used to hold
   * a key and a pair of keys.
   * 
   * @param kvp the key value identifying the pair
   * @param ppub the first key of the pair
   * @param ppriv the second key of the pair
   */
  public ConfigTriple(KeyValue kvp, CryptoKey ppub, CryptoKey ppriv)
  {
    keyValue = kvp;
    publicKey = ppub;
    privateKey = ppriv;
  }
  
  /**
   * Return the first key of the pair.
   * 
   * @return the first key of the pair
   */
  public CryptoKey getPrimary()
  {
    // Returns the field named publicKey. getSecondary returns privateKey.
    return publicKey;
  }
  
  /**
   * Returns the second key of the pair.
   * 
   * @return the second key of the pair
   */
  public CryptoKey getSecondary()
  {
    return privateKey;
  }
  
  /**
   * Get the key value part of the triple.
   * @return the key value part of the triple
   */
  public KeyValue getKey()
  {
    return keyValue;
  }
}
