package TelnoLin;

/**
 * Random bytes of QueryUtils' strong random source.
 */
class RandomSource {

    static byte[] nextBytes(int count) {
        return QueryUtils.randomBytes(count);
    }
}
