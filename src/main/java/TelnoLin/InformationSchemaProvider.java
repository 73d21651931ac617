/*
 * Answers metadata requests by building ResultTable objects. execute reads the request from the
 * statement given to setStatement, so setStatement must be called first, and dispatches on the
 * request's numeric type to one builder. Charset, collation, column, table, variable and database
 * builders assemble ColumnRecord rows in memory, mostly narrowed through LikeFilter. Routine,
 * routine status and DB_DEFINITIONS builders instead run a SELECT over INFORMATION_SCHEMA on the
 * held connection and wrap the open result. Several builders return fixed or empty tables with the
 * right column layout. Column and table listings read the inherited database field, and several
 * results are labelled with the inherited schemaName.
 */
package TelnoLin;

import java.util.Iterator;
import java.util.Vector;

final class InformationSchemaProvider extends AbstractProvider {

	/**
	 * Source of catalog names and of variable stores keyed by the request keyword.
	 */
	private final MySqlServer server;
	/**
	 * Connection on which the INFORMATION_SCHEMA SELECTs run.
	 */
	private final AbstractConnection connection;
	/**
	 * Passed to SchemaColumns when layouts are derived for single-column and query-backed results.
	 */
	private final int flags;
	/**
	 * Set by setStatement; execute reads its request, so it must be set before execute runs.
	 */
	private Statement statement;

	/**
	 * Ctor.
	 * 
	 */
	public InformationSchemaProvider(MySqlServer server, AbstractConnection connection, int flags) {
		this.server = server;
		this.connection = connection;
		this.flags = flags;
	}

	/**
	 * Generates table CHARACTER_SETS.
	 * 
	 * @param filter
	 * @return table data
	 */
	private ResultTable buildCharsets(Condition filter)
			throws QueryException {

		ColumnDef[] schema = SchemaColumns.CHARSETS;
		// Collects every known charset name and lets LikeFilter copy the matching ones into vec.
		// Each kept name is then looked up again to build one row of name, description, default
		// collation and maximum length.
		String[] names = new String[CharsetInfo.ALL.length];
		for (int i = 0; i < CharsetInfo.ALL.length; i++) {
			names[i] = CharsetInfo.ALL[i].getCharsetName();
		}

		// filter
		Vector vec = new Vector();
		LikeFilter.filterNames(names, filter, vec);

		Vector data = new Vector();
		for (int i = 0; i < vec.size(); i++) {

			// A kept name for which forCharset returns null adds no row.
			CharsetInfo info = CharsetInfo.forCharset((String) vec.get(i));
			if (info != null) {
				ColumnRecord row = new ColumnRecord();
				row.put("CHARSET", info.getCharsetName());
				row.put("DESCRIPTION", info.getDescription());
				// Concatenating with the empty string turns the collation and the length into
				// text; a null collation becomes the word null.
				row.put("DEFAULT_COLLATION", "" + info.getCollationName());
				row.put("MAXLEN", "" + info.getMaxLength());
				data.add(row);
			}
		}
		return new ResultTable("INFORMATION_SCHEMA", schema, data);
	}

	/**
	 * Generates COLLATIONS table.
	 * 
	 * @param filter
	 * @return table data
	 */
	private ResultTable buildCollations(Condition filter)
			throws QueryException {

		ColumnDef[] schema = SchemaColumns.COLLATIONS;

		// Same scheme as buildCharsets, but the names come from the collations and are looked up
		// again with forCollation.
		String[] names = new String[CharsetInfo.ALL.length];
		for (int i = 0; i < CharsetInfo.ALL.length; i++) {
			names[i] = CharsetInfo.ALL[i].getCollationName();
		}

		// filter
		Vector vec = new Vector();
		LikeFilter.filterNames(names, filter, vec);

		Vector data = new Vector();
		for (int i = 0; i < vec.size(); i++) {

			CharsetInfo info = CharsetInfo.forCollation((String) vec.get(i));
			if (info != null) {
				ColumnRecord row = new ColumnRecord();
				row.put("COLLATION", info.getCollationName());
				row.put("CHARSET", info.getCharsetName());
				row.put("ID", "" + info.getId());
				// Flags are rendered as Yes or No, and numbers as decimal text.
				row.put("DEFAULT", info.isDefault() ? "Yes" : "No");
				row.put("COMPILED", info.isCompiled() ? "Yes" : "No");
				row.put("SORTLEN", "" + info.getSortLength());
				data.add(row);
			}
		}
		return new ResultTable("INFORMATION_SCHEMA", schema, data);
	}

