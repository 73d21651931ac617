/*
 * Runs an insert, update or delete against a file-backed table by working out the target file URI,
 * then handing the statement to the subclass handler for that query type, with parameters
 * rewritten to point at one file. The connection's InsertMode, whether the base path is a
 * directory and whether the table already exists decide the URI and whether a header must be
 * written. For remote paths the handler writes into a uniquely named local temp file, whose
 * content is then uploaded through a FileWriteJob; local paths are written in place. Failures are
 * logged and then either reported as failure rows in the result table or rethrown.
 */
package TelnoLin;

import java.io.FileInputStream;
import java.util.List;
import java.util.Vector;

/**
 * Delegates insert/update/delete queries on file-type connections to the
 * handlers defined by descendants.
 */
public abstract class FileInsertCommand implements Command {

	@Override
	public final void execute(ActionContext context) throws ActionException {
		// The context must carry "connection" and "query" attributes of these types, or the casts
		// fail.
		Connection connection = (Connection) context.getAttribute("connection");
		AbstractStatement query = (AbstractStatement) context.getAttribute("query");
		QueryType queryType = query.getQueryType();
		String tableName = query.getTarget().getTableName();
		String insertMode = connection.getProperty("InsertMode");
		// Batch and FilePerBatch count as batch insert modes, which change how the URI is chosen
		// below.
		boolean isBatchInsert = StringUtils.contains(new String[]{"Batch", "FilePerBatch"}, insertMode, true);

		// determine the file URI
		ColumnRecord parameters = context.getParameters();
		StringUtils.mergeInto(context.getProperties(), parameters, false);
		PathUtil.configure(context, parameters, connection);
		// A connection-level FileMimeType overrides the subclass default, and it is set only when
		// non-empty.
		String mimeType = StringUtils.coalesce(connection.getProperty("FileMimeType"), getMimeType());
		if (!StringUtils.isEmpty(mimeType)) parameters.set("FileMimeType", mimeType);
		String path = PathUtil.buildUri(connection, null);
		// Remote sources are written to a local temp file first and uploaded afterwards.
		boolean useTempFile = PathUtil.isRemoteSource(path);
		boolean isDirectory = PathUtil.isDirectory(path);
		TableList tableInfo = connection.getTableInfo(connection.getCatalog(), connection.getSchema(), tableName, true);
		boolean tableExists = tableInfo.containsTable(tableName);
		String uri = null;
		boolean isNewFile;
		// A batch insert ignores the existing table's stored URI so that a fresh file name is
		// built under the directory; the URI context property wins over the stored other:uri.
		if (tableExists && (queryType != QueryType.INSERT || !isBatchInsert)) {
			TableInfo props = tableInfo.getTableProperties(tableName);
			uri = StringUtils.coalesce(context.getProperty("URI"), props.getValue("other:uri"));
		}

		if (queryType == QueryType.INSERT) {
			// determine the file URI if not already determined
			if (StringUtils.isEmpty(uri)) {
				// Batch modes build a new file per insert, so the base path must be a directory.
				if (!isDirectory && isBatchInsert) throw Messages.configurationError("URI must point to a directory for InsertMode={0}", insertMode);
				String dir = isDirectory ? path : PathUtil.getParentPath(path);
				String fileName = getBaseFileName(context);
				// The extension is appended only when the base name has none, e.g. "orders" with
				// extension "csv" becomes "orders.csv".
				if (StringUtils.isEmpty(StringUtils.getExtension(fileName))) fileName += "." + getFileExtension();
				uri = PathUtil.joinWithSlash(dir, fileName);
				if (!useTempFile) uri = StringUtils.normalizePath(uri);
			}
			
			// see if the file currently exists
			if (!useTempFile || StringUtils.contains(new String[]{"Overwrite", "Batch", "FilePerBatch", "Create"}, insertMode, true)) {
				// Create mode refuses to reuse a file that already exists at the computed URI.
				if (StringUtils.equal("Create", insertMode) && PathUtil.exists(uri, context, parameters)) throw Messages.operationError("Directory specified in the URI already contains {0} file with file name: '{1}'. Please update the value of the InsertMode connection property.", getFileExtension(), tableName);
				isNewFile = false;
			} else {
				if (tableExists) {
					// Only remote paths in the other insert modes reach here: tables flagged
					// other:fromCreateTable take the flag from whether the file exists, other
					// known tables get true, and unknown tables get false.
					if (StringUtils.toBoolean(tableInfo.getTableProperty(tableName, "other:fromCreateTable"), false)) isNewFile = PathUtil.exists(uri, context, parameters);
					else isNewFile = true;
				} else isNewFile = false;
			}
			// For local targets the parent directory is created when missing, so the handler can
			// open the file.
			if (!useTempFile) {
				String dir = PathUtil.getParentPath(uri);
				if (dir != null && !StringUtils.exists(dir)) StringUtils.createDirectory(dir);
			}
		} else if (tableExists) {
			// Update and delete need an existing table; the header flag is set only for remote
			// paths.
			isNewFile = useTempFile;
		} else {
			throw ExceptionWrapper.fromMessage(MessageBuilder.format("A table could not be found that matches {0}.", tableName).build());
		}

		// if writing to temp file first, then write the header and create a writer
		String tempFile = null;
		FileWriteJob job = null;
		FileWriter writer = null;
		WriteSpec jobWriteSpec = null;
		try {
			if (useTempFile) {
				// The temp name is the URI's file name plus "_" and a unique id inside the temp
				// directory, e.g. "data.csv" becomes "<temp>/data.csv_<id>", so concurrent writes
				// do not collide.
				tempFile = StringUtils.combinePath(StringUtils.getTempDirectory(), StringUtils.getFileName(uri)) + "_" + StringUtils.newUniqueId();
				TempFileHandle tempFileHandle = TempFiles.create(tempFile, true);
				job = new FileWriteJob(context, parameters, uri);
				job.setTempFile(tempFileHandle);
				writer = job.getWriter();
				jobWriteSpec = new WriteSpec(job.getColumns(), job.getFormat());
				try {
					// write the file header if needed
					if (isNewFile) writer.writeHeader(jobWriteSpec);
				} finally {
					// The handle is closed even if writing the header fails.
					tempFileHandle.close();
				}
			}

			// append new records (when useTempFile==true, the file gets written locally - later for uploading)
			String inputUri = useTempFile ? tempFile : uri;
			parameters.set("URI", inputUri);
			if (queryType != QueryType.INSERT) parameters.set("InputStreamURI", inputUri);
			parameters.set("OutputStreamURI", inputUri);
			// These keep the handler on the URI given here instead of the table's stored one, and
			// treat it as local.
			parameters.set("GetUriFromTableInfo", "false");
			parameters.set("ConnectionType", "local");
			context.execute(selectHandler(queryType), parameters);

			// if writing to temp file first, then upload it
			if (useTempFile) {
				final String _tempFile = tempFile;
				final FileWriter _writer = writer;
				final WriteSpec _jobWriteSpec = jobWriteSpec;
				// The upload runs on the job's executor: it reopens the temp file and passes its
				// bytes to the writer, with the job's callback receiving the outcome.
				Tasks.run(job.getExecutor(), () -> {
					FileInputStream is = null;
					try {
						is = new FileInputStream(_tempFile);
						_writer.write(_jobWriteSpec, is);
					} finally {
						if (is != null) is.close();
					}
				}, new WriteCallbacks.Callback(job));
			}
		} catch (Exception e) {
			String msg = StringUtils.getMessage(e);
			connection.getLogger().log(3, ErrorCodes.FILE_OPERATION_FAILED, e);
			// The error is logged first; a target with a result table gets failure rows instead of
			// an exception.
			if (QueryUtils.hasResultTable(query.getTarget())) {
				writeErrorResult(context, msg);
			} else {
				throw ExceptionWrapper.wrap(e);
			}
		} finally {
			// Whatever the outcome, the writer is closed and the temp file deleted.
			if (writer != null) writer.close();
			if (tempFile != null) StringUtils.deleteFile(tempFile);
		}
	}

