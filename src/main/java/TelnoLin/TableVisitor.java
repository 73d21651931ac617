package TelnoLin;

/**
 * What TableNames.collect asks of each table of a statement: whether to collect it (and as what),
 * and whether to look into it (the query of a derived table).
 */
interface TableVisitor {

	SqlBuilder rewrite(SqlBuilder table, SqlSourceKind kind);

	boolean accept(SqlBuilder table, SqlSourceKind kind);

	boolean descend(SqlBuilder table, SqlSourceKind kind);
}