	/**
	 * The SHOW COLUMNS FROM tableName or SHOW FULL COLUMNS FROM tableName
	 * command, returns metadata about current database table columns.
	 * 
	 * @param schema
	 *            schema name of the result
	 * @param keyword
	 *            if FULL, the full columns layout is used
	 * @param tableName
	 *            name of the table
	 * @param filter
	 *            like filter condition
	 * @return table data
	 */
	private ResultTable buildColumns(String schema, String keyword,
			String tableName, Condition filter) throws Exception {

		// FULL in any letter case selects the full layout; a null keyword gives the short one.
		boolean full = (keyword == null ? false : keyword
				.equalsIgnoreCase("FULL"));

		ColumnDef[] schemaTable = SchemaColumns.forColumns(full);
		ColumnInfo[] columns = database.getIndexes(null, null, tableName);

		Vector vec = new Vector();

		String colName = null;
		// Only a Comparison filter is honoured: its right side, rendered as text, is the pattern
		// given to LikeFilter.likeMatch for each column name. Any other condition kind leaves
		// colName null, and every column is listed.
		if (filter != null && filter instanceof Comparison) {
			colName = ((Comparison) filter).getRight().getPlan().asString("");
		}

		for (ColumnInfo element : columns) {

			if (colName != null) {
				if (!LikeFilter.likeMatch(colName, element.getName())) {
					continue;
				}
			}

			ColumnRecord row = new ColumnRecord();
			row.put("FIELD", element.getName());
			row.put("TYPE", TypeMapper.typeName(element.getDataType(), new int[2]));
			// nullable field
			row.put("NULL", element.isNullable() ? "YES" : "NO");
			// primary key
			row.put("KEY", element.isPrimaryKey() ? "PRI" : "");
			// default value for column
			row.put("DEFAULT",(String) null);

			// EXTRA stays empty unless the column is auto increment; DEFAULT is always written as
			// null.
			String extra = "";
			if (element.isAutoIncrement()) {
				extra += "auto_increment";
			}
			row.put("EXTRA", extra);

			// Every column reports the same fixed privilege list and an empty comment.
			row.put("PRIVILEGES", "select,insert,update,references");
			row.put("COMMENT", "");
			vec.add(row);
		}
		return new ResultTable(schema, schemaTable, vec);
	}

	private ResultTable buildCreateTable(SqlBuilder request) throws Exception {

		// Renders a CREATE TABLE text from the column metadata and returns it as a single row,
		// with the table name in the first column and the statement in the second.
		ColumnDef[] schemaTable = SchemaColumns.CREATE_TABLE;
		ColumnInfo[] columns = database.getIndexes(schemaName, null, request.getTableName());
		StringBuilder buffer = new StringBuilder();
		StringBuilder primaryKeys = new StringBuilder();
		String newLine = "\n";
		String prefix = "  ";

		for (ColumnInfo column : columns) {
			String name = column.getName();
			int dataType = column.getDataType();
			int length = column.getLength();
			boolean primaryColumn = column.isPrimaryKey();
			// Primary key columns have their length capped at 255 before the type is rendered, so
			// a length of 1000 becomes 255; other columns keep their length.
			if (primaryColumn) {
				if (length > 255) {
					length = 255;
				}
			}
			String type = TypeMapper
					.columnType(dataType, length, column.getPrecision(), column.getScale(),Boolean.valueOf(true));

			// A nullable column yields an empty string, so the checks below append nothing for it.
			String nullable = column.isNullable() ? "" : "NOT NULL";
			String extra = "";

			// The comma goes before every column except the first, because the buffer is empty
			// only at that point.
			if (buffer.length() > 0) {
				buffer.append(",");
			}
			buffer.append(newLine).append(prefix).append("`").append(name)
					.append("`");
			buffer.append(" ").append(type);
			if (nullable != null && !nullable.equals("")) {
				buffer.append(" ").append(nullable);
			}
			if (extra != null && !extra.equals("")) {
				buffer.append(" ").append(extra);
			}
			// Primary key names are gathered in column order and separated by a comma and a space.
			if (primaryColumn) {
				if (primaryKeys.length() > 0) {
					primaryKeys.append(", ");
				}

				primaryKeys.append("`").append(name).append("`");
			}
		}

		// The PRIMARY KEY clause is added only when some column is a primary key; for keys a and b
		// it reads PRIMARY KEY(`a`, `b`).
		if (primaryKeys.length() > 0) {
			buffer.append(", ").append(newLine).append(prefix)
					.append("PRIMARY KEY(").append(primaryKeys.toString())
					.append(")");
		}

		ColumnRecord row = new ColumnRecord();
		row.put(schemaTable[0].getName(), request.getTableName());
		// The table name is quoted with backticks through quotedName, and a fixed utf8 default
		// charset is appended.
		row.put(
				schemaTable[1].getName(),
				"CREATE TABLE " + request.quotedName('`') + " (" + buffer + ")  DEFAULT CHARSET=utf8");
		Vector data = new Vector();
		data.add(row);
		return new ResultTable(schemaName, schemaTable, data);
	}

