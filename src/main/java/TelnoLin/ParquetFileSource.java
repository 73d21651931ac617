package TelnoLin;

import java.util.ArrayList;

/**
 * File source that reads Parquet files into query pages.
 */
class ParquetFileSource implements FileSource {

	/**
	 * Also supplies the properties read by getColumnNames, handleError and the empty-directory
	 * message.
	 */
	private final Connection config;

	private final EngineLogger logger;

	/**
	 * ErrorInfo lives here: it is dropped at the start of each aggregated run and recreated by
	 * handleError on the first failure.
	 */
	private final Session catalog;

	private final boolean aggregateFiles;

	private final int pageSize; // Max number of records per page

	/**
	 * Set by prepareFiles and read by flushIfLast, which compares by identity against the last
	 * element.
	 */
	private ArrayList<WriteSpec> files;

	public ParquetFileSource(final Connection config) {
		this.config = config;
		logger = config.getLogger();

		catalog = config.getSession();

		aggregateFiles = config.getBoolean(
			"AggregateFiles",
			false);

		pageSize = config.getInt(
			"PageSize",
			5000);
	}

	/**
	 * Retrieves the list of Parquet files which need to be processed.
	 * @return An ArrayList of WriteSpec, which contains information about Parquet
	 * files which needs to be processed.
	 * @throws ActionException If an error occurred during the prepare files action.
	 */
	@Override
	public ArrayList<WriteSpec> prepareFiles(final ActionContext context) throws ActionException {
		// If the specified directory needs to be traversed.
		if (aggregateFiles) {
			// Drops the ErrorInfo table first so a new aggregated run starts without earlier
			// failure rows.
			try
			{
				catalog.dropTable("ErrorInfo");
			}
			catch (Exception ex)
			{
				throw ExceptionWrapper.wrap((Throwable) ex);
			}

			// Obtain information about files at the location specified by
			// the URI property.
			files = FileTransferUtil.listFiles(
				FileTransferUtil.createFileSource(
					context,
					context.getLocation()),
				false);

			// An empty list must not get through, because flushIfLast would call files.get(-1).
			if (files.isEmpty()) {
				// No file with the included extension found at the specified directory.
				final String fileExtension = StringUtils.ifEmpty(
					config.getProperty("IncludeFiles"),
					".parquet");

				// The message names the IncludeFiles setting, or ".parquet" when it is empty.
				throw Messages.createError(
					"No files with extension '{0}' found in the directory specified in 'URI' connection property.",
					fileExtension);
			}
		}

		// Query the file
		final String catalog = StringUtils.ifEmpty(
			context.getProperty("CatalogName"),
			config.getCatalog());

		final String schema = StringUtils.ifEmpty(
			context.getProperty("SchemaName"),
			config.getSchema());

		// When TableName is empty, the "table" property is used.
		final String tablename = StringUtils.ifEmpty(
			context.getProperty("TableName"),
			context.getProperty("table"));

		// Resolve the table the query refers to.
		final TableInfo relation = QueryUtils.resolveTable(
			config,
			catalog,
			schema,
			tablename,
			true,
			true);

		final ColumnList columnList = QueryUtils.getColumns(
			context,
			relation.getCatalog(),
			relation.getSchema(),
			relation.getTable());

		// Build the internal query. This is translated into what needs to be
		// returned in the parquet file.
		final Statement statement = (Statement)context.getObject("query");
		// Column names come from the rewritten query when a rewrite is needed.
		SelectNode queryObj = statement.getQuery();
		if (queryObj.needsRewrite()) {
			try {
				queryObj = QueryRewriter.rewrite(statement, config).getQuery();
			} catch (Exception e) {
				throw ExceptionWrapper.wrap((Throwable) e);
			}
		}

		final SelectList columns = queryObj.getColumns();
		final String[] columnNames = new String[columns.size()];
		for (int i = 0; i < columns.size(); i++) {
			columnNames[i] = columns.get(i).getName();
		}

		// Setup the page buffer for returning rows of data.
		final PageBuffer buffer = (PageBuffer)context.getObject("QueryPageBuffer");
		// Capacity is counted in cells, not rows; for example, 5000 rows times 4 columns gives
		// 20000.
		buffer.initialize(pageSize * columnNames.length, columnNames);

		// processFile reads this object back under the same "metadata" key.
		final ServerOptions serverOptions = new ServerOptions(columnList, queryObj.getTableName());
		final StateStore statestore = (StateStore)context.getObject("statestore");
		statestore.put(
			"metadata",
			serverOptions);

		// When files are not aggregated, only the file at the table's URI is processed.
		if (!aggregateFiles) {
			// Non-aggregated mode handles exactly one file, so that file is also the last one and
			// flushIfLast flushes after it.
			final String path = relation.getProperty("other:uri");
			final FileDownloader downloader = DownloaderFactory.create(
				path,
				config);
			// The list is rebuilt on each call, so no WriteSpec from an earlier call can match in
			// flushIfLast.
			files = new ArrayList<WriteSpec>();
			files.add(new WriteSpec(downloader, path, true));
		}

		return files;
	}

