/*
 * Holds per-connection TLS state: versions, secrets and randoms, and read and write cipher states.
 * Version predicates compare protocolVersion with wire codes. Key and IV setters place client or
 * server material on the read or write side according to the isClient role. Record encryption and
 * decryption go through a PeerContext once setPeerContext has been called, and through the cipher
 * states otherwise; a single PeerContext shared by all instances is created lazily by
 * getPeerContextHolder.
 */
package TelnoLin;

public class TlsConnectionState {

	public boolean isClient = true;
	public boolean encryptionEnabled = false;
	public int[] cipherKey = null;

    public short protocolVersion;
    public short negotiatedVersion;

    public byte[] clientWriteIv;
    public byte[] serverWriteIv;
    public byte[] masterSecret;
    public byte[] clientRandom;

	public CipherContext readCipherState = null;
	public int prfAlgorithm = 0;
	public CipherContext writeCipherState;
	
	
	private PeerContext peerContext;
	/**
	 * Records that setPeerContext was called, apart from its value, so even a null context
	 * switches encryptRecord and decryptRecord to the RandomSource path; copyFrom carries it over.
	 */
	private boolean peerContextSet = false;

	public SecurityParameters securityParameters;
	
    public DirectionState readDirection = new DirectionState();
    public DirectionState writeDirection = new DirectionState();

    public byte[] clientMacSecret;
    public byte[] serverMacSecret;
    public byte[] clientWriteKey;
    public byte[] serverWriteKey;
    
    public byte[] clientFinishedHash;
    public byte[] serverFinishedHash;

    public byte[] sessionHash;
    public byte[] preMasterSecret;
    public byte[] handshakeHash;
    public byte[] sessionId;
    public byte[] certificateHash;

    public byte[] extendedMasterSecret;

	public int sequenceNumber;
    public byte[] sessionTicket;
    public int handshakeCount;
	public boolean secureRenegotiation;
    public int recordCount;
	public byte[] verifyDataCache;
    
	private static PeerContext peerContextHolder;
    private static Object lock = new Object();
	/**
	 * Volatile so the unlocked first check in getPeerContextHolder sees the holder published
	 * inside the lock.
	 */
	private static volatile boolean peerContextReady = false;
	
	
	
    public boolean isSsl3() {
       // 768 is 0x0300 and is compared exactly.
       return protocolVersion == 768;
   }

    public boolean isTls10OrLater() {
        // 769 is 0x0301; every larger positive short also passes.
        return protocolVersion >= 769;
    }
    
    /**
     * protocolVersion is a short, so 0xFEFD is stored as -259 and fails the >= 770 test; masking
     * with 0xffff restores 65277 for the second test.
     */
    public boolean isTls11OrLater() {
        // 0xFEFD is the DTLS 1.2 wire version
        return protocolVersion >= 770 || (protocolVersion & 0xffff) == 65277;
    }
    
    public boolean isTls13() {
    	return protocolVersion == 772;
    }

    /**
     * Same exact comparison as isTls13, made through the static helper.
     */
    public boolean isTls13Version() {
    	return isTls13Cipher(protocolVersion);
    }

    public CipherState getCipherState(boolean write) {
        return write ? writeDirection.cipherState : readDirection.cipherState;
    }

    public boolean isWriteCipherAead() {
        return writeDirection.isAead();
    }
    
    public boolean isReadCipherAead() {
        return readDirection.isAead();
    }

    /**
     * Precedence is fixed: the securityParameters limit when set, then 512 in the legacy-record
     * case, then the block size of the read cipher for a client or of the write cipher for a
     * server. Any exception in that last step, including a NullPointerException from an unset
     * cipher state, gives 0.
     */
    public int getRecordSizeLimit() {
    	if (securityParameters != null) {
    		return securityParameters.getLimit();
    	}
    	
    	if (isUsingLegacyRecord()) {
    		return 512;
    	}
		try {
	        return isClient ? readCipherState.getBlockSize() : writeCipherState.getBlockSize();
        } catch (Exception ex) {
        	return 0;
        }
    }
    
    public void setPeerContext(PeerContext context) {
    	this.peerContext = context;
    	this.peerContextSet = true;
    }

