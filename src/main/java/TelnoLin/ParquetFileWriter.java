package TelnoLin;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Writes a Parquet file: the rows that a RowWriteSupport turns into field writes make one row
 * group, then the footer follows. With the footer of the file that is there, its row groups are
 * kept byte for byte and the new one comes after them, in the file's own schema. The file is
 * written beside the target and then moved over it.
 */
public class ParquetFileWriter {
	private static final byte[] MAGIC = "PAR1".getBytes(StandardCharsets.US_ASCII);

	private final String path;
	private final RowWriteSupport support;
	private final FileMetaData footer;
	private final long keptLength;
	private final ColumnWriter columns;

	/**
	 * existing: the footer of the file at path (see readFooter) to append to, or null to write
	 * a new file.
	 */
	public ParquetFileWriter(String path, RowWriteSupport support, FileMetaData existing) throws Exception {
		this.path = path;
		this.support = support;
		RowWriteSupport.WriterState state = support.newState(new CodecContext());
		MessageSchema schema = state.getSchema();
		for (int i = 1; i < schema.size(); i++)
			if (schema.get(i).numChildren > 0 || "REPEATED".equals(schema.get(i).repetitionType))
				throw Messages.createError("The column {0} of {1} is nested; only files of plain columns can be written.",
					schema.get(i).name, path);
		if (existing != null) {
			footer = existing;
			keptLength = new File(path).length() - 8 - footerLength(path);
		} else {
			footer = new FileMetaData(1, schema, 0, new ArrayList<RowGroup2>());
			keptLength = 0;
		}
		for (Map.Entry<String, String> e : state.getMetadata().entrySet()) {
			KeyValue kv = new KeyValue();
			kv.key = e.getKey();
			kv.value = e.getValue();
			footer.addToKeyValueMetadata(kv);
		}
		columns = new ColumnWriter(schema.getColumns());
		support.setWriter(columns);
	}

	public void write(ArrayList<Object> row) throws Exception {
		support.writeRow(row);
	}

	/**
	 * Writes the file and gives the number of rows written to it.
	 */
	public int close() throws Exception {
		File target = new File(path);
		File temp = new File(path + ".tmp");
		try {
			try (OutputStream out = new BufferedOutputStream(new FileOutputStream(temp))) {
				long offset = MAGIC.length;
				if (keptLength > 0) {
					try (InputStream in = new FileInputStream(target)) {
						copy(in, out, keptLength);
					}
					offset = keptLength;
				} else {
					out.write(MAGIC);
				}
				if (columns.getRowCount() > 0) {
					footer.rowGroups.add(columns.writeRowGroup(out, offset));
					footer.numRows += columns.getRowCount();
				}
				footer.setCreatedBy("Back end Parquet JDBC driver");
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				footer.write(new ThriftProtocol(), bytes);
				bytes.writeTo(out);
				ByteArrayOutputStream length = new ByteArrayOutputStream();
				ColumnWriter.writeLittleEndian(length, bytes.size(), 4);
				length.writeTo(out);
				out.write(MAGIC);
			}
			Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			temp.delete();
		}
		return columns.getRowCount();
	}

	/**
	 * The footer of the Parquet file at path.
	 */
	public static FileMetaData readFooter(String path) throws Exception {
		int length = footerLength(path);
		byte[] bytes = new byte[length];
		try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
			file.seek(file.length() - 8 - length);
			file.readFully(bytes);
		}
		FileMetaData footer = new FileMetaData();
		footer.read(new ByteArrayInputStream(bytes), footer);
		return footer;
	}

	private static int footerLength(String path) throws Exception {
		try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
			byte[] magic = new byte[4];
			if (file.length() < 12)
				throw Messages.createError("{0} is no Parquet file.", path);
			file.seek(file.length() - 8);
			int length = VarIntReader.readLength(file);
			file.readFully(magic);
			if (!Arrays.equals(magic, MAGIC) || length < 0 || length > file.length() - 12)
				throw Messages.createError("{0} is no Parquet file.", path);
			return length;
		}
	}

	private static void copy(InputStream in, OutputStream out, long count) throws Exception {
		byte[] buffer = new byte[65536];
		while (count > 0) {
			int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
			if (n < 0)
				throw Messages.createError("The file ended early.");
			out.write(buffer, 0, n);
			count -= n;
		}
	}
}