	/**
	 * Retrieves the contents of the file specified by the
	 * <code>path</code> parameter.
	 * @return true if current file has completed processing, else false
	 * @throws ActionException If an error occurred during the action.
	 */
	@Override
	public boolean processFile(final ActionContext context, final WriteSpec writeSpec, final String path)
		throws ActionException {

		final StateStore statestore = (StateStore)context.getObject("statestore");
		final ServerOptions metadata = (ServerOptions)statestore.get("metadata");

		// A file with mismatched metadata is skipped but still reported as complete, and it still
		// flushes the page if it is the last file.
		if (aggregateFiles && !metadataMatches(context, path, metadata)) {
			flushIfLast(context, writeSpec);
			return true;
		}

		config.log(2, ErrorCodes.PROCESSING, "Parsing file: " + path);
		ParquetFileReader reader = null;
		try
		{
			// A null column list from getColumnNames means every column is read.
			reader = new ParquetFileReader(
				path,
				getColumnNames(context));
			final int count = reader.rowCount;
			// An empty file writes nothing but still counts as done, so the final page flush is
			// not lost.
			if (count == 0) {
				flushIfLast(context, writeSpec);
				return true;
			}

			final RowWriter sink = RowWriterFactory.create(
				context,
				count,
				metadata);
			// sink.write is called once for each row in each row group.
			while (reader.nextRowGroup()) {
				final int rowCount = reader.getCurrentRowCount();
				final Arguments.Argument[] row = reader.getSchema();
				for (int i = 0; i < rowCount; i++) {
					sink.write(row);
				}
			}
		}
		catch (final Exception ex)
		{
			// When the page is full, the page is flushed and false keeps the file pending so
			// processing can resume.
			if (JsonPageWriter.isLimitReached(ex))
			{
				JsonPageWriter.flushPage(context);
				return false;
			}

			throw ExceptionWrapper.wrap((Throwable) ex);
		}
		finally
		{
			// A close failure is only logged so it does not replace the result or the original
			// exception.
			if (reader != null) {
				try {
					reader.close();
				} catch (final Exception ex) {
					logger.log(1, ErrorCodes.CLOSE_FAILED, ex);
				}
			}
		}

		flushIfLast(context, writeSpec);
		return true;
	}

	/**
	 * Flushes the page if all the files have been processed.
	 * @throws ActionException
	 */
	private void flushIfLast(final ActionContext context, final WriteSpec writeSpec) throws ActionException {
		// If the file just processed was the last one, then flush it.
		final int lastContentIndex = files.size() - 1;
		// prepareFiles never returns an empty list, so this index is at least 0.
		final WriteSpec lastContent = files.get(lastContentIndex);
		// Identity comparison: writeSpec must be the same object that prepareFiles returned.
		if (writeSpec == lastContent) {
			JsonPageWriter.flushPage(context);
		}
	}

