package TelnoLin;

/**
 * Cipher with 8-byte blocks whose round keys are expanded from a byte array.
 */
class KeyedBlockCipher extends BlockCipherBase {

    private int[] roundKeys;

    KeyedBlockCipher(byte[] key, byte[] iv,
                     int numPC, int pbkdf2Alg, int mDigestAlg) {
        super(iv, 8, 8, numPC, pbkdf2Alg, mDigestAlg);
        // Block and key sizes are 8 bytes. Round keys are expanded once here and not changed
        // afterward.
        roundKeys = BlockTransform.expandKey(key);
        isinit = true;
        keyReady = true;
    }

    @Override
    protected void processBlock() throws Exception {
        BlockTransform.transform(block, roundKeys);
    }
}
