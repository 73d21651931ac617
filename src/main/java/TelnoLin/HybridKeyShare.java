/*
 * Holds a hybrid key share made of a classical part and a pqKey part, and converts it to and from
 * a single byte string. setGroup has to run first. It sets groupId, which decides the order of the
 * two parts in every encoding and the sizes parseShare expects. It also configures both parts for
 * that group.
 */
package TelnoLin;

import java.math.BigInteger;

class HybridKeyShare extends KeyShare {

    ClassicalKeyShare classicalKey;
    MlKemKeyHolder pqKey;

    HybridKeyShare() {
        classicalKey = new ClassicalKeyShare();
        pqKey = new MlKemKeyHolder();
    }

    @Override
    public void setPrivateValue(BigInteger value) {
    	//Nothing to do
    }

    @Override
    public void setPublicValue(BigInteger value) {
    	//Nothing to do
    }

    @Override
    public void reset() {
    	//Nothing to do
    }

    /**
     * Joins the two public encodings with no length prefixes, so a reader must know each part's
     * size from the group, as parseShare does.
     */
    @Override
    public byte[] encodePublicKey() {
        ByteArrayBuilder encoder = new ByteArrayBuilder();

        // Group 4588 puts the post-quantum part ahead of the classical one.
        if(groupId == 4588) {
            encoder.append(pqKey.encodePublicKey());
            encoder.append(classicalKey.encodePublicKey());
        }
        else {
            encoder.append(classicalKey.encodePublicKey());
            encoder.append(pqKey.encodePublicKey());
        }

        return encoder.toByteArray();
    }

    /**
     * Gives the same bytes as encodePublicKey.
     */
    @Override
    public byte[] getPublicData() {
    	return encodePublicKey();
    }

    /**
     * Splits a peer share by fixed sizes and hands each part to its own key. The pqKey size
     * depends on whether a key pair is held locally. For group 4587 the share is 65 + 1088 = 1153
     * bytes with a key pair and 65 + 1184 = 1249 without.
     */
    @Override
    public void parseShare(byte[] share) {
        int classicalSize = 0;
        int pqSize = 0;

        if(groupId == 4588) {
            classicalSize = 32;
            pqSize = pqKey.hasKeyPair() ? 1088 : 1184;
        }
        else if(groupId == 4587) {
            classicalSize = 65;
            pqSize = pqKey.hasKeyPair() ? 1088 : 1184;
        }
        else if(groupId == 4589) {
            classicalSize = 97;
            // Group 4589 expects 1568 bytes either way.
            pqSize = pqKey.hasKeyPair() ? 1568 : 1568;
        }

        // For any other groupId both sizes stay 0, so only an empty share passes. A wrong length
        // throws before either part is parsed.
        if (share.length != classicalSize + pqSize) {
            throw new OAuthException("Invalid share size.");
        }

        byte[] classicalShare = new byte[classicalSize];
        byte[] pqShare = new byte[pqSize];

        // The split mirrors the order used by encodePublicKey.
        if(groupId == 4588) {
            System.arraycopy(share, 0, pqShare, 0, pqSize);
            System.arraycopy(share, pqSize, classicalShare, 0, classicalSize);
        }
        else {
            System.arraycopy(share, 0, classicalShare, 0, classicalSize);
            System.arraycopy(share, classicalSize, pqShare, 0, pqSize);
        }

        classicalKey.parseShare(classicalShare);
        pqKey.parseShare(pqShare);
    }

    /**
     * Uses the same layout as encodePublicKey, with the private encodings.
     */
    @Override
    public byte[] encodePrivateKey() {
        ByteArrayBuilder encoder = new ByteArrayBuilder();

        if(groupId == 4588) {
            encoder.append(pqKey.encodePrivateKey());
            encoder.append(classicalKey.encodePrivateKey());
        }
        else {
            encoder.append(classicalKey.encodePrivateKey());
            encoder.append(pqKey.encodePrivateKey());
        }

        return encoder.toByteArray();
    }

    @Override
    public byte[] getPrivateData() {
    	return encodePrivateKey();
    }

    /**
     * An unknown id throws before anything changes, so the previous group stays in effect.
     */
    public void setGroup(int group) {
    	if (group == 4588) {
    		classicalKey.setGroup(5);
    		pqKey.setParameterSize(768);
    	}
        else if (group == 4587) {
            classicalKey.setGroup(0);
            pqKey.setParameterSize(768);
        }
    	else if (group == 4589) {
    		classicalKey.setGroup(1);
    		pqKey.setParameterSize(1024);
    	}
    	else {
            throw new OAuthException("Unknown hybrid group id.");
        }

    	groupId = group;
    }

    /**
     * Generates both parts with the settings applied by setGroup.
     */
    public void generateKeyPair() throws KeyGenerationException {
    	classicalKey.generateKeyPair();
    	pqKey.generateKeyPair();
    }

    /**
     * Regenerates only the classical part and leaves pqKey as it is.
     */
    public void generateClassicalKey() throws KeyGenerationException {
    	classicalKey.generateKeyPair();
    }

}
