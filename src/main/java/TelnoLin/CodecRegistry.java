package TelnoLin;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Codec objects are cached by name, compressors and decompressors by CompressionInfo, and codec
 * state is shared per codec, so two infos using the same codec share one state.
 */
public class CodecRegistry {
	public HashMap<String, Codec> codecsByName;

	private HashMap<Codec, Object> decompressorStates = new HashMap<Codec, Object>();
	private HashMap<Codec, Object> compressorStates = new HashMap<Codec, Object>();

	protected CodecContext provider;
	
	/** Default buffer size for compression compressor */
	private final int bufferSize;

	private HashMap<CompressionInfo, Compressor> compressors =
		new HashMap<CompressionInfo, Compressor>();
	private HashMap<CompressionInfo, Decompressor> decompressors =
		new HashMap<CompressionInfo, Decompressor>();

	/**
	 * Constructs an empty CodecRegistry object.
	 *
	 * <p>Not thread-safe.
	 * @param bufferSize Initial size in bytes of the compressor output buffers
	 */
	public CodecRegistry(CodecContext provider, int bufferSize) {
		this.provider = provider;
		this.bufferSize = bufferSize;
		codecsByName = new HashMap<String, Codec>();
	}

	/**
	 * The state is looked up in, or added to, compressorStates, so every compressor of a codec
	 * reuses the first state made.
	 */
	private Compressor createCompressor(CompressionInfo codecInfo) throws Exception {
		Compressor result= new Compressor(bufferSize);
		result.codec = getCodec(codecInfo);

		if (result.codec != null) {
			if (compressorStates.containsKey(result.codec)) {
				// Reuse existing instance
				result.state = compressorStates.get(result.codec);
			} else {
				result.state = result.codec.createCompressorState();
			}
			compressorStates.put(result.codec, result.state);
		} else {
			result.state = null;
		}
		
		// Only compressors keep their CompressionInfo; decompressors do not.
		result.info = codecInfo;

		return result;
	}

	private Decompressor createDecompressor(CompressionInfo codecInfo)
		throws Exception {
		Decompressor result = new Decompressor();
		result.codec = getCodec(codecInfo);

		if (result.codec != null) {
			if (decompressorStates.containsKey(result.codec)) {
				// Reuse existing instance
				result.state = decompressorStates.get(result.codec);
			} else {
				result.state = result.codec.createDecompressorState();
			}
			decompressorStates.put(result.codec, result.state);
		} else {
			result.state = null;
		}

		return result;
	}

	/** Scratch buffer per compressor. */
	public class Compressor {
		/** The shared codec object (null if uncompressed). */
		public Codec codec; 
		/** The codec internal state, per compressor. */
		public Object state;
		
		public CompressionInfo info;
		
		/** The scratch buffer for compressed output. */
		private ByteArrayOutputStream buffer;

		/**
		 * Constructs a compressor with the given buffer size.
		 */
		public Compressor(int size) {
			buffer = new ByteArrayOutputStream(size);
		}
		
		public CompressionInfo getCodecInfo() {
			return info;
		}

		/**
		 * Compresses the input buffer.
		 * 
		 * Note that the returned object is internally owned by the Compressor, so
		 * is only valid until the next compress or decompress.
		 * 
		 * This method is not thread-safe.
		 * 
		 * @param in uncompressed input stream section
		 * @return compressed result (backed by a scratch buffer)
		 * @throws Exception
		 */
		public DataChunk compress(DataChunk in)
			throws Exception {
			DataChunk result;
			if (codec == null) {
				result = in;
			} else {
				// Clearing the buffer invalidates the chunk returned by the previous call.
				buffer.reset();

				if (state != null) {
					// reset the shared codec state
					if (codec instanceof SnappyCodec) {
						((SnappyState)state).reset();
					}

					if (codec instanceof GzipCodec) {
						((DeflaterState)state).reset();
					}
				}

				OutputStream compos = 
					codec.createCompressingStream(buffer, state);

				in.writeTo(compos);
				((FinishableStream) compos).finish();
				result = DataChunk.fromStream(buffer);
			}
			return result;
		}
	}

