package TelnoLin;

import java.util.Collections;
import java.util.List;

/**
 * An expression of the SQL tree. resolve binds column references to the columns of the queried
 * table; evaluate computes the value for the context's current row (or group), null for SQL NULL.
 */
public abstract class Expression extends SqlNode {

	public abstract Object evaluate(EvalContext ctx) throws ActionException;

	/**
	 * The java.sql.Types code of the value, known after resolve.
	 */
	public abstract int getSqlType();

	/**
	 * The child expressions, in order.
	 */
	public List<Expression> getChildren() {
		return Collections.emptyList();
	}

	public void resolve(EvalContext ctx) throws ActionException {
		for (Expression child : getChildren())
			child.resolve(ctx);
	}

	/**
	 * The name a select item takes from this expression when it has no alias.
	 */
	public String getName() {
		return toString();
	}
}