	private ResultTable buildDatabases() throws Exception {

		ColumnDef[] schema = SchemaColumns.forSingleColumn("Database",
				"Database", "Database", flags);

		Vector vec = new Vector();
		// One row per catalog name, in the order getNames returns them.
		String[] x = server.catalog.getNames();

		for (String element : x) {
			ColumnRecord row = new ColumnRecord();
			row.put("Database", element);
			vec.add(row);
		}
		return new ResultTable("INFORMATION_SCHEMA", schema, vec);
	}

	private ResultTable buildDbDefinitions() throws Exception {

		// Runs a fixed SELECT over INFORMATION_SCHEMA.DB_DEFINITIONS and passes its result through
		// with a layout derived from it.
		QueryResult x = this.connection
				.executeQuery(
						Statement.parse("SELECT * FROM INFORMATION_SCHEMA.DB_DEFINITIONS"),
						null, 0);
		// If deriving the layout or building the table fails, the open result is closed, any close
		// error is dropped and the first exception is rethrown. On success the result is handed to
		// the ResultTable still open.
		try {
			ColumnDef[] schema = SchemaColumns.forResult(x, flags);
			return new ResultTable("INFORMATION_SCHEMA", schema, x);
		} catch (Exception e) {
			if (x != null) {
				try {
					x.close();
				} catch (Exception ignore) {
				}
			}
			throw e;
		}
	}

	private ResultTable buildRoutines(String table, String algorithm) throws Exception {

		// Builds a SELECT of six ROUTINES columns under header aliases, for example
		// ROUTINE_DEFINITION as Create Procedure.
		SelectNode qb = new SelectNode();
		SelectList columns = new SelectList();
		columns.add(new SelectItem(new ColumnReference(null, "SPECIFIC_NAME"), "Procedure"));
		columns.add(new SelectItem(new ColumnReference(null, "SQL_MODE"), "sql_mode"));
		columns.add(new SelectItem(new ColumnReference(null, "ROUTINE_DEFINITION"), "Create Procedure"));
		columns.add(new SelectItem(new ColumnReference(null, "CHARACTER_SET_CLIENT"), "character_set_client"));
		columns.add(new SelectItem(new ColumnReference(null, "COLLATION_CONNECTION"), "collation_connection"));
		columns.add(new SelectItem(new ColumnReference(null, "DATABASE_COLLATION"), "Database Collation"));
		qb.setColumns(columns);
		qb.setFromClause(SqlBuilder.of((String) null,"INFORMATION_SCHEMA", "ROUTINES").build());

		// The schema test uses the table argument, or schemaName when that argument is null.
		Condition condition = new Comparison(
				new ColumnReference(null, "ROUTINE_SCHEMA"), ComparisonOperator.EQUAL,
				new Literal(LiteralType.STRING, table != null ? table
						: schemaName));
		// When a routine name is given, the WHERE becomes the schema test AND ROUTINE_NAME equal
		// to that name.
		if (algorithm != null) {
			condition = new LogicalExpression(condition, LogicalOperator.And,
					new Comparison(new ColumnReference(null, "ROUTINE_NAME"),
							ComparisonOperator.EQUAL, new Literal(
									LiteralType.STRING, algorithm)));
		}
		qb.setWhere(condition);

		QueryResult result = connection.executeQuery(new Statement(qb), null, 0);

		// create result table
		ColumnDef[] schema = SchemaColumns.forResult(result, flags);
		return new ResultTable(schemaName, schema, result);
	}

