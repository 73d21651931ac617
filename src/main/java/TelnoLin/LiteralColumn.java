package TelnoLin;

/**
 * A select item that is a literal.
 */
public class LiteralColumn extends SelectItem {

	public LiteralColumn(String alias, Literal literal) {
		super(literal, alias);
	}

	@Override
	public Object clone() {
		return new LiteralColumn(getAlias(), (Literal) copy(getExpression()));
	}
}
