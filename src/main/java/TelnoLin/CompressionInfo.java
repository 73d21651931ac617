package TelnoLin;

/**
 * Parquet compression codecs, in the order of their Thrift codes, with the name CodecRegistry
 * makes the codec by (null for UNCOMPRESSED).
 */
public enum CompressionInfo {
	UNCOMPRESSED(null), SNAPPY("SnappyCodec"), GZIP("GZIPCodec"), LZO("LzoCodec"), BROTLI("BrotliCodec"),
	LZ4("Lz4Codec"), ZSTD("ZSTDCodec"), LZ4_RAW("Lz4RawCodec");

	private final String codecName;

	CompressionInfo(String codecName) {
		this.codecName = codecName;
	}

	public String getCodecName() {
		return codecName;
	}
}