	private ResultTable buildPrimaryKeys(String schema, String tableName) throws Exception {

		ColumnDef[] schemaTable = SchemaColumns.INDEXES;
		ColumnInfo[] columns = database.getIndexes(null, null, tableName);
		// i numbers the primary key columns 1, 2 and so on in the order they appear, filling
		// SEQ_IN_INDEX; other columns add no row and do not advance it.
		int i = 0;
		Vector vec = new Vector();
		for (ColumnInfo element : columns) {
			if (element.isPrimaryKey()) {

				ColumnRecord row = new ColumnRecord();
				row.put("TABLE", element.getTableName());
				// Every key row reports a unique BTREE index named PRIMARY.
				row.put("NON_UNIQUE", "0");
				row.put("KEY_NAME", "PRIMARY");
				row.put("SEQ_IN_INDEX", ++i + "");
				row.put("COLUMN_NAME", element.getName());
				row.put("NULL", "");
				row.put("INDEX_TYPE", "BTREE");
				row.put("COMMENT", "");
				row.put("INDEX_COMMENT", "");
				vec.add(row);
			}
		}
		return new ResultTable(schema, schemaTable, vec);
	}

	private ResultTable buildRoutineStatus(String table, Condition filter) throws QueryException {
		ColumnDef[] schema = SchemaColumns.ROUTINE_STATUS;
		
		SelectNode selectQueryBuilder = new SelectNode();
		SelectList columns = new SelectList();
        // The select list takes each ROUTINE_STATUS entry's source column under its alias, so the
        // result columns follow that layout.
        for (int i = 0; i < SchemaColumns.ROUTINE_STATUS.length; i++) {
        	columns.add(new SelectItem(new ColumnReference(null, SchemaColumns.ROUTINE_STATUS[i].getSourceColumn()), SchemaColumns.ROUTINE_STATUS[i].getAlias()));
        }
        selectQueryBuilder.setColumns(columns);
        selectQueryBuilder.setFromClause(SqlBuilder.parse("ROUTINES").build());
        // A given filter replaces the schema test: SchemaRewriter redirects its Db comparisons to
        // ROUTINE_SCHEMA, and table is then not used in the WHERE. Without a filter, only routines
        // whose ROUTINE_SCHEMA equals table are selected.
        if(filter != null) {
        	selectQueryBuilder.setWhere((Condition)QueryRewriter.rewrite(filter, null, new SchemaRewriter()));
        } else {
        	selectQueryBuilder.setWhere(new Comparison(new ColumnReference(null, "ROUTINE_SCHEMA"), ComparisonOperator.EQUAL, new Literal(new TypedValue(LiteralType.STRING, table))));
        }
		
        // Any exception from running the query is handed to ExceptionWrapper.wrap, and what wrap
        // returns is thrown.
        try {
        	return new ResultTable(table, schema, this.connection.executeQuery(new Statement(selectQueryBuilder), null, 0));			
		} catch (Exception e1) {
			throw ExceptionWrapper.wrap((Throwable)e1);
		}
	}
	
	private ResultTable buildProcesslist(Condition filter) throws QueryException {
		
		// Returns the PROCESSLIST layout with no rows; the filter is not read.
		ColumnDef[] schema = SchemaColumns.PROCESSLIST;
		Vector vec = new Vector();

		return new ResultTable("INFORMATION_SCHEMA", schema, vec);
	}

	private ResultTable buildPlugins() throws QueryException {
			
		// One fixed row in the PLUGINS layout; buildPluginList builds the same row.
		Vector vector = new Vector();
		ColumnRecord record = RecordFactory.create();
	    record.put(SchemaColumns.PLUGINS[0].getName(), "mysql_native_password");
	    record.put(SchemaColumns.PLUGINS[1].getName(), "ACTIVE");
	    record.put(SchemaColumns.PLUGINS[2].getName(), "AUTHENTICATION");
	    record.put(SchemaColumns.PLUGINS[3].getName(), "GPL");
	        
        vector.add(record);
        
		return new ResultTable("INFORMATION_SCHEMA", SchemaColumns.PLUGINS, vector);
	}
	
	private ResultTable buildPluginList() throws QueryException {
		
		Vector vector = new Vector();
		ColumnRecord record = RecordFactory.create();
	    record.put(SchemaColumns.PLUGINS[0].getName(), "mysql_native_password");
	    record.put(SchemaColumns.PLUGINS[1].getName(), "ACTIVE");
	    record.put(SchemaColumns.PLUGINS[2].getName(), "AUTHENTICATION");
	    record.put(SchemaColumns.PLUGINS[3].getName(), "GPL");
	        
        vector.add(record);
        
		return new ResultTable("INFORMATION_SCHEMA", SchemaColumns.PLUGINS, vector);
	}

