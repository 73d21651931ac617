package TelnoLin;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A message digest named as in the driver's settings ("SHA384"), with the object identifier that
 * names it in certificates and signatures.
 */
public class DigestAlgorithm {

	protected final MessageDigest digest;
	protected final byte[] oid;

	public DigestAlgorithm(String name, byte[] oid) throws AlgorithmException {
		try {
			this.digest = MessageDigest.getInstance(name.replaceFirst("^SHA(\\d)", "SHA-$1"));
		} catch (NoSuchAlgorithmException e) {
			throw new AlgorithmException("Unknown digest algorithm " + name + ".");
		}
		this.oid = oid;
	}
}