	@Override
	public String getDescription() {
		return null;
	}

	/**
	 * Returns a command for handling insert into files.
	 */
	protected abstract Command insertHandler();

	/**
	 * Returns a command for handling update into files.
	 */
	protected abstract Command updateHandler();

	/**
	 * Returns a command for handling delete from files.
	 */
	protected abstract Command deleteHandler();

	/**
	 * Returns the file extension (e.g. csv) for the files.
	 */
	protected abstract String getFileExtension();

	/**
	 * Returns the default MIME type for files.
	 */
	protected abstract String getMimeType();

	/**
	 * Returns the file name for the files; the extension is appended when missing.
	 */
	protected abstract String getBaseFileName(ActionContext context) throws ActionException;

	/**
	 * Any query type other than insert, update or delete yields null.
	 */
	private Command selectHandler(QueryType queryType) {
		if (queryType == QueryType.INSERT) return insertHandler();
		if (queryType == QueryType.UPDATE) return updateHandler();
		if (queryType == QueryType.DELETE) return deleteHandler();
		return null;
	}

	// writes a failed result row for each affected row
	private static void writeErrorResult(ActionContext context, String errorMessage) throws ActionException {
        try {
			Session session = ((Connection) context.getAttribute("connection")).getSession();
			AbstractStatement query = (AbstractStatement) context.getAttribute("query");
			// The affected-row count comes from querying the result table, falling back to the
			// target table name; with zero or fewer rows nothing is written.
			int rowCount = session.execute(SqlBuilder.parse(StringUtils.coalesce(QueryUtils.getResultTableName(query.getTarget()), query.getTarget().getTableName())).build()).getRowCount();
			if (rowCount <= 0) return;
			ResultWriter2 writer = session.getResultWriter();
			List columns = session.getColumns();
			// The writer is first advanced past rowCount rows, then one identical failure row is
			// written rowCount times, e.g. 3 rows give three rows of AffectedRows "0", Success
			// "false" and the message, with other columns null.
			for (int g = 0; g < rowCount; g++) writer.advance();
			Vector row = new Vector<String>(columns.size());
			for (ColumnInfo col: (List<ColumnInfo>) columns) {
				String columnName = col.getName();
				String columnValue = null;
				if (columnName.equals("AffectedRows")) {
					columnValue = "0";
				} else if (columnName.equals("Success")) {
					columnValue = "false";
				} else if (columnName.equals("ErrorMessage")) {
					columnValue = errorMessage;
				}
				row.add(columnValue);
			}
			for (int g = 0; g < rowCount; g++) writer.writeRow(row);
        } catch (Exception e) {
            throw ExceptionWrapper.wrap(e);
        }
    }
}
