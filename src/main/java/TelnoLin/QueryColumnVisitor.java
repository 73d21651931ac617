package TelnoLin;

/**
 * Told of each column a query names, with its table and metadata (null when not found), and of
 * the errors in finding one (which it may suppress, setting suppress[0]).
 */
public interface QueryColumnVisitor {

	void visitColumn(SqlEngine svc, SqlBuilder builder, ColumnReference column, ColumnInfo value);

	void onError(SqlEngine svc, SqlBuilder builder, ColumnReference column, ActionException e, boolean[] suppress);
}
