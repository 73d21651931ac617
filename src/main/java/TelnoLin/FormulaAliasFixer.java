package TelnoLin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replaces, in GROUP BY and HAVING, a name that is no column of the table but the alias of a
 * computed select item (a formula) by the item's expression.
 */
public class FormulaAliasFixer extends NodeVisitor {

	public FormulaAliasFixer(NodeVisitor parent, List<Exception> errors) {
		super(parent, errors);
	}

	public void fixAliases(SqlNode query, RewriteContext context, RewriteContext options) {
		try {
			visit(query, context, SelectPhase.Grouping);
		} catch (Exception e) {
			errors.add(e);
		}
	}

	@Override
	public void visit(SqlNode node, RewriteContext context, SelectPhase phase) throws Exception {
		if (!(node instanceof SelectNode))
			return;
		SelectNode query = (SelectNode) node;
		Map<String, Expression> formulas = new HashMap<String, Expression>();
		for (SelectItem item : query.getColumns())
			if (item.getAlias() != null && item.getExpression() != null && !(item.getExpression() instanceof ColumnReference))
				formulas.put(item.getAlias().toLowerCase(), item.getExpression());
		java.util.function.UnaryOperator<Expression> fix = e -> {
			if (!(e instanceof ColumnReference) || ((ColumnReference) e).getTable() != null)
				return e;
			String name = ((ColumnReference) e).getColumnName();
			Expression formula = formulas.get(name.toLowerCase());
			return formula == null || context.isColumn(name) ? e : (Expression) formula.clone();
		};
		query.groupBy.replaceAll(e -> Expression.rewrite(e, fix));
		query.having = Expression.rewrite(query.having, fix);
	}
}
