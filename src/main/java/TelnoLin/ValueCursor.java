package TelnoLin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Walks the entries of one column chunk page by page: data pages v1 and v2, a dictionary page,
 * PLAIN, dictionary (PLAIN_DICTIONARY / RLE_DICTIONARY), DELTA_BINARY_PACKED and BYTE_STREAM_SPLIT
 * values, RLE booleans, and levels in the RLE / bit-packed hybrid encoding. Each entry has a definition level, a repetition level and,
 * when the definition level is the column's highest, a value; other entries are nulls or empty
 * lists. The cursor starts on the first entry; past the last one both levels are 0.
 */
public class ValueCursor {
	private final PrimitiveTypes.Leaf leaf;
	private final byte[] chunk;
	private final CodecRegistry.Decompressor decompressor;
	private int chunkPos;
	private long entriesLeft;
	private int pageEntriesLeft;
	private Object[] dictionary;
	private RunLengthDecoder repetitionLevels;
	private RunLengthDecoder definitionLevels;
	private RunLengthDecoder ids;
	private ByteBuffer values;
	private int booleanIndex;
	private int definitionLevel;
	private int repetitionLevel;
	private Object value;

	ValueCursor(PrimitiveTypes.Leaf leaf, byte[] chunk, ColumnMetaData meta, ReaderConfig config) throws Exception {
		this.leaf = leaf;
		this.chunk = chunk;
		this.entriesLeft = meta.numValues;
		if (meta.codec == null) {
			throw new IOException("Column '" + leaf.getName() + "' uses an unknown compression codec.");
		}
		this.decompressor = config.codecs.getDecompressor(CompressionInfo.valueOf(meta.codec));
		advance();
	}

	/**
	 * Definition level of the current entry.
	 */
	public int getDefinitionLevel() {
		return definitionLevel;
	}

	/**
	 * Repetition level of the current entry: 0 starts a new record, r > 0 a new element of the
	 * r-th repeated node on the column's path.
	 */
	public int getRepetitionLevel() {
		return repetitionLevel;
	}

	/**
	 * Value of the current entry; null below the highest definition level.
	 */
	public Object getValue() {
		return value;
	}

	public void advance() throws Exception {
		if (entriesLeft == 0) {
			definitionLevel = 0;
			repetitionLevel = 0;
			value = null;
			return;
		}
		while (pageEntriesLeft == 0) {
			readPage();
		}
		entriesLeft--;
		pageEntriesLeft--;
		repetitionLevel = repetitionLevels == null ? 0 : repetitionLevels.next();
		definitionLevel = definitionLevels == null ? 0 : definitionLevels.next();
		value = definitionLevel == leaf.definitionLevel ? readValue() : null;
	}

	private Object readValue() throws Exception {
		if (dictionary != null && ids != null) {
			return dictionary[ids.next()];
		} else if (ids != null) {
			return ids.next() != 0;
		} else if (leaf.physicalType == PhysicalType.BOOLEAN) {
			int bit = booleanIndex++;
			return (values.get(bit / 8) >>> (bit % 8) & 1) != 0;
		}
		return leaf.read(values);
	}

	/**
	 * Reads the next page header and sets up the levels and values of a data page, or reads the
	 * dictionary. Index pages are skipped.
	 */
	private void readPage() throws Exception {
		if (chunkPos >= chunk.length) {
			throw new IOException("Column '" + leaf.getName() + "' ends before its " + entriesLeft + " last values.");
		}
		ByteArrayInputStream in = new ByteArrayInputStream(chunk, chunkPos, chunk.length - chunkPos);
		PageHeader header = new PageHeader();
		header.read(in, new ThriftProtocol());
		int start = chunk.length - in.available();
		int size = header.getCompressedPageSize();
		chunkPos = start + size;
		if ("DICTIONARY_PAGE".equals(header.pageType)) {
			ByteBuffer page = page(decompress(start, size, header.getUncompressedPageSize()), 0);
			dictionary = new Object[header.getDictionaryPageHeader().numValues];
			for (int i = 0; i < dictionary.length; i++) {
				dictionary[i] = leaf.read(page);
			}
		} else if ("DATA_PAGE".equals(header.pageType)) {
			DataPageHeader data = header.getDataPageHeader();
			byte[] page = decompress(start, size, header.getUncompressedPageSize());
			int pos = 0;
			int length = leaf.repetitionLevel == 0 ? 0 : page(page, pos).getInt();
			repetitionLevels = levels(page, pos + 4, length, leaf.repetitionLevel);
			pos += leaf.repetitionLevel == 0 ? 0 : 4 + length;
			length = leaf.definitionLevel == 0 ? 0 : page(page, pos).getInt();
			definitionLevels = levels(page, pos + 4, length, leaf.definitionLevel);
			pos += leaf.definitionLevel == 0 ? 0 : 4 + length;
			startValues(data.encoding, page, pos, data.numValues);
		} else if ("DATA_PAGE_V2".equals(header.pageType)) {
			DataPageHeaderV2 data = header.getDataPageHeaderV2();
			int levelsLength = data.repetitionLevelsByteLength + data.definitionLevelsByteLength;
			repetitionLevels = levels(chunk, start, data.repetitionLevelsByteLength, leaf.repetitionLevel);
			definitionLevels = levels(chunk, start + data.repetitionLevelsByteLength, data.definitionLevelsByteLength, leaf.definitionLevel);
			byte[] page = data.isCompressed ? decompress(start + levelsLength, size - levelsLength, header.getUncompressedPageSize() - levelsLength)
				: java.util.Arrays.copyOfRange(chunk, start + levelsLength, start + size);
			startValues(data.encoding, page, 0, data.numValues);
		}
	}

