/*
 * Sets a 256-bit digest with a 136-byte rate; clone builds a fresh instance and fills it with
 * copyTo.
 */
package TelnoLin;

public class Sha3Digest extends SettingsBase {
   public Sha3Digest() {
      this.digestBits = 256;
      this.rateBytes = 136;
      this.initialize();
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      Sha3Digest r = new Sha3Digest();
      this.copyTo(r);
      return r;
   }
}
