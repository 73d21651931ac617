package TelnoLin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;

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

	/**
	 * The name of the column the expression gives.
	 */
	public String getColumnName() {
		return getName();
	}

	/**
	 * The label of the column the expression gives: its alias, else its name.
	 */
	public String getLabel() {
		return getAlias() != null ? getAlias() : getName();
	}

	/**
	 * The token the node is written as: its SQL text.
	 */
	public Token getToken() {
		return new Token(SqlParser.SYMBOL, toString());
	}

	public boolean hasToken() {
		return getToken() != null;
	}

	/**
	 * The table the expression names, null for none.
	 */
	public SqlBuilder getTableRef() {
		return null;
	}

	/**
	 * The value as an evaluator Cell.
	 */
	public Cell eval(EvalContext ctx) throws Exception {
		return new ValueCell(evaluate(ctx), getSqlType(), ctx == null ? null : ctx.getComparator());
	}

	/**
	 * The value for the next row that streams through the context; a node that keeps no state of
	 * its own gives the current row's value.
	 */
	public Cell evaluateNext(EvalContext ctx) throws Exception {
		return eval(ctx);
	}

	/**
	 * The value for the given row, or for the context's current row when row is null.
	 */
	public Object evaluate(EvalContext ctx, Object[] row) throws ActionException {
		if (row == null || ctx == null)
			return evaluate(ctx);
		Object[] saved = ctx.getRow();
		ctx.setRow(row);
		try {
			return evaluate(ctx);
		} finally {
			ctx.setRow(saved);
		}
	}

	/**
	 * Whether the value is the same for every row: no column and no aggregate in it.
	 */
	public boolean isConstant() {
		for (Expression child : getChildren())
			if (!child.isConstant())
				return false;
		return true;
	}

	/**
	 * Binds the expression to the metadata of the rows it evaluates.
	 */
	public void accept(RowMetadata meta) throws Exception {
		for (Expression child : getChildren())
			child.accept(meta);
	}

	/**
	 * Puts newChild in the place of the child oldChild (the same object).
	 */
	public void replaceChild(Expression oldChild, Expression newChild) {
		List<Expression> children = getChildren();
		for (int i = 0; i < children.size(); i++)
			if (children.get(i) == oldChild)
				children.set(i, newChild);
	}

	@Override
	public List<? extends SqlNode> getNodes() {
		return getChildren();
	}

	/**
	 * e with the first node on each path from the top that f turns into another node replaced by
	 * that node (f gives a node itself to keep it); null stays null.
	 */
	public static Expression rewrite(Expression e, UnaryOperator<Expression> f) {
		if (e == null)
			return null;
		Expression r = f.apply(e);
		if (r != e)
			return r;
		for (Expression child : new ArrayList<Expression>(e.getChildren())) {
			Expression c = rewrite(child, f);
			if (c != child)
				e.replaceChild(child, c);
		}
		return e;
	}
}