	/**
	 * Checks whether the metadata of the current local file matches that of the
	 * file that was saved in the statestore. If so, the file will be read and
	 * processed.
	 *
	 * @return true if the metadata matches, otherwise false.
	 * @throws ActionException
	 */
	private boolean metadataMatches(final ActionContext context, final String path, final ServerOptions metadata) throws ActionException {
		ParquetFileReader reader = null;
		try
		{
			// Opened without a column list, because the whole file's metadata is compared.
			reader = new ParquetFileReader(path);
			if (!metadata.matches(reader.readRows(path, context)))
			{
				final String filename = StringUtils.getFileName(path);
				final String message = "Skipped parsing table: '" + filename
					+ "' as its metadata does not match metadata of table: '"
					+ metadata.getTableName() + "'";
				config.log(
					2,
					ErrorCodes.PROCESSING,
					message);
				// A mismatch is logged, not thrown, so the remaining files in the directory are
				// still processed.
				return false;
			}

			return true;
		}
		catch (final Exception ex)
		{
			throw ExceptionWrapper.wrap((Throwable) ex);
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (final Exception ex)
				{
					logger.log(
						1,
						ErrorCodes.CLOSE_FAILED,
						ex);
				}
			}
		}
	}

	/**
	 * Returns the lower-cased names of the queried columns, without a trailing
	 * numeric part. Returns null when all columns are read: for the
	 * flatteneddocuments and relational datamodels, or when a wildcard column
	 * is queried.
	 * @throws ActionException
	 */
	private String[] getColumnNames(final ActionContext context) throws ActionException
	{
		final String datamodel = config.getProperty("datamodel");

		// For these datamodels every column is needed, so null is returned before the query is
		// inspected.
		if (StringUtils.contains(new String[]{"flatteneddocuments", "relational"}, datamodel, true))
			return null;

		final Statement statement = (Statement)context.getObject("query");
		final SelectList columns =
			statement.getQuery().getColumns();
		final String[] columnNames = new String[columns.size()];
		for (int i = 0, count = columns.size(); i < count; i++)
		{
			final SelectItem column = columns.get(i);
			// A wildcard anywhere discards the names collected so far, and all columns are read.
			if (column instanceof AllColumnsItem)
				return null;
			columnNames[i] = column.getName().toLowerCase();
			final String[] nameParts = StringUtils.split(columnNames[i], '.');
			if (nameParts.length > 0)
			{
				final String lastNamePart = nameParts[nameParts.length - 1];
				// A numeric last segment is removed with its dot; for example, "items.address.2"
				// has length 15, and 15 - 1 - 1 = 13 gives "items.address".
				if (StringUtils.isNumeric(lastNamePart))
				{
					columnNames[i] = columnNames[i].substring(0, columnNames[i].length() -
						lastNamePart.length() - 1 // "." character
						);
				}
			}
		}

		return columnNames;
	}

	/**
	 * Flush the error message to the errors page.
	 */
	@Override
	public void handleError(
		final ActionContext context,
		final WriteSpec writeSpec,
		final ActionException ex,
		final FileFailure when)
		throws ActionException
	{
		// In aggregated mode a failing file is recorded and does not stop the run.
		if (aggregateFiles)
		{
			try{
				logger.log(
					0,
					ErrorCodes.ACTION_FAILED,
					ex);

				// Created lazily, so the table exists only after a failure in this run.
				if (!catalog.tableExists("ErrorInfo")) {
					final ColumnInfo[] columns = new ColumnInfo[2];
					columns[0] = new ColumnInfo("URI", 12, 2000);
					columns[1] = new ColumnInfo("Description", 12, 2000);
					catalog.createTable("ErrorInfo", columns);
				}

				final ColumnRecord record = Records.newRecord();
				record.set("URI", writeSpec.getUri());
				record.set("Description", StringUtils.getMessage(ex));
				catalog.insert("ErrorInfo", record);

				// The page from earlier files is still delivered when the last file fails.
				flushIfLast(context, writeSpec);
			}catch (final Exception e) {
				throw ExceptionWrapper.wrap((Throwable) e);
			}
		}
		else
		{
			// In non-aggregated mode the failure is rethrown, wrapped according to when it
			// happened.
			if (when == FileFailure.FAILED_DOWNLOAD)
				throw ex;
			else if (when == FileFailure.FAILED_PROCESS_DELETED)
			{
				throw ExceptionWrapper.wrapWithCode(ErrorFactory.fromException(ex).getCode(), ex);
			}
			else if (when == FileFailure.FAILED_PROCESS_RETAINED)
				throw ExceptionWrapper.wrapRetained(ex);
		}
	}
}