    /**
     * readDirection.cipherState must already be set; the result selects the digest in
     * computeFinishedHash and the branch in cipherRecord.
     */
    public void updatePrfAlgorithm() {
        prfAlgorithm = readDirection.cipherState.prfFor(protocolVersion);
    }
 
    public void applyReadKeys(byte[] key, byte[] iv) throws TlsException {
        if (isClient) {
            writeDirection.initCipher(key, iv);
        } else {
            readDirection.initCipher(key, iv);
        }
    }

    public void applyWriteKeys(byte[] key, byte[] iv) throws TlsException {
        if (isClient) {
            readDirection.initCipher(key, iv);
        } else {
            writeDirection.initCipher(key, iv);
        }
    }

    /**
     * A client decrypts what the server sends with the server key and encrypts with its own key; a
     * server does the reverse.
     */
    public void applyKeyBlock(byte[] clientKey, byte[] serverKey) throws TlsException {
        if (isClient) {
            readDirection.setKey(serverKey);
            writeDirection.setKey(clientKey);
        } else {
            readDirection.setKey(clientKey);
            writeDirection.setKey(serverKey);
        }
    }

    /**
     * Same role mapping as applyKeyBlock, applied to IVs.
     */
    public void applyKeyBlockNoPad(byte[] clientIv, byte[] serverIv) throws TlsException {
        if (isClient) {
            readDirection.setIv(serverIv);
            writeDirection.setIv(clientIv);
        } else {
            readDirection.setIv(clientIv);
            writeDirection.setIv(serverIv);
        }
    }

    public static boolean isTls13Cipher(int protocolVersion3) {
        return protocolVersion3 == 772;
    }
    
    public byte[] computeFinishedHash(byte[] data) throws TlsException {
        // Only values 0, 1 and 2 are handled; any other prfAlgorithm fails with error 276.
        switch (prfAlgorithm) {
        case 0:
            return RandomSource.digest("MD5SHA1", data);
        case 1:
            return RandomSource.digest("SHA256", data);
        case 2:
            return RandomSource.digest("SHA384", data);
        default:
            throw new OAuthException(276, "Unsupported TLS version.");
        }
    }
    
    public byte[] computeVerifyData(byte[] swapInt, boolean appendClient) throws TlsException {
        byte[] finishedHash = computeFinishedHash(swapInt);
        // Layout: 64 bytes of 0x20, a sender label, one zero byte, then the digest of the input.
        // With appendClient a client appends the server label and a server appends the client
        // label, so true selects the peer's label and false this side's own label.
        ByteBuilder data = new ByteBuilder();
        for (int i = 0; i < 64; i++) {
        	data.append((byte) 32);
        }
        if (isClient) {
            
        	if (appendClient) {
                data.append(TlsLabels.SERVER_SENDER);        	
            } else {
               
               data.append(TlsLabels.CLIENT_SENDER);
             }

        } else {
        	if (appendClient) {
        		 data.append(TlsLabels.CLIENT_SENDER);
        	} else {
        		 data.append(TlsLabels.SERVER_SENDER);
        	}
        }
        
        data.append((byte) 0);
        data.append(finishedHash);
        return data.toByteArray();
    }

    /**
     * true gives this side's own finished label and false the peer's, with the separate SSL3
     * labels used whenever isSsl3 holds.
     */
    public byte[] getFinishedLabel(boolean appendClient) {
        if (appendClient) {
            if (isSsl3()) {
                return isClient ? TlsLabels.CLIENT_FINISHED_SSL3 : TlsLabels.SERVER_FINISHED_SSL3;
            }
            return isClient ? TlsLabels.CLIENT_FINISHED_LABEL : TlsLabels.SERVER_FINISHED_LABEL;
        } else {
            if (isSsl3()) {
                return isClient ? TlsLabels.SERVER_FINISHED_SSL3 : TlsLabels.CLIENT_FINISHED_SSL3;            	
            } else {
                return isClient ? TlsLabels.SERVER_FINISHED_LABEL : TlsLabels.CLIENT_FINISHED_LABEL;            	
            }
        }
    }

