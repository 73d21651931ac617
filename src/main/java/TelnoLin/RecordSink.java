package TelnoLin;

/**
 * Receives the blocks a BufferedRecordStream collects.
 */
interface RecordSink {
	/**
	 * Takes the first length bytes of data; data is reused after the call.
	 */
	void writeBlock(byte[] data, int length);
}
