package TelnoLin;

/**
 * RC4 cipher spec implementation
 */
public class Rc4CipherSpec extends AbstractSegment {
	/**
	 * Creates an implementation of the RC4 cipher spec.
	 */
	public Rc4CipherSpec() {
		// Key lengths are in bits, in steps of 8; the minimum is 112 unless weak keys are allowed.
		keySizes = new SizeRange[] {
			new SizeRange(Constants.weakKeysAllowed ? 8 : 112, 2048, 8)
		};
		ivSizes = new SizeRange[] {
			new SizeRange(8, 2048, 8)
		};

		// With these defaults, generateKey gives 16 bytes and generateIv gives 8 bytes.
		ivBits = 64;
		macBits = 64;
		keyBits = 128;
		// A block size of 1 means data is processed byte by byte, with no padding.
		blockSize = 1;
	}

	/**
	 * Generates a random key.
	 */
	@Override
	public void generateKey() throws CipherException {
		// 128 / 8 = 16 random bytes.
		setKey(RandomSource.nextBytes(keyBits / 8));
	}

	/**
	 * Generates the IV.
	 */
	@Override
	public void generateIv() throws CipherException {
		// 64 / 8 = 8 random bytes.
		setIv(RandomSource.nextBytes(ivBits / 8));
	}

	/**
	 * Creates a RC4 decrypter
	 *
	 * @param cipherKey the secret key
	 * @param cipherIV the IV
	 *
	 * @return the decrypter
	 */
	@Override
	public CipherEngine createDecrypter(byte[] cipherKey, byte[] cipherIV) throws CipherException {
		// only use if RC4 has not been disabled
		if (!Constants.rc4Enabled)
			throw new CipherException("RC4 is deprecated.");

		return new Rc4Decrypter(cipherKey, cipherIV, stateSize, blockSize);
	}

	/**
	 * Creates a RC4 encrypter
	 *
	 * @param cipherKey the secret key
	 * @param cipherIV the IV
	 *
	 * @return the encrypter
	 */
	@Override
	public CipherEngine createEncrypter(byte[] cipherKey, byte[] cipherIV) throws CipherException {
		// only use if RC4 has not been disabled
		if (!Constants.rc4Enabled)
			throw new CipherException("RC4 is deprecated.");

		return new Rc4Encrypter(cipherKey, cipherIV, stateSize, blockSize);
	}
}
