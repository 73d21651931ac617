package TelnoLin;

/**
 * A table of the server's system schemas whose rows come from the databases the session reaches:
 * the query it answers, the columns it gives, the session's logger and the time of the query.
 */
abstract class SystemTableProvider {

	protected final QueryContext context;
	protected final ColumnDef[] columns;
	protected final EngineLogger logger;
	protected final LogCategory logSource = LogCategory.ROOT.child("SystemTable");
	protected final DateTimeValue now = DateTimeValue.now();

	protected SystemTableProvider(QueryContext context, ColumnDef[] columns) throws Exception {
		this.context = context;
		this.columns = columns;
		this.logger = context.getConnection().getLogger();
	}

	/**
	 * The databases of the session whose system connection runs the query.
	 */
	protected CatalogList getCatalogInfo() throws Exception {
		return ((SystemConnection.Engine) context.getConnection()).getCatalogInfo();
	}

	public abstract QueryResult listProcedures() throws Exception;
}