	/**
	 * Levels of the given length (a v1 page gives it in the 4 bytes before them, a v2 page in its
	 * header). No levels when the highest level is 0.
	 */
	private RunLengthDecoder levels(byte[] bytes, int pos, int length, int maxLevel) {
		if (maxLevel == 0) {
			return null;
		}
		return new RunLengthDecoder(32 - Integer.numberOfLeadingZeros(maxLevel), new ByteArrayInputStream(bytes, pos, length));
	}

	private void startValues(String encoding, byte[] page, int pos, int entries) throws IOException {
		this.pageEntriesLeft = entries;
		this.ids = null;
		this.values = null;
		this.booleanIndex = 0;
		if ("PLAIN_DICTIONARY".equals(encoding) || "RLE_DICTIONARY".equals(encoding)) {
			if (dictionary == null) {
				throw new IOException("Column '" + leaf.getName() + "' has dictionary values but no dictionary page.");
			}
			ids = new RunLengthDecoder(page[pos], new ByteArrayInputStream(page, pos + 1, page.length - pos - 1));
		} else if ("RLE".equals(encoding) && leaf.physicalType == PhysicalType.BOOLEAN) {
			ids = new RunLengthDecoder(1, new ByteArrayInputStream(page, pos + 4, page(page, pos).getInt()));
		} else if ("PLAIN".equals(encoding)) {
			values = page(page, pos);
		} else if ("DELTA_BINARY_PACKED".equals(encoding) && (leaf.physicalType == PhysicalType.INT32 || leaf.physicalType == PhysicalType.INT64)) {
			values = page(deltaToPlain(new ByteArrayInputStream(page, pos, page.length - pos), leaf.physicalType == PhysicalType.INT32 ? 4 : 8), 0);
		} else if ("BYTE_STREAM_SPLIT".equals(encoding) && leaf.physicalType != PhysicalType.BOOLEAN && leaf.physicalType != PhysicalType.BYTE_ARRAY) {
			int width = leaf.physicalType == PhysicalType.FIXED_LEN_BYTE_ARRAY ? leaf.element.typeLength
				: leaf.physicalType == PhysicalType.INT32 || leaf.physicalType == PhysicalType.FLOAT ? 4 : 8;
			int count = (page.length - pos) / width;
			byte[] plain = new byte[count * width];
			for (int i = 0; i < plain.length; i++) {
				plain[i] = page[pos + (i % width) * count + i / width];
			}
			values = page(plain, 0);
		} else {
			throw new IOException("Encoding " + encoding + " of column '" + leaf.getName() + "' is not supported.");
		}
	}

	/**
	 * DELTA_BINARY_PACKED: a header (block size, mini-blocks per block, value count, first value),
	 * then blocks of a minimum delta and bit-packed mini-blocks of deltas above it. Returns the
	 * values laid out as PLAIN, width bytes each.
	 */
	private static byte[] deltaToPlain(ByteArrayInputStream in, int width) throws IOException {
		int blockSize = VarIntReader.readUnsignedVarInt(in);
		int miniBlocks = VarIntReader.readUnsignedVarInt(in);
		int total = VarIntReader.readUnsignedVarInt(in);
		ByteBuffer plain = ByteBuffer.allocate(total * width).order(ByteOrder.LITTLE_ENDIAN);
		long value = zigZagVarLong(in);
		putPlain(plain, width, value);
		long[] deltas = new long[8];
		for (int n = 1; n < total; ) {
			long minDelta = zigZagVarLong(in);
			byte[] widths = in.readNBytes(miniBlocks);
			for (int m = 0; m < miniBlocks && n < total; m++) {
				int bits = widths[m] & 255;
				FlexibleDecoder decoder = new ProtocolFactories.ExtendedProtocolFactory().createFlexibleProtocol(bits);
				byte[] packed = in.readNBytes(blockSize / miniBlocks * bits / 8);
				for (int group = 0; group < blockSize / miniBlocks && n < total; group += 8) {
					decoder.unpack8Values(packed, group / 8 * bits, deltas, 0);
					for (int k = 0; k < 8 && n < total; k++, n++) {
						value += minDelta + deltas[k];
						putPlain(plain, width, value);
					}
				}
			}
		}
		return plain.array();
	}

	private static void putPlain(ByteBuffer plain, int width, long value) {
		if (plain.hasRemaining()) {
			if (width == 4) {
				plain.putInt((int) value);
			} else {
				plain.putLong(value);
			}
		}
	}

	private static long zigZagVarLong(ByteArrayInputStream in) throws IOException {
		long raw = 0;
		for (int shift = 0; ; shift += 7) {
			int b = in.read();
			if (b < 0) {
				throw new IOException("Unexpected end of DELTA_BINARY_PACKED data");
			}
			raw |= (long) (b & 0x7f) << shift;
			if ((b & 0x80) == 0) {
				return (raw >>> 1) ^ -(raw & 1);
			}
		}
	}

	private byte[] decompress(int offset, int length, int uncompressedLength) throws Exception {
		return decompressor.decompress(new DataChunk(chunk, offset, length), uncompressedLength).getData();
	}

	private static ByteBuffer page(byte[] bytes, int pos) {
		return ByteBuffer.wrap(bytes, pos, bytes.length - pos).slice().order(ByteOrder.LITTLE_ENDIAN);
	}
}
