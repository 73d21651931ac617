package TelnoLin;

class HashState {
	public Hasher hasher = new Hasher();
	public byte[] digest = Constants.EMPTY_BYTES;
	
	/**
	 * Runs the hasher over the reader and stores the reader's resulting bytes as digest.
	 * @param reader
	 */	
	public void update(ASN1Reader reader) {
		// Capture starts before hashing, so digest holds exactly the bytes the hasher consumed.
		reader.startCapture();
		hasher.update(reader);
		digest = reader.getCapturedBytes();
		reader.endCapture();
	}

}
