package TelnoLin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * A session's connection to the system schemas, INFORMATION_SCHEMA and mysql: their tables are
 * those the providers give, ROUTINES and mysql.proc, which ProcedureListProvider lists from the
 * procedures of the session's databases. The SQL engine runs queries over them; they can't be
 * changed.
 */
class SystemConnection extends AbstractConnection {

	private final MySqlConnection session;
	private final List<AbstractProvider> providers;
	private Engine engine;
	private SqlEngine sql;

	SystemConnection(MySqlConnection session, List<AbstractProvider> providers) {
		super("INFORMATION_SCHEMA", session.getUser());
		this.session = session;
		this.providers = providers;
	}

	/**
	 * The engine connection the queries run on: its provider gives the system tables, its logger
	 * is the session's.
	 */
	class Engine extends Connection {

		private final AbstractMetadataProvider provider = new AbstractMetadataProvider(this, null) {
			@Override
			public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception {
				return table(table).getColumns();
			}

			@Override
			public QueryResult executeCommand(CommandContext command, ParameterSet params, int requiredRows) throws Exception {
				QueryResult result = table(command.getRequestInfo().getTableName());
				List<Object[]> rows = new ArrayList<Object[]>();
				if (requiredRows != RowLimits.SCHEMA_ONLY)
					for (Object[] row : result.getRows())
						rows.add(row.clone());
				return new ResultBuilder(null, null).setRows(result.getColumns(), rows).build();
			}
		};

		Engine(Properties properties) {
			super(properties);
		}

		@Override
		public AbstractMetadataProvider getProvider() {
			return provider;
		}

		CatalogList getCatalogInfo() throws Exception {
			return session.getCatalogInfo();
		}
	}

	@Override
	public void open() throws Exception {
		Properties properties = new Properties();
		properties.putAll(session.getProperties());
		engine = new Engine(properties);
		sql = new SqlEngine(engine);
	}

	@Override
	public void close() throws Exception {
		engine = null;
		sql = null;
	}

	/**
	 * The rows of a system table, by its name without regard to case.
	 */
	QueryResult table(String name) throws Exception {
		String table = name.toUpperCase(Locale.ROOT);
		if (table.equals("PROC") || table.equals("ROUTINES"))
			return new ProcedureListProvider(new QueryContext(engine, null), table.equals("PROC") ? SchemaColumns.PROC
					: SchemaColumns.ROUTINES).listProcedures();
		for (AbstractProvider p : providers)
			if (Arrays.asList(p.getTableNames()).contains(table))
				return p.getTable(table, session);
		throw ExceptionWrapper.wrap(MessageCatalog.newError("The table '{0}' cannot be found.", name).build());
	}

	/**
	 * The tables of the schema (INFORMATION_SCHEMA, or mysql with proc), or of both.
	 */
	@Override
	public TableInfo[] getTables(String catalog, String schema, String table) throws Exception {
		List<TableInfo> list = new ArrayList<TableInfo>();
		List<String> names = new ArrayList<String>(Arrays.asList("ROUTINES"));
		for (AbstractProvider p : providers)
			names.addAll(Arrays.asList(p.getTableNames()));
		if (schema == null || schema.equalsIgnoreCase("mysql"))
			list.add(new TableInfo(null, "mysql", "proc", "SYSTEM TABLE", null, null, false, null));
		if (schema == null || schema.equalsIgnoreCase("INFORMATION_SCHEMA"))
			for (String n : names)
				list.add(new TableInfo(null, "INFORMATION_SCHEMA", n, "SYSTEM VIEW", null, null, false, null));
		list.removeIf(t -> table != null && !LikeFilter.likeMatch(table, t.getName()));
		return list.toArray(new TableInfo[0]);
	}

	/**
	 * The system tables are tables; there are no views.
	 */
	@Override
	public TableInfo[] getViews(String catalog, String schema, String table) throws Exception {
		return new TableInfo[0];
	}

	/**
	 * The columns of a system table.
	 */
	@Override
	public ColumnInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
		return table(table).getColumns();
	}

	/**
	 * The system tables have no keys.
	 */
	@Override
	public ParameterInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
		return new ParameterInfo[0];
	}

	/**
	 * The system schemas have no functions.
	 */
	@Override
	public IndexInfo[] getFunctions(String catalog, String schema) throws Exception {
		return new IndexInfo[0];
	}

	@Override
	public QueryResult executeQuery(Statement statement, ExecutionOptions options, int fetchSize) throws Exception {
		return sql.run(statement.getQuery());
	}

	@Override
	public int executeUpdate(Statement statement, ExecutionOptions options) throws Exception {
		throw ExceptionWrapper.wrap(MessageCatalog.newError("The operation '{0}' is denied by server.", statement.getType()).build());
	}

	@Override
	public QueryResult executeQuery(String text, ExecutionOptions options) throws Exception {
		return sql.execute(text, null, 0);
	}

	/**
	 * The engine runs the statements as they are.
	 */
	@Override
	public Statement translateStatement(Statement statement, ExecutionOptions options) throws Exception {
		return statement;
	}
}
