package TelnoLin;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Reads the row groups of a read plan one after the other.
 */
public class RowGroupReader {
	private final ReaderConfig config;
	public final ArrayList<RowGroupInfo> blocks;
	private int next;

	public RowGroupReader(ReaderConfig config, ReadPlan plan) {
		this.config = config;
		this.blocks = plan.getBlocks();
	}

	/**
	 * Reads the chunks of the next row group; null after the last one. A chunk starts at its
	 * dictionary page when it has one, else at its first data page.
	 */
	public RowGroupPages readNext(RandomAccessFile file) throws IOException {
		if (next >= blocks.size()) {
			return null;
		}
		RowGroupInfo block = blocks.get(next++);
		ArrayList<byte[]> chunks = new ArrayList<>();
		ArrayList<ColumnMetaData> columns = new ArrayList<>();
		for (ColumnChunk chunk : block.columns) {
			ColumnMetaData meta = chunk.metaData;
			if (meta == null) {
				throw new IOException("A column chunk has no metadata.");
			}
			long start = meta.dataPageOffset;
			if (meta.isDictionaryPageOffsetSet() && meta.dictionaryPageOffset > 0 && meta.dictionaryPageOffset < start) {
				start = meta.dictionaryPageOffset;
			}
			byte[] bytes = new byte[(int) meta.totalCompressedSize];
			file.seek(start);
			file.readFully(bytes);
			chunks.add(bytes);
			columns.add(meta);
		}
		return new RowGroupPages(block.getRowCount(), chunks, columns, config);
	}
}
