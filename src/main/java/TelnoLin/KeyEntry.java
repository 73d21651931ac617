/*
 * Holds one key packet together with its primary signature and further signature packets, and
 * derives the key's fingerprint, key id, length, creation time and expiry from them. The
 * constructor leaves the key packet null, so setKeyPacket or a copy method must run before any
 * getter that reads it. verifyBindings checks the signatures against another key packet and
 * records the result in state, so a later call returns at once. copyInto and copyFromWithId build
 * fresh packet objects for the target entry, and clone works through copyInto on a new entry.
 */
package TelnoLin;

import java.util.Vector;

class KeyEntry extends BaseKey
implements Cloneable {

	private KeyPacket keyPacket;
	private SignaturePacket primarySignature = new SignaturePacket();
	private Vector subkeySignatures = new Vector(); // signatures besides primarySignature
	/**
	 * Verification status: 1 after construction, 2 once verifyBindings succeeds, 4 when there is
	 * no primary signature; the copy methods carry it over unchanged.
	 */
	private int state;
	/**
	 * Reused by getFingerprint, as keyIdBuffer is by getKeyId; each call clears its buffer first
	 * so results from earlier calls don't pile up.
	 */
	private ByteBuffer fingerprintBuffer = new ByteBuffer();
	private ByteBuffer keyIdBuffer = new ByteBuffer();

	public KeyEntry() {
		state = 1; // not verified yet
		primarySignature.initialize();
		keyPacket = null;
	}

	public void setKeyPacket(KeyPacket keyPacket) {
		// Tag 7 gets a SecretKeyPacket and any other tag a PublicKeyPacket; the entry keeps this
		// new object, not the caller's reference.
		if (keyPacket.getPacketTag() == 7) {
			this.keyPacket = new SecretKeyPacket();
		} else {
			this.keyPacket = new PublicKeyPacket();
		}
		this.keyPacket.copyKeyFrom(keyPacket);
	}

	public KeyPacket getKeyPacket() {
		return keyPacket;
	}

	public void setPrimarySignature(SignaturePacket sig) {
		primarySignature.copySignatureData(sig.getData(), sig.getType());
	}

	public boolean isEncryptionKey() {
		return primarySignature.hasEncryptionFlag();
	}

	public int getState() {
		return primarySignature.getKeyFlags();
	}

	public void addSubkeySignature(SignaturePacket sig) {
		subkeySignatures.add(sig);
	}

	public void collectPackets(Vector v) {
		// An empty primary signature is skipped, so v may receive only the other signatures; all
		// of them are appended after whatever v already holds.
		if (!KeyUtils.isEmpty(primarySignature)) {
			v.add(primarySignature);
		}
		for (int j = 0; j < subkeySignatures.size(); ++j) {
			v.add((Packet) subkeySignatures.get(j));
		}
	}

	public String getFingerprint() {
		fingerprintBuffer.clear();
		ByteBuffer tmp = new ByteBuffer();
		keyPacket.writeFingerprint(tmp);
		HexUtils.toHex(tmp.getBytes(), tmp.size(), fingerprintBuffer);
		return fingerprintBuffer.toHexString();
	}

	public void writePacket(String passPhrase, ByteBuffer buffer) {
		keyPacket.writeTo(passPhrase, buffer);
	}

	public String getKeyId() {
		keyIdBuffer.clear();
		ByteBuffer tmp = new ByteBuffer();
		keyPacket.writeKeyId(tmp);
		HexUtils.toHex(tmp.getBytes(), tmp.size(), keyIdBuffer);
		return keyIdBuffer.toHexString();
	}

	public int getKeyLength() {
		return keyPacket.getKeyLength();
	}

	public long getCreationTime() {
		return keyPacket.getCreationTime();
	}

	public int getValidityPeriod() {
		return primarySignature.getValiditySeconds();
	}

	public boolean hasEmbeddedSignature() {
		// Only the additional signatures are searched; the primary signature is not inspected
		// here.
		for (int i = 0; i < subkeySignatures.size(); ++i) {
			SignaturePacket sig = (SignaturePacket) subkeySignatures.get(i);
			if (sig.getSignatureType() == 40) {
				return true;
			}
		}
		return false;
	}

	public boolean isExpired() {
		long creationTime = getCreationTime();
		// The mask reads the validity as an unsigned 32-bit count of seconds, and zero means the
		// key never expires. Example: creation time 1,000,000 and validity 60 give an expiry once
		// the clock passes 1,060,000 ms.
		long validityPeriod = getValidityPeriod() & 0xFFFFFFFFL;
		return (validityPeriod > 0) && (HexUtils.currentTimeMillis() > (creationTime + 1000*validityPeriod));
	}

	public void copyFromWithId(KeyEntry entry, String userId) {
		this.state = entry.state;
		if (entry.keyPacket != null) {
			// A SecretKeyPacket is built whatever kind the source packet is, so that the user id
			// can be set on it.
			this.keyPacket = new SecretKeyPacket();
			this.keyPacket.copyFrom(entry.keyPacket);
			((SecretKeyPacket)this.keyPacket).setUserId(userId);
		}
		setPrimarySignature(entry.primarySignature);
		// Signatures are appended to this entry's list, which is not cleared first.
		for (int i = 0; i < entry.subkeySignatures.size(); ++i) {
			SignaturePacket sig = new SignaturePacket();
			SignaturePacket other = (SignaturePacket) entry.subkeySignatures.get(i);
			sig.copySignatureData(other.getData(), other.getType());
			this.subkeySignatures.add(sig);
		}
	}

	@Override
	public Object clone()
	throws CloneNotSupportedException {
		// A new entry starts with an empty signature list, so the appends in copyInto give an
		// exact copy; publicOnly is false, so a secret key stays secret.
		KeyEntry copy = new KeyEntry();
		copyInto(copy, false);
		return copy;
	}

	public void copyInto(KeyEntry entry, boolean publicOnly) {
		entry.state = this.state;
		if (this.keyPacket != null) {
			if (this.keyPacket.getPacketTag() == 7) {
				// With publicOnly, a tag-7 packet is copied into a PublicKeyPacket, which drops
				// its secret kind from the copy.
				if (publicOnly) {
					entry.keyPacket = new PublicKeyPacket();
					entry.keyPacket.copyFrom(this.keyPacket);
				} else {
					entry.keyPacket = new SecretKeyPacket();
					entry.keyPacket.copyKeyFrom((SecretKeyPacket)this.keyPacket);
				}
			} else {
				entry.keyPacket = new PublicKeyPacket();
				entry.keyPacket.copyKeyFrom(this.keyPacket);
			}
		}
		entry.setPrimarySignature(this.primarySignature);
		for (int i = 0; i < subkeySignatures.size(); ++i) {
			SignaturePacket sig = new SignaturePacket();
			SignaturePacket other = (SignaturePacket) subkeySignatures.get(i);
			sig.copySignatureData(other.getData(), other.getType());
			entry.subkeySignatures.add(sig);
		}
	}

	// Verifies the binding signatures of this key against the given key packet.
	public void verifyBindings(KeyPacket somePacket) {
		// 2: verified, 4: no primary signature to verify
		if (state == 2 || state == 4) {
			return;
		}

		// With no primary signature there is nothing to check; state 4 makes later calls return at
		// once without throwing.
		if (KeyUtils.isEmpty(primarySignature)) {
			state = 4;
			return;
		}
		// Tag 0x06 compares somePacket's key id; any other tag compares the first 8 bytes of
		// somePacket's fingerprint with each issuer key id. Either way, every signature that
		// matches must verify against somePacket and this keyPacket, and the first failure throws
		// error 119; if nothing matches, 119 "not found" is thrown.
		if (primarySignature.getTagValue() == 0x06) {
			// signatures are matched by key id
			boolean found = false;
			ByteBuffer tmp = new ByteBuffer();
			somePacket.writeKeyId(tmp);
			if (tmp.matchesKeyId(primarySignature.getKeyIdBytes())) {
				found = true;
				if (!primarySignature.verifySignature(somePacket, keyPacket)) {
					throw new OAuthException(119, "Subkey signature is not valid.");
				}
			}
			for (int i = 0; i < subkeySignatures.size(); ++i) {
				SignaturePacket sp = (SignaturePacket)subkeySignatures.get(i);
				if (tmp.matchesKeyId(sp.getKeyIdBytes())) {
					found = true;
					if (!sp.verifySignature(somePacket, keyPacket)) {
						throw new OAuthException(119, "Subkey signature is not valid.");
					}
				}
			}
			if (!found) {
				throw new OAuthException(119, "Subkey signature is not found.");
			}
		} else {
			// signatures are matched by the first 8 bytes of the issuer key id
			boolean found = false;
			ByteBuffer tmp = new ByteBuffer();
			somePacket.writeFingerprint(tmp);
			if (tmp.startsWith(primarySignature.getIssuerKeyIdBytes(), 8)) {
				found = true;
				if (!primarySignature.verifySignature(somePacket, keyPacket)) {
					throw new OAuthException(119, "Subkey signature is not valid.");
				}
			}
			for (int i = 0; i < subkeySignatures.size(); ++i) {
				SignaturePacket sp = (SignaturePacket)subkeySignatures.get(i);
				if (tmp.startsWith(sp.getIssuerKeyIdBytes(), 8)) {
					found = true;
					if (!sp.verifySignature(somePacket, keyPacket)) {
						throw new OAuthException(119, "Subkey signature is not valid.");
					}
				}
			}
			if (!found) {
				throw new OAuthException(119, "Subkey signature is not found.");
			}
		}
		// Reached only when every matching signature verified. After a throw, state keeps its old
		// value, so a later call tries again.
		state = 2;
	}
}