	public class Decompressor {
		
		/** The shared codec object (null if uncompressed). */
		public Codec codec; 
		/** The codec internal state. */
		public Object state;

		Decompressor() {}

		/**
		 * Decompresses the input buffer.
		 * 
		 * Note that the returned object is owned by the Decompressor and therefore
		 * should not be used after the next call to decompress or compress.
		 * 
		 * This method is not thread-safe.
		 * 
		 * @param in compressed input stream section
		 * @param uncompressedLen size of uncompressed input (provided from metadata)
		 * @return uncompressed result (backed by a scratch buffer)
		 * @throws Exception
		 */
		public DataChunk decompress(DataChunk in, int uncompressedLen)
			throws Exception {

			// A slice gets its bytes copied into a new buffer
			if (in instanceof DataChunk.Slice) {
				// Offset and length are kept as they were, so they still index into the full
				// backing bytes.
				int offset = ((DataChunk.Slice)in).offset;
				int length = ((DataChunk.Slice)in).length;
				byte [] tmp = ((DataChunk.Slice)in).buffer.getBytes();
				
				ByteSequence newTuple = new ByteSequence(0);
				newTuple.assign(tmp);
				
				in = new DataChunk.Slice(newTuple, offset, length);
			}
			DataChunk result;
			if (codec == null) {
				result = in;
			} else {
				// reset the shared codec state
				if (codec instanceof SnappyCodec) {
					((SnappyState)state).reset();
				}

				if (codec instanceof GzipCodec) {
					((DeflaterState)state).reset();
				}

				// uncompressedLen comes from metadata and sets the size of the returned chunk.
				result = DataChunk.of(
					codec.decompress(in.getData(), state), uncompressedLen);
			}
			return result;
		}
	}
	
	/**
	 * Compressors are created lazily and cached, so the same info always returns the same instance
	 * and the same scratch buffer.
	 */
	public Compressor getCompressor(CompressionInfo info) throws Exception {
		Compressor result = compressors.get(info);
		if (result == null) {
			result = createCompressor(info);
			compressors.put(info, result);
		}
		
		return result;
	}
	
	Decompressor getDecompressor(CompressionInfo info)
		throws Exception {
		Decompressor result = decompressors.get(info);
		if (result == null) {
			result = createDecompressor(info);
			decompressors.put(info, result);
		}

		return result;
	}

	/**
	 * Returns the Codec instance, given the codec type specified in the metadata.
	 *
	 * <p>Not thread-safe when creating the first instance of a type, as it adds
	 * that instance to the registry.
	 */
	protected Codec getCodec(CompressionInfo codecInfo)
		throws Exception {
		// 1. Get the codec name:
		String codecType = codecInfo.getCodecName();
		// Check for null (uncompressed)
		if (codecType == null) {
			return null;
		}

		// 2. Check for a match in the registry
		Codec result = codecsByName.get(codecType);
		if (result != null) {
			return result;
		}

		// 3. Create a new instance:
		if (codecType.equalsIgnoreCase("GZIPCodec")) {
			result = new GzipCodec(provider);
		} else if (codecType.equalsIgnoreCase("SnappyCodec")) {
			result = new SnappyCodec(provider);
		} else if (codecType.equalsIgnoreCase("ZSTDCodec")) {
			result = new ZstdCodec();
		} else {
			// Unknown codec names throw instead of falling back to uncompressed.
			throw ExceptionWrapper.createUnsupported(
				new ErrorFactory.ErrorBuilder()
					.setMessage(
						"Compression '"
							+ codecType
							+ "' is not supported yet in this driver.")
					.build());
		}

		// The name is matched case-insensitively but cached as spelled, so "gzipcodec" and
		// "GZIPCodec" get separate instances.
		codecsByName.put(codecType, result);
		return result;
	}
}
