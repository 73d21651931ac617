package TelnoLin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replaces, in the select list of a query, a name that is no column of its table but the alias of
 * an item before it by that item's expression (SELECT a * 2 AS b, b + 1 ...).
 */
public class AliasReplacer extends NodeVisitor {

	public AliasReplacer(NodeVisitor parent, List<Exception> errors) {
		super(parent, errors);
	}

	public void replace(SqlNode node, RewriteContext context, SelectPhase phase) {
		try {
			visit(node, context, phase);
		} catch (Exception e) {
			errors.add(e);
		}
	}

	@Override
	public void visit(SqlNode node, RewriteContext context, SelectPhase phase) throws Exception {
		if (!(node instanceof SelectNode))
			return;
		Map<String, Expression> aliases = new HashMap<String, Expression>();
		for (SelectItem item : ((SelectNode) node).getColumns()) {
			if (item.getExpression() == null)
				continue;
			item.setExpression(Expression.rewrite(item.getExpression(), e -> {
				if (!(e instanceof ColumnReference) || ((ColumnReference) e).getTable() != null)
					return e;
				String name = ((ColumnReference) e).getColumnName().toLowerCase();
				Expression aliased = aliases.get(name);
				return aliased == null || context.isColumn(name) ? e : (Expression) aliased.clone();
			}));
			if (item.getAlias() != null)
				aliases.put(item.getAlias().toLowerCase(), item.getExpression());
		}
	}
}
