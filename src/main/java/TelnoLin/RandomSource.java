package TelnoLin;

import java.security.SecureRandom;

/**
 * Random bytes from a SecureRandom.
 */
class RandomSource {
    private static final SecureRandom RANDOM = new SecureRandom();

    static byte[] nextBytes(int count) {
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