	private ResultTable buildEvents(Condition filter) throws QueryException {

		// EVENTS layout with no rows, labelled with schemaName.
		ColumnDef[] schema = SchemaColumns.EVENTS;
		Vector vec = new Vector();
		return new ResultTable(schemaName, schema, vec);
	}

	private ResultTable buildTables(String keyword, String param,
			Condition filter) throws Exception {

		ColumnDef[] schema = SchemaColumns.TABLE_STATUS;

		Vector vec = new Vector();

		AbstractConnection database = this.database;

		// Tables and views are read with null arguments, so nothing is narrowed by schema here;
		// only the filter on NAME drops rows.
		TableInfo[] tables = database.getTables(null, null,null);
		TableInfo[] views = database.getViews(null, null,null);

		// Null arrays are skipped, so either list may be absent.
		if (tables != null) {
			for (TableInfo element : tables) {
				ColumnRecord row = new ColumnRecord();
				row.put("NAME", element.getTable());
				// The engine is reported as InnoDB and the comment as empty for tables and views
				// alike.
				row.put("ENGINE", "InnoDB");
				row.put("COMMENT", "");

				if (LikeFilter.matchesRow(filter, row, "NAME")) {
					vec.add(row);
				}
			}
		}

		if (views != null) {
			for (TableInfo element : views) {
				ColumnRecord row = new ColumnRecord();
				row.put("NAME", element.getTable());
				row.put("ENGINE", "InnoDB");
				row.put("COMMENT", "");

				if (LikeFilter.matchesRow(filter, row, "NAME")) {
					vec.add(row);
				}
			}
		}
		return new ResultTable("INFORMATION_SCHEMA", schema, vec);
	}

	private ResultTable buildTablesInSchema(String schema, String keyword,
			Condition filter) throws Exception {

		// The column header depends on the schema; schema shop gives Tables_in_shop.
		String columnName = "Tables_in_" + schema;
		ColumnDef[] schemaTable = SchemaColumns.forTables(
				keyword == null ? false : keyword.equalsIgnoreCase("FULL"),
				"TableName", columnName, columnName);

		// fetchTables supplies one row per table and view, and the filter is then applied to
		// TableName.
		Vector tables = fetchTables(schema, database);

		Vector vec = new Vector();
		for (Iterator iter = tables.iterator(); iter.hasNext();) {
			ColumnRecord row = (ColumnRecord) iter.next();
			if (LikeFilter.matchesRow(filter, row, "TableName")) {
				vec.add(row);
			}
		}
		return new ResultTable("INFORMATION_SCHEMA", schemaTable, vec);
	}

	private ResultTable buildTriggers(String table,Condition filter) throws QueryException {

		// Returns no rows in the INDEXES layout; table and filter are not read.
		ColumnDef[] schema = SchemaColumns.INDEXES;
		Vector vec = new Vector();
		return new ResultTable(schemaName, schema, vec);
	}

	private ResultTable buildVariables(String algorithm, Condition filter) throws QueryException {

		ColumnDef[] schema = SchemaColumns.VARIABLES;
		// The variable store is chosen by the algorithm argument, which execute fills with the
		// request keyword.
		VariableStore info = server.getVariables(algorithm);
		String[] names = info.getNames();

		// filter
		Vector vec = new Vector();
		LikeFilter.filterNames(names, filter, vec);

		Vector data = new Vector();
		for (int i = 0; i < vec.size(); i++) {

			String name = (String) vec.get(i);
			String value = info.getValue(name);
			// Names whose value is null add no row.
			if (value != null) {
				ColumnRecord row = new ColumnRecord();
				row.put("VARIABLE_NAME", name);
				row.put("VALUE", value);
				data.add(row);
			}
		}
		return new ResultTable("INFORMATION_SCHEMA", schema, data);
	}

	private ResultTable buildEngines() throws QueryException {

		ColumnDef[] schema = SchemaColumns.ENGINES;
		Vector vec = new Vector();

		// Empty ENGINES table labelled with an empty schema name.
		return new ResultTable("", schema, vec);
	}

	/* --------------- utilities ------------------- */