    /**
     * Copies only these fields, by reference, so arrays and cipher states are shared with other;
     * isClient, both direction states and the remaining secrets keep this object's values.
     */
    public void copyFrom(TlsConnectionState other) {
        this.masterSecret = other.masterSecret;
        this.negotiatedVersion = other.negotiatedVersion;
        this.encryptionEnabled = other.encryptionEnabled;
        this.cipherKey = other.cipherKey;
        this.serverWriteIv = other.serverWriteIv;
        this.peerContext = other.peerContext;
        this.peerContextSet = other.peerContextSet;
        this.writeCipherState = other.writeCipherState;
        this.readCipherState = other.readCipherState;
        this.protocolVersion = other.protocolVersion;
        this.clientRandom = other.clientRandom;
        this.clientWriteIv = other.clientWriteIv;
        this.prfAlgorithm = other.prfAlgorithm;
    }

    /**
     * True only when the read cipher state reports legacy records and the write cipher is either
     * absent or has a block size above 512; readDirection.cipherState must be non-null.
     */
    public boolean isUsingLegacyRecord() {
        if (readDirection.cipherState.usesLegacyRecord()) {
            if (writeCipherState != null) {
                return writeCipherState.getBlockSize() > 512;
            } else {
                return true;
            }
        }
        return false;
   }

    /**
     * The first caller creates the context with argument 512 under the lock, and every later call,
     * from any instance, returns that same object.
     */
    public static PeerContext getPeerContextHolder() throws TlsException {

		if (!peerContextReady) {
			synchronized (lock) {
				if (!peerContextReady) {
					peerContextHolder = RandomSource.createContext(512);
					peerContextReady = true;
				}
            }
        }
		return peerContextHolder;
	}	
    
    public byte[] decryptWithIv(byte[] input, byte[] transformInt, byte[] SOAPEnvelope, int length) throws Exception {
        byte[] state = SOAPEnvelope;
        // An empty prefix leaves SOAPEnvelope as the state on its own; otherwise the two are
        // concatenated with the prefix first.
        if (transformInt.length > 0) {
            state = TlsLabels.concat(transformInt, SOAPEnvelope);
        }
        return cipherRecord(input, state, length);
    }

    public byte[] cipherRecord(byte[] cipherKey, byte[] nonce, int length) throws Exception {
        // The SSL3 check runs before prfAlgorithm, so it wins whatever that value is; prfAlgorithm
        // 0 and any unknown value fall through to the default.
        if (isSsl3()) {
            return BulkCipher.processSsl3(cipherKey, nonce, length);
        } else if (prfAlgorithm == 1) {
            return BulkCipher.processSha256(cipherKey, nonce, length) ;
        } else if (prfAlgorithm == 2) {
            return BulkCipher.processSha384(cipherKey, nonce, length);
        }
        return BulkCipher.processDefault(cipherKey, nonce, length);
    }
    
	public byte[] decryptRecord(byte[] data) throws Exception {
		// Each call binds a new RandomSource to the stored context, so no cipher object is kept
		// between records on this path.
		if (peerContextSet) {
			RandomSource randomSource = new RandomSource();
			randomSource.setContext(peerContext);
			return randomSource.decrypt(data);
		} 
		return RecordProtection.decrypt(readCipherState, data);
	}
    
	public byte[] encryptRecord(byte[] data) throws Exception {
		if (peerContextSet) {
			RandomSource randomSource = new RandomSource();
			randomSource.setContext(peerContext);
			return randomSource.encrypt(data);
		} 
		return RecordProtection.encrypt(writeCipherState, data);
	}

	public boolean verifyRecordMac(byte[] data, byte[] input, String key, boolean append) throws Exception {
		return RecordProtection.verifyMac(readCipherState, input, data, key, append, -1, true);
	}

	public byte[] macRecord(byte[] input, String key, boolean append) throws TlsException {
		return RecordProtection.computeMac(writeCipherState, input, key, append, true, 1);
	}

	public static byte[] stripLeadingZero(byte[] attributedJsonString) {
		// Removes at most one leading zero byte, e.g. {0, 0, 5} becomes {0, 5}; otherwise the same
		// array is returned, and an empty array throws ArrayIndexOutOfBoundsException.
		if (attributedJsonString[0] == 0) {
			byte[] data = new byte[attributedJsonString.length - 1];
			System.arraycopy(attributedJsonString, 1, data, 0, data.length);
			return data;
		}
		return attributedJsonString;
	}

	public boolean isEcdheSuite(int list) {
		// The exact version check must also hold, so these three codes give false under any other
		// version.
		return isTls13Version() && (list == 2052 || list == 2053 || list == 2054);
	}
}
