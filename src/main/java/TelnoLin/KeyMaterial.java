/*
 * KeySpec pairing a salt with key parameters; the constructor stores both in private fields and
 * nothing reads them.
 */
package TelnoLin;

import java.security.spec.KeySpec;

class KeyMaterial implements KeySpec {
    private byte[] salt;
    private KeyParams params;

    public KeyMaterial(byte[] salt, KeyParams params) {
        this.params = params;
        this.salt = salt;
    }
}
