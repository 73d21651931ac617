package TelnoLin;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

/**
 * Signs JSON Web Tokens with RS256 (RSA with SHA-256) by a private key taken from a certificate
 * store.
 */
public class JwtSigner {

	/**
	 * The store types, by code (see StringUtils.parseCertStoreType): PKCS#12 (.pfx) and Java key
	 * stores as a file or as base64 text, and a PKCS#8 PEM key as a file or as text.
	 */
	static final String[] STORE_TYPES = { "PFXFILE", "PFXBLOB", "JKSFILE", "JKSBLOB", "PEMKEY_FILE", "PEMKEY_BLOB" };

	private final PrivateKey key;

	public JwtSigner(PrivateKey key) {
		this.key = key;
	}

	/**
	 * The private key of a store: the first key entry whose certificate subject holds subject (any
	 * entry when subject is empty or "*").
	 */
	public static PrivateKey loadKey(int type, String store, String password, String subject) throws ActionException {
		try {
			if (type == 4 || type == 5) {
				String pem = type == 4 ? Files.readString(Path.of(store)) : store;
				byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
				return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
			}
			char[] secret = password == null ? new char[0] : password.toCharArray();
			KeyStore keys = loadStore(type, store, secret);
			for (String alias : Collections.list(keys.aliases())) {
				Certificate cert = keys.getCertificate(alias);
				if (keys.isKeyEntry(alias) && (StringUtils.isEmpty(subject) || subject.equals("*")
						|| cert instanceof X509Certificate && ((X509Certificate) cert).getSubjectX500Principal().getName().contains(subject)))
					return (PrivateKey) keys.getKey(alias, secret);
			}
			throw new ActionException("OAuth", "The certificate store holds no private key for the subject '" + subject + "'.");
		} catch (ActionException e) {
			throw e;
		} catch (Exception e) {
			throw new ActionException("OAuth", "Unable to read the private key of the certificate store: " + StringUtils.describe(e), e);
		}
	}

	/**
	 * A PKCS#12 or Java key store (type 0 to 3) from a file or from base64 text.
	 */
	static KeyStore loadStore(int type, String store, char[] secret) throws Exception {
		KeyStore keys = KeyStore.getInstance(type < 2 ? "PKCS12" : "JKS");
		try (InputStream in = type % 2 == 0 ? new FileInputStream(store) : new ByteArrayInputStream(Base64.getMimeDecoder().decode(store))) {
			keys.load(in, secret);
		}
		return keys;
	}

	/**
	 * The signed token: base64url header, claims and signature joined by dots.
	 */
	public String sign(Map<String, Object> header, Map<String, Object> claims) throws ActionException {
		String input = encode(new JSONObject(header).toString().getBytes(StandardCharsets.UTF_8)) + "."
				+ encode(new JSONObject(claims).toString().getBytes(StandardCharsets.UTF_8));
		try {
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(key);
			signature.update(input.getBytes(StandardCharsets.US_ASCII));
			return input + "." + encode(signature.sign());
		} catch (Exception e) {
			throw new ActionException("OAuth", "Unable to sign the JWT: " + StringUtils.describe(e), e);
		}
	}

	static String encode(byte[] data) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
	}
}
