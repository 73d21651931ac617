/*
 * Produces stored password strings and checks a client's scrambled reply against one. scramble
 * returns values that already carry the SHA1SHA1: or aes256pk: prefix unchanged. Other values have
 * their UTF-8 bytes run through a ByteWriter twice, and the bytes are then formatted as hex or,
 * with an AES key, as encrypted text. verify decodes the stored string back to bytes with
 * decodeHash and matches the scrambled bytes against it using the seed.
 */
package TelnoLin;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

final class PasswordScrambler extends Scrambler {
   
	/**
	 * Client reply bytes and the seed they were made with; both are empty when the key-only
	 * constructor is used.
	 */
	private byte[] scrambled, seed;
    private String password;
    private AesEncryptor aesEncryptor;
    private byte[] aesKey;

    public PasswordScrambler(byte[] aesKey) {
        this(new byte[0], new byte[0], null, aesKey);
    }

    public PasswordScrambler(byte[] scrambled, byte[] seed, String password, byte[] aesKey) {
        this.scrambled = scrambled;
        this.seed = seed;
        this.password = password;
        // The encryptor exists only when a key is given; its presence makes scramble emit the
        // aes256pk form and lets decodeHash read it.
        if (null != aesKey) {
            this.aesKey = aesKey;
            aesEncryptor = new AesEncryptor();
        }
    }

    @Override
	public String scramble(String password) throws Exception {
        if (null == password) {
            return null;
        }

        if (password.startsWith("SHA1SHA1:")) {
            return password;
        }

        if (password.startsWith("aes256pk:")) {
            return password;
        }

        ByteWriter dao = new ByteWriter();
        dao.setFlag(false);
        dao.setPosition(0);
        dao.write(StringUtils.toBytes(password,"utf-8"));
        dao.flush();

        dao.write(dao.toByteArray());
        dao.flush();
        byte[] buffer = dao.toByteArray();
        if (null == aesEncryptor) {
            return formatHash(buffer);
        } else {
            return "aes256pk:" + StringUtils.encode(aesEncryptor.encrypt(aesKey, buffer));
        }
    }

    public static String formatHash(byte[] cypher) {
        StringBuilder result = new StringBuilder();
        result.append("*");
        for (int i = 0; i < cypher.length; i++) {
            // OR with 0xFFFFFF00 forces eight hex digits, so substring(6) keeps exactly two; byte
            // 0x0A gives ffffff0a and then 0a.
            result.append(Integer.toHexString(0xFFFFFF00 | (cypher[i] & 0xFF)).substring(6));
        }
        return "SHA1SHA1:" + result.toString();
    }

    @Override
	public boolean verify() throws Exception {
        byte[] password1 = decodeHash(password);

        // if there is no scrambled part of client or server messages, then
        // there is not password
        if (scrambled.length == 0) {
            if (null != password1 && password1.length > 0) {
                return false;
            }
            return true;
        }

        if (null == password1) {
            return false;
        }

        // combine the client seed and stored password
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write(seed);
        buffer.write(password1);

        // The SHA1 of the seed followed by the stored bytes is XORed into the reply; a reply
        // shorter than this digest is rejected before it is indexed.
        byte[] buffer1 = StringUtils.digest("SHA1", buffer.toByteArray());

        if (scrambled.length < buffer1.length) {
            return false;
        }

        // combine seed and password with scrambled 1
        for (int i = 0; i < buffer1.length; i++) {
            buffer1[i] = (byte) (scrambled[i] ^ buffer1[i]);
        }

        // actual client password
        byte[] mysql_client_scramble = StringUtils.digest("SHA1", buffer1);

        // The XOR result is hashed again and must equal the stored bytes exactly.
        return MessageDigest.isEqual(password1, mysql_client_scramble);
    }

    private byte[] decodeHash(String password) throws Exception {
        if (null == password) {
            return null;
        }
        if (password.startsWith("aes256pk:")) {
            String actual = password.substring("aes256pk:".length());
            if (null == aesEncryptor) {
                throw new Exception("AES256 Encryptor should be initialized.");
            }
            return aesEncryptor.decrypt(aesKey, StringUtils.decode(actual));
        }

        if (password.startsWith("SHA1SHA1:")) {
            password = password.substring("SHA1SHA1:".length());
        }
        // After the prefix is stripped, hex pairs are read from index 1, so *0aff gives 0x0A and
        // 0xFF; a trailing lone digit makes substring throw.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // starts at 1 to skip the leading '*'
        for (int i = 1; i < password.length(); i += 2) {
            Integer value = Integer.valueOf(password.substring(i, i + 2), 16);
            buffer.write(new byte[] { value.byteValue() });
        }
        return buffer.toByteArray();
    }
}
