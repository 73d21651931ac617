/*
 * Holds an EdDSA curve id, raw public and private key bytes and a curve name, and turns them into
 * key objects. The five-argument constructor calls initKeys at once. initKeys builds keys through
 * a KeyFactory when a signing name is given and through direct key construction otherwise.
 * getKeyLength then reads the length from whichever key exists.
 */
package TelnoLin;

import java.security.KeyFactory;

class EdDsaKeyData extends KeyData {
  public int curveId;
  public byte[] publicKeyData;
  public byte[] privateKeyData;
  public String curveName;

  public EdDsaKeyData() {
  }

  public EdDsaKeyData(int curve_id, byte[] x, byte[] priv_key, String c_name, String algorithm_name) {
    this.curveId = curve_id;
    this.publicKeyData = x;
    this.privateKeyData = priv_key;
    this.curveName = c_name;
    this.initKeys(algorithm_name);
  }

  @Override
  public int getKeyLength() {
    // The public key's length wins when both keys exist; with neither key, the length is 0.
    if (this.publicKey != null) {
      return ((EdDsaPublicKey)this.publicKey).getPublicKeyLength();
    } else {
      return this.privateKey != null ? ((EdDsaPrivateKey)this.privateKey).getPrivateKeyLength() : 0;
    }
  }

  // Uses a KeyFactory from the named provider when one is given, else the built-in key classes.
  public void initKeys(String signingName) throws OAuthException {
    if (this.privateKeyData == null && this.publicKeyData == null) {
      throw new OAuthException("EdDsa key data contained no public or private values.");
    } else {
      // keyType is set before any key is built, so it stays 4 even if building fails below.
      this.keyType = 4;
      EdDsaParameterSpec km = new EdDsaParameterSpec(this.curveId);

      try {
        if (!ByteConverter.isNullOrEmpty(signingName)) {
          KeyFactory kf = this.getKeyFactory("EdDSA", signingName);
          if (this.publicKeyData != null) {
            this.publicKey = kf.generatePublic(new KeyMaterial(this.publicKeyData, km));
          }

          if (this.privateKeyData != null) {
            this.privateKey = kf.generatePrivate(new EdDsaPrivateKeySpec(this.privateKeyData, km));
          }
        } else {
          if (this.publicKeyData != null) {
            this.publicKey = new EdDsaPublicKey(this.publicKeyData, km);
          }

          if (this.privateKeyData != null) {
            // Unlike the factory path, the private key here also gets the public bytes and the
            // curve name, and either may be null.
            this.privateKey = new EdDsaPrivateKey(this.privateKeyData, this.publicKeyData, this.curveName, km);
          }
        }
      } catch (Exception e) {
        // Any exception from either path becomes error 280, and the original cause is not
        // attached.
        throw new OAuthException(280, "Could not validate EdDSA key data.");
      }
    }
  }

  public static String getOidForCurve(int curveId) {
    // Only curve ids 3 and 4 map to an OID string; any other id gives an empty string.
    if (curveId == 3) {
      return "1.3.101.112";
    } else {
      return curveId == 4 ? "1.3.101.113" : "";
    }
  }
}
