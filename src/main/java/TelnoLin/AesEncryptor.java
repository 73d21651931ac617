package TelnoLin;

import java.security.SecureRandom;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 in CBC mode with PKCS#5 padding; the random 16-byte IV leads the ciphertext. A key of
 * another length than 32 bytes is taken through SHA-256.
 */
final class AesEncryptor {

	private static Cipher cipher(int mode, byte[] key, byte[] iv) throws Exception {
		byte[] k = key.length == 32 ? key : StringUtils.digest("SHA-256", key);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
		return c;
	}

	byte[] encrypt(byte[] key, byte[] data) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		byte[] body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
		byte[] result = Arrays.copyOf(iv, 16 + body.length);
		System.arraycopy(body, 0, result, 16, body.length);
		return result;
	}

	byte[] decrypt(byte[] key, byte[] data) throws Exception {
		return cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, 16)).doFinal(data, 16, data.length - 16);
	}
}
