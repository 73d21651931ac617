package TelnoLin;

import java.util.ArrayList;
import java.util.List;

/**
 * The value list of IN (...); it evaluates to the list of the items' values.
 */
public class InListNode extends Expression {
	private final NodeList<Expression> items;
	private String function;

	public InListNode(NodeList<Expression> items) {
		this.items = items;
	}

	/**
	 * The items passed through a function of the dialect, function(items), as a join filter
	 * writes its keys (see JoinFilterOptions).
	 */
	public InListNode(String function, NodeList<? extends AbstractQueryNode> items) {
		this(new NodeList<Expression>());
		this.function = function;
		for (AbstractQueryNode item : items)
			this.items.add((Expression) item);
	}

	public NodeList<Expression> getItems() {
		return items;
	}

	@Override
	public List<Expression> getChildren() {
		return items;
	}

	@Override
	public Object evaluate(EvalContext ctx) throws ActionException {
		List<Object> values = new ArrayList<Object>(items.size());
		for (Expression e : items)
			values.add(e.evaluate(ctx));
		return values;
	}

	@Override
	public int getSqlType() {
		return items.isEmpty() ? java.sql.Types.NULL : items.get(0).getSqlType();
	}

	@Override
	public Object clone() {
		return function == null ? new InListNode(items.clone()) : new InListNode(function, items.clone());
	}

	@Override
	public String toString() {
		return (function == null ? "" : function) + "(" + SqlParser.join(items) + ")";
	}
}
