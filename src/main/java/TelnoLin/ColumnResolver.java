package TelnoLin;

/**
 * Gives the metadata of the column an expression of a query gives.
 */
public abstract class ColumnResolver {

	/**
	 * The column of the expression evaluated over the table (null for none), null when unknown.
	 */
	public abstract ColumnInfo resolve(SqlBuilder table, Expression expr) throws Exception;
}
