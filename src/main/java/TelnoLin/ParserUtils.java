package TelnoLin;

/**
 * The parts of a statement that parses itself (TableStatement), read by SqlParser's own rules.
 */
final class ParserUtils {

	private ParserUtils() {
	}

	/**
	 * [catalog.][schema.]table, without an alias: the word after it is the statement's.
	 */
	static SqlBuilder parseTableRef(SqlParser parser) throws ActionException {
		return parser.parseTable(false);
	}

	/**
	 * (SELECT ...), parentheses included.
	 */
	static SelectNode parseSubquery(SqlParser parser, SyntaxNode scope) throws ActionException {
		parser.expect("(");
		SelectNode query = parser.parseSelect();
		parser.expect(")");
		return query;
	}

	static Expression parseExpression(SqlParser parser, SyntaxNode node) throws ActionException {
		return parser.parseExpression();
	}
}
