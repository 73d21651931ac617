package TelnoLin;

import java.util.ArrayList;
import java.util.List;

/**
 * The value list of IN (...); it evaluates to the list of the items' values.
 */
public class InListNode extends Expression {
	private final NodeList<Expression> items;

	public InListNode(NodeList<Expression> items) {
		this.items = items;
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
		return new InListNode(items.clone());
	}

	@Override
	public String toString() {
		return "(" + SqlParser.join(items) + ")";
	}
}