	private Vector fetchTables(String schemaName, AbstractConnection session) throws Exception {

		// Base tables come first and views after them, each row tagged by TABLE_TYPE.
		Vector vector = new Vector();

		TableInfo[] tableInfos = session.getTables(null, null,null);
		TableInfo[] viewInfos = session.getViews(null, null,null);

		if (tableInfos != null) {
			for (TableInfo tableInfo : tableInfos) {
				ColumnRecord row = new ColumnRecord();
				row.put("SchemaName", tableInfo.getSchema());
				row.put("TableName", tableInfo.getTable());
				row.put("TABLE_TYPE", "BASE TABLE");
				vector.add(row);
			}
		}

		if (viewInfos != null) {
			for (TableInfo viewInfo : viewInfos) {
				ColumnRecord row = new ColumnRecord();
				row.put("SchemaName", viewInfo.getSchema());
				row.put("TableName", viewInfo.getTable());
				row.put("TABLE_TYPE", "VIEW");
				vector.add(row);
			}
		}
		return vector;
	}

	public void setStatement(Statement statement) {
		this.statement = statement;
	}

	public QueryResult execute() throws Exception {
        
		// Each numeric request type maps to one builder. Some builders receive schemaName where
		// others receive a value taken from the request.
		Request request = this.statement.getRequest();
		switch (request.getType()) {
		case 2:
			return this.buildCharsets(request.getFilter());
		case 3:
			return this.buildCollations(request.getFilter());
		case 4:
			return this.buildColumns(schemaName, request.getKeyword(),
					request.getTableName(), request.getFilter());
		case 7:
			return this.buildRoutines(request.getRoutineSchema(),
					request.getRoutineName());
		case 8:
			return this.buildCreateTable(request.getTable());
		case 10:
			return this.buildDatabases();
		case 12:
			return this.buildPluginList();
		case 15:
			return this.buildEvents(request.getFilter());
		case 17:
			return this.buildPrimaryKeys(schemaName, request.getTableName());
		case 25:
			return this.buildRoutineStatus(schemaName, request.getFilter());
		case 31:
			return this.buildProcesslist(request.getFilter());
		case 32:
			return this.buildTables(schemaName, request.getKeyword(),
					request.getFilter());
		case 33:
			return this.buildTablesInSchema(schemaName,
					request.getKeyword(), request.getFilter());
		case 34:
			return this.buildTriggers(request.getTableName(), request.getFilter());
		case 35:
			return this.buildVariables(request.getKeyword(), request.getFilter());
		case 36:
			return this.buildEngines();
		case 38:
			return this.buildPlugins();
		case 39:
			return this.buildDbDefinitions();
		// Any other type raises a wrapped Syntax error that carries error code 393220.
		default:
			throw ExceptionWrapper.wrap(MessageCatalog.newError("Syntax error.").setErrorCode(
					393220).build());
		}
	}
	
	/**
	 * Rewrites routine-status filters so that a comparison written against Db targets
	 * ROUTINE_SCHEMA; Db = 'shop' becomes ROUTINE_SCHEMA = 'shop'.
	 */
	class SchemaRewriter implements NodeRewriteRule {

        /**
         * {@inheritDoc}
         * 
         * @see NodeRewriteRule#matches(AbstractQueryNode,
         *      AbstractQueryNode)
         */
        @Override
		public boolean matches(AbstractQueryNode node, AbstractQueryNode parenthood) {
            // Only comparisons with a column reference on at least one side are offered to
            // rewrite.
            if (node instanceof Comparison) {
                
                if (((Comparison) node).getLeft()instanceof ColumnReference || ((Comparison) node).getRight()instanceof ColumnReference )
                    
                    return true;
            }
            return false;
        }
        
        /**
         * {@inheritDoc}
         * 
         * @see NodeRewriteRule#rewrite(AbstractQueryNode,
         *      AbstractQueryNode)
         */
        @Override
		public AbstractQueryNode rewrite(AbstractQueryNode node, AbstractQueryNode parenthood) {
            
            Comparison condition = (Comparison) node;
            AbstractQueryNode left = condition.getLeft();
            AbstractQueryNode right = condition.getRight();
            
            // A column side is replaced only when the comparison's column name is exactly Db; the
            // other side is kept.
            if ((left instanceof ColumnReference)&&(StringUtils.isEqual("Db", condition.getColumnName())))
                left = new ColumnReference(null, "ROUTINE_SCHEMA");
            if ((right instanceof ColumnReference)&&(StringUtils.isEqual("Db", condition.getColumnName())))
                right = new ColumnReference(null, "ROUTINE_SCHEMA");
            // When nothing changed, the same node is returned; otherwise a new Comparison with the
            // same operator is built.
            if (left ==condition.getLeft()&& right == condition.getRight())
                return node;
            return new Comparison((Expression) left, condition.getOperator(), (Expression) right);
        }
    }
}
