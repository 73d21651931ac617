package TelnoLin;

import java.util.ArrayList;
import java.util.Map;

/**
 * What a ParquetFileWriter writes rows through: it gives the file's schema and the key/value
 * metadata of its footer, is handed the file's ColumnWriter, and turns each row into the field
 * writes of that writer.
 */
public abstract class RowWriteSupport {

	/**
	 * The schema and footer metadata of the file; codecs carries the settings of its codecs.
	 */
	public abstract WriterState newState(CodecContext codecs);

	public abstract void setWriter(ColumnWriter writer);

	public abstract void writeRow(ArrayList<Object> row) throws Exception;

	public static class WriterState {
		private final MessageSchema schema;
		private final Map<String, String> metadata;

		public WriterState(MessageSchema schema, Map<String, String> metadata) {
			this.schema = schema;
			this.metadata = metadata;
		}

		public MessageSchema getSchema() {
			return schema;
		}

		public Map<String, String> getMetadata() {
			return metadata;
		}
	}
}
