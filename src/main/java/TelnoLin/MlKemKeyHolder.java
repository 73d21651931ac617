/*
 * Holds one side of an ML-KEM key exchange, and its role depends on whether a key pair has been
 * generated. The side that calls generateKeyPair shares its public key and later decapsulates the
 * peer's ciphertext. The other side receives that public key through setPeerKey, encapsulates
 * against it and sends back the ciphertext. Modulus, generator and initialize do nothing, because
 * the parameter size set by setGroup or setParameterSize drives key generation.
 */
package TelnoLin;

import java.math.BigInteger;

class MlKemKeyHolder extends KeyExchange {
    private int parameterSize = 0;
    private byte[] privateKey = null;
    private byte[] publicKey = null;
    private byte[] peerCiphertext = null;
    private byte[] ciphertext = null;

    @Override
    public byte[] getSharedSecret() {
        if (this.hasKeyPair()) {
            return this.publicKey;
        }
        // Without a key pair, encapsulate returns the secret at index 0 and the ciphertext at
        // index 1. The ciphertext is kept for computeSecret, so this must run first on that side.
        try {
            byte[][] enc = TelnoLin.RandomSource.encapsulate(this.publicKey);
            this.ciphertext = enc[1];
            return enc[0];
        } catch (CryptoException e) {
            throw new OAuthException(e);
        }
    }

    @Override
    public byte[] getKeyShare() {
        return this.getSharedSecret();
    }

    @Override
    public void setModulus(BigInteger bigInteger) {
    }

    @Override
    public void setGenerator(BigInteger bigInteger) {
    }

    @Override
    public void initialize() {
    }

    @Override
    public byte[] computeSecret() {
        if (this.hasKeyPair()) {
            try {
                return TelnoLin.RandomSource.decapsulate(this.privateKey, this.peerCiphertext);
            } catch (CryptoException e) {
                throw new OAuthException(e);
            }
        }
        // This stays null on the encapsulating side until getSharedSecret has run.
        return this.ciphertext;
    }

    @Override
    public byte[] getSecret() {
        return this.computeSecret();
    }

    @Override
    public void setPeerKey(byte[] peerKeyBytes) {
        if (this.hasKeyPair()) {
            this.peerCiphertext = peerKeyBytes;
        } else {
            this.publicKey = peerKeyBytes;
        }
    }

    public void setParameterSize(int size) {
        this.parameterSize = size;
    }

    public void setGroup(int groupId) {
        // Group ids 512, 513 and 514 select parameter sizes 512, 768 and 1024. Any other id throws
        // before groupId is changed.
        if (groupId == 512) {
            this.parameterSize = 512;
        } else if (groupId == 513) {
            this.parameterSize = 768;
        } else if (groupId == 514) {
            this.parameterSize = 1024;
        } else {
            throw new OAuthException("Unknown ML-KEM group id.");
        }
        this.groupId = groupId;
    }

    public void generateKeyPair() throws CryptoException {
        byte[][] keyPair = TelnoLin.RandomSource.generateKeyPair(this.parameterSize);
        this.privateKey = keyPair[0];
        this.publicKey = keyPair[1];
    }

    public boolean hasKeyPair() {
        return this.privateKey != null;
    }
}
