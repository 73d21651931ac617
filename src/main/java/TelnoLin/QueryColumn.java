package TelnoLin;

/**
 * A select item that is a subquery's value.
 */
public class QueryColumn extends SelectItem {

	public QueryColumn(String alias, SubqueryExpression query) {
		super(query, alias);
	}

	@Override
	public Object clone() {
		return new QueryColumn(getAlias(), (SubqueryExpression) copy(getExpression()));
	}
}
