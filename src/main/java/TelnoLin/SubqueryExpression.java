package TelnoLin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A query in an expression: (SELECT ...) as a value (the one value of its one row, NULL for no
 * row), x IN (SELECT ...) (the values of its one column) and EXISTS (SELECT ...) (whether it
 * gives a row). A subquery may name the columns of the query it stands in (a correlated one),
 * and then runs again for each row; else it runs once.
 */
public class SubqueryExpression extends Expression {
	public enum Kind {
		SCALAR, LIST, EXISTS
	}

	private final SelectNode query;
	private final Kind kind;
	private boolean correlated;
	private QueryResult result;

	public SubqueryExpression(SelectNode query, Kind kind) {
		this.query = query;
		this.kind = kind;
	}

	public SelectNode getQuery() {
		return query;
	}

	public Kind getKind() {
		return kind;
	}

	/**
	 * Marks the subquery as one that names a column of the query it stands in.
	 */
	void setCorrelated() {
		correlated = true;
	}

	@Override
	public Object evaluate(EvalContext ctx) throws ActionException {
		if (result == null || correlated) {
			try {
				result = ctx.getEngine().subquery(this, ctx);
			} catch (ActionException e) {
				throw e;
			} catch (Exception e) {
				throw ExceptionWrapper.wrap(e);
			}
		}
		List<Object[]> rows = result.getRows();
		if (kind == Kind.EXISTS)
			return Boolean.valueOf(!rows.isEmpty());
		if (result.getColumns().length != 1)
			throw SqlParser.error("The subquery {0} must select one column.", query);
		if (kind == Kind.LIST) {
			List<Object> values = new ArrayList<Object>(rows.size());
			for (Object[] row : rows)
				values.add(row[0]);
			return values;
		}
		if (rows.size() > 1)
			throw SqlParser.error("The subquery {0} gives more than one row.", query);
		return rows.isEmpty() ? null : rows.get(0)[0];
	}

	/**
	 * BOOLEAN for EXISTS, else the type of the column the subquery gave when it ran (VARCHAR
	 * before).
	 */
	@Override
	public int getSqlType() {
		if (kind == Kind.EXISTS)
			return Types.BOOLEAN;
		return result == null || result.getColumns().length == 0 ? Types.VARCHAR : result.getColumns()[0].getDataType();
	}

	@Override
	public boolean isConstant() {
		return false;
	}

	@Override
	public List<? extends SqlNode> getNodes() {
		return Collections.singletonList(query);
	}

	@Override
	public Object clone() {
		return new SubqueryExpression((SelectNode) query.clone(), kind);
	}

	@Override
	public String toString() {
		return (kind == Kind.EXISTS ? "EXISTS (" : "(") + query + ")";
	}
}
