/*
 * Turns one SQL statement text into a ParsedQuery. The constructor splits the whole text into
 * tokens first; parse then dispatches on the leading keyword to recursive-descent methods that all
 * move one cursor, pos, through the parallel token lists. Expressions are parsed in precedence
 * layers: OR, then AND, NOT, predicate, additive, term and factor. Each layer calls the next
 * tighter one and loops on its own operators. Parameters, ? and @name, are collected in the order
 * they are read and handed to the ParsedQuery. The static helpers error, quote and join serve the
 * tree's nodes when they write themselves back as SQL.
 */
package TelnoLin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A recursive-descent parser of the engine's SQL:
 * <pre>
 * select    := SELECT [DISTINCT] [TOP n] item {, item} [FROM table [[AS] alias]] [WHERE expr]
 *              [GROUP BY expr {, expr}] [HAVING expr] [ORDER BY expr [ASC|DESC] {, ...}]
 *              [LIMIT n] [OFFSET n]
 * item      := * | name.* | expr [[AS] alias]
 * table     := name [. name [. name]]
 * expr      := and {OR and};  and := not {AND not};  not := NOT not | predicate
 * predicate := additive [(= | <> | != | < | <= | > | >=) additive | IS [NOT] NULL
 *              | [NOT] IN (expr {, expr}) | [NOT] LIKE additive | [NOT] BETWEEN additive AND additive]
 * additive  := term {(+ | - | ||) term};  term := factor {(* | / | %) factor};  factor := (- | +) factor | operand
 * operand   := literal | ? | @name | (expr) | CASE [expr] WHEN expr THEN expr {...} [ELSE expr] END
 *              | CAST(expr AS type [(n [, n])]) | name([DISTINCT] expr {, expr} | *) | [[[name.]name.]name.]name
 * exec      := EXEC[UTE] table [arg {, arg}] | {CALL table([expr {, expr}])};  arg := [[@]name =] expr
 * create    := CREATE TABLE [IF NOT EXISTS] table (column {, column} [, PRIMARY KEY (name {, name})])
 * column    := name type [(n [, n])] {NOT NULL | NULL | PRIMARY KEY | DEFAULT operand | AUTO_INCREMENT | IDENTITY}
 * drop      := DROP TABLE [IF EXISTS] table
 * insert    := INSERT INTO table [(name {, name})] VALUES (expr {, expr}) {, (expr {, expr})}
 * check     := CHECKCACHE table [AGAINST table | AGAINST (select)] [WITH REPAIR] [SKIP DELETED | SKIP MODIFIED]
 *              [START expr] [END expr]  (CheckCacheStatement)
 * </pre>
 * Names may be quoted as [name], "name" or `name`; strings are 'text' with '' for a quote.
 */
public class SqlParser {
	/**
	 * isName refuses these words as bare names, so a keyword such as FROM ends a select item or
	 * alias instead of being read as one; a keyword still works as a name when quoted, and quote
	 * brackets any name in this set. Words outside it, such as EXEC, CREATE or EXISTS, are matched
	 * by acceptWord but also stay usable as names.
	 */
	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE",
			"GROUP", "BY", "HAVING", "ORDER", "LIMIT", "OFFSET", "AND", "OR", "NOT", "IN", "IS", "NULL", "LIKE",
			"BETWEEN", "AS", "ASC", "DESC", "DISTINCT", "TOP", "JOIN", "INNER", "LEFT", "RIGHT", "OUTER", "ON",
			"UNION", "TRUE", "FALSE", "ALL", "CASE", "WHEN", "THEN", "ELSE", "END"));

	/**
	 * Token kinds, stored at index 0 of each tokens entry; tokenize always appends one END token
	 * last.
	 */
	static final int END = 0, NAME = 1, QUOTED = 2, STRING = 3, NUMBER = 4, SYMBOL = 5;

	private final String sql;
	/**
	 * Parallel to texts: entry i holds the kind and the start and end offsets in sql of token i,
	 * and the offsets feed only error messages; texts holds the token's value, with quotes removed
	 * and doubled quote characters collapsed.
	 */
	private final List<int[]> tokens = new ArrayList<int[]>(); // kind, start, end
	private final List<String> texts = new ArrayList<String>();
	/**
	 * Every parameter in reading order, positional and named alike.
	 */
	private final List<Parameter> parameters = new ArrayList<Parameter>();
	/**
	 * Index of the current token; kind and text clamp any lookahead to the END token.
	 */
	private int pos;
	/**
	 * Next index for a ? parameter, counted from 0; named @ parameters get -1 and leave it
	 * unchanged.
	 */
	private int positional;

	private SqlParser(String sql) throws ActionException {
		this.sql = sql;
		// The whole text is tokenized before any parsing, so an unclosed comment or quote is
		// reported even when it comes after a syntax error.
		tokenize();
	}

	/**
	 * Parses one statement.
	 */
	public static ParsedQuery parse(String sql) throws ActionException {
		SqlParser p = new SqlParser(sql);
		Statement statement;
		BaseStatement executable = null;
		// SELECT is only tested here, not read, because parseSelect expects the word itself and is
		// also reused for subqueries.
		if (p.isWord("SELECT")) {
			statement = new Statement(p.parseSelect());
		} else if (p.acceptWord("EXEC") || p.acceptWord("EXECUTE") || p.accept("{")) {
			executable = p.parseCall();
			statement = new Statement(QueryType.EXEC, null, executable.getTableRef());
		} else if (p.acceptWord("CREATE")) {
			executable = p.parseCreate();
			statement = new Statement(QueryType.CREATE_TABLE, null, executable.getTableRef());
		} else if (p.acceptWord("DROP")) {
			p.expectWord("TABLE");
			boolean ifExists = p.acceptWord("IF");
			if (ifExists)
				p.expectWord("EXISTS");
			executable = new DropTableCommand(p.parseTable(false), ifExists);
			statement = new Statement(QueryType.DROP_TABLE, null, executable.getTableRef());
		} else if (p.acceptWord("INSERT")) {
			statement = p.parseInsert();
		} else if (p.isWord("CHECKCACHE")) {
			try {
				executable = new CheckCacheStatement(p, null);
			} catch (ActionException e) {
				throw e;
			} catch (Exception e) {
				throw ExceptionWrapper.wrap(e);
			}
			statement = new Statement(QueryType.CHECKCACHE, null, executable.getTableRef());
		} else {
			throw error("The statement is not supported: {0}", sql.trim());
		}
		// One optional trailing semicolon; any token after it is an error, e.g. the second
		// statement of 'SELECT 1; SELECT 2'.
		p.accept(";");
		if (p.kind() != END)
			throw p.unexpected("the end of the statement");
		return new ParsedQuery(sql, statement, p.parameters, executable);
	}

	SelectNode parseSelect() throws ActionException {
		expectWord("SELECT");
		SelectNode select = new SelectNode();
		// ALL is read only when DISTINCT is absent, so in SELECT DISTINCT ALL the ALL reaches
		// parseOperand as a keyword and fails there.
		select.distinct = acceptWord("DISTINCT");
		if (!select.distinct)
			acceptWord("ALL");
		// TOP and LIMIT share select.limit; when both are written, LIMIT, read later, replaces
		// TOP's value.
		if (acceptWord("TOP"))
			select.limit = parseOperand();
		do {
			select.columns.add(parseSelectItem());
		} while (accept(","));
		if (acceptWord("FROM"))
			select.from = parseJoins(parseTable(true));
		if (acceptWord("WHERE"))
			select.where = parseExpression();
		if (acceptWord("GROUP")) {
			expectWord("BY");
			do {
				select.groupBy.add(parseExpression());
			} while (accept(","));
		}
		if (acceptWord("HAVING"))
			select.having = parseExpression();
		if (acceptWord("ORDER")) {
			expectWord("BY");
			do {
				Expression e = parseExpression();
				// An explicit ASC is read only when DESC is absent.
				SortDirection dir = acceptWord("DESC") ? SortDirection.Desc : SortDirection.Asc;
				if (dir == SortDirection.Asc)
					acceptWord("ASC");
				select.orderBy.add(new OrderByItem(e, dir));
			} while (accept(","));
		}
		if (acceptWord("LIMIT"))
			select.limit = parseOperand();
		if (acceptWord("OFFSET"))
			select.offset = parseOperand();
		return select;
	}

	private SelectItem parseSelectItem() throws ActionException {
		if (accept("*"))
			return new AllColumnsItem(null);
		// Two tokens of lookahead recognise t.* before the expression parser could read t as a
		// column; name() reads t, and pos += 2 skips the '.' and the '*'.
		if (isName() && text(1).equals(".") && text(2).equals("*")) {
			String table = name();
			pos += 2;
			return new AllColumnsItem(table);
		}
		Expression e = parseExpression();
		return SelectItem.of(e, parseAlias());
	}

	private String parseAlias() throws ActionException {
		// An alias needs AS, or is a bare non-keyword name or a string, so in 'SELECT a FROM t'
		// the alias check stops at FROM; after AS a keyword is still refused by name().
		if (acceptWord("AS") || isName() || kind() == STRING)
			return kind() == STRING ? texts.get(pos++) : name();
		return null;
	}

	SqlBuilder parseTable(boolean alias) throws ActionException {
		List<String> parts = new ArrayList<String>();
		do {
			parts.add(name());
		} while (accept("."));
		// Parts are right-aligned into three slots, so 'dbo.Orders' gives null, dbo, Orders, and a
		// lone name fills only the last slot.
		if (parts.size() > 3)
			throw error("The table name {0} has too many parts.", String.join(".", parts));
		while (parts.size() < 3)
			parts.add(0, null);
		return new SqlBuilder(parts.get(0), parts.get(1), parts.get(2), alias ? parseAlias() : null);
	}

	/**
	 * The joins that follow the first table of a FROM clause:
	 * {[INNER] JOIN table ON expr | LEFT [OUTER] JOIN table ON expr}; each table carries the
	 * join of the next one.
	 */
	private SqlBuilder parseJoins(SqlBuilder first) throws ActionException {
		// last is the table added most recently, so 'a JOIN b ON x JOIN c ON y' sets a's join to b
		// and then b's join to c, while the caller keeps only first.
		for (SqlBuilder last = first;;) {
			// A plain JOIN, like INNER JOIN, is an inner join.
			JoinType type = JoinType.Inner;
			if (acceptWord("LEFT")) {
				acceptWord("OUTER");
				type = JoinType.Left;
				expectWord("JOIN");
			} else if (acceptWord("INNER")) {
				expectWord("JOIN");
			} else if (!acceptWord("JOIN")) {
				return first;
			}
			SqlBuilder table = parseTable(true);
			expectWord("ON");
			last.setJoin(new JoinSpec(table.getTable(), table, Condition.of(parseExpression()), type, table.getAlias()));
			last = table;
		}
	}

	/**
	 * A condition as the engine writes one (a filter pushed to a data request).
	 */
	static Expression parseCondition(String text) throws ActionException {
		SqlParser p = new SqlParser(text);
		Expression e = p.parseExpression();
		// Unlike parse, no semicolon is read, so any token after the expression is an error.
		if (p.kind() != END)
			throw p.unexpected("the end of the condition");
		return e;
	}

	/**
	 * The rest of EXEC name args or of {CALL name(args)}, the '{' read.
	 */
	private ProcedureStatement parseCall() throws ActionException {
		// parse has already read EXEC, EXECUTE or '{', so the previous token identifies the brace
		// form.
		boolean call = text(-1).equals("{");
		if (call)
			expectWord("CALL");
		SqlBuilder procedure = parseTable(false);
		List<String> names = new ArrayList<String>();
		NodeList<Expression> values = new NodeList<Expression>();
		// Only the brace form takes parentheses, and even there they are optional; EXEC arguments
		// run until the end or a semicolon.
		boolean parens = call ? accept("(") : false;
		// Arguments are read only if some follow: in the brace form, when '(' was read and the
		// next token is not ')'; with EXEC, when the statement does not end here.
		if (call ? parens && !text(0).equals(")") : kind() != END && !text(0).equals(";")) {
			do {
				String name = null;
				// A name= prefix is found by lookahead before the value: '@id = 5' takes three
				// tokens and keeps 'id' without the '@', and 'id = 5' takes two. names holds null
				// for a positional argument, so names and values stay the same length.
				if (text(0).equals("@") && kind(1) == NAME && text(2).equals("=")) {
					name = texts.get(pos + 1);
					pos += 3;
				} else if (isName() && text(1).equals("=")) {
					name = name();
					pos++;
				}
				names.add(name);
				values.add(parseExpression());
			} while (accept(","));
		}
		if (parens)
			expect(")");
		if (call)
			expect("}");
		return new ProcedureStatement(procedure, new ExecutionPlan(names, values));
	}

	/**
	 * The rest of CREATE TABLE.
	 */
	private CreateTableStatement parseCreate() throws ActionException {
		expectWord("TABLE");
		boolean ifNotExists = acceptWord("IF");
		if (ifNotExists) {
			expectWord("NOT");
			expectWord("EXISTS");
		}
		SqlBuilder table = parseTable(false);
		ColumnDefinitionList<ColumnDefinition> columns = new ColumnDefinitionList<ColumnDefinition>();
		expect("(");
		do {
			// A table-level PRIMARY KEY marks only the columns already defined whose name matches,
			// ignoring case; a name that matches no earlier column marks nothing.
			if (acceptWord("PRIMARY")) {
				expectWord("KEY");
				expect("(");
				do {
					String key = name();
					for (ColumnDefinition c : columns)
						c.isKey |= c.name.equalsIgnoreCase(key);
				} while (accept(","));
				expect(")");
				// continue jumps to the loop's test, so the clause must be followed by a comma or
				// the closing parenthesis.
				continue;
			}
			String name = name();
			String type = name();
			// The type name is kept in lower case, and the engine's type name is derived from its
			// java.sql.Types code, as sqlType finds it.
			ColumnDefinition c = new ColumnDefinition(name, type.toLowerCase(), TypeUtil.typeNameOf(sqlType(type)));
			if (accept("(")) {
				// Size and scale are kept as the text of their digits, as integer returns it.
				c.size = integer();
				if (accept(","))
					c.scale = integer();
				expect(")");
			}
			// Column options come in any order and number until a word that is none of them; a
			// later NULL or NOT NULL overrides an earlier one.
			while (true) {
				if (acceptWord("NOT")) {
					expectWord("NULL");
					c.nullable = false;
				} else if (acceptWord("NULL")) {
					c.nullable = true;
				} else if (acceptWord("PRIMARY")) {
					expectWord("KEY");
					c.isKey = true;
				} else if (acceptWord("DEFAULT")) {
					Expression value = parseOperand();
					// A literal default keeps its text without quotes; any other operand is stored
					// as its SQL text.
					c.defaultValue = value instanceof Literal ? ((Literal) value).getText() : value.toString();
				} else if (acceptWord("AUTO_INCREMENT") || acceptWord("IDENTITY")) {
					c.autoIncrement = "true";
					// IDENTITY(seed, step) is checked for syntax only, and both numbers are
					// discarded.
					if (accept("(")) {
						integer();
						expect(",");
						integer();
						expect(")");
					}
				} else {
					break;
				}
			}
			columns.add(c);
		} while (accept(","));
		expect(")");
		return new CreateTableStatement(table, columns, ifNotExists);
	}

	/**
	 * The rest of INSERT.
	 */
	private InsertCommand parseInsert() throws ActionException {
		expectWord("INTO");
		// Each parenthesised list after VALUES becomes one row; a row's length is not compared
		// with the column list here.
		InsertCommand insert = new InsertCommand((Options) null);
		insert.setTarget(parseTable(false));
		if (accept("(")) {
			do {
				insert.getColumnNames().add(name());
			} while (accept(","));
			expect(")");
		}
		expectWord("VALUES");
		do {
			expect("(");
			List<Expression> row = new ArrayList<Expression>();
			do {
				row.add(parseExpression());
			} while (accept(","));
			expect(")");
			insert.getRows().add(row);
		} while (accept(","));
		return insert;
	}

	/**
	 * The java.sql.Types code of a column type name: a JDBC type name or one the scripts use.
	 */
	private static int sqlType(String type) {
		try {
			// JDBCType names such as VARCHAR or DECIMAL map to their vendor number; the enum's
			// valueOf throws IllegalArgumentException for any other name, which then goes to the
			// engine's own type names.
			return java.sql.JDBCType.valueOf(type.toUpperCase()).getVendorTypeNumber().intValue();
		} catch (IllegalArgumentException e) {
			return TypeUtil.sqlTypeCode(type);
		}
	}

	private String integer() throws ActionException {
		// Only a run of digits counts, so a NUMBER token such as '10.5' or '1e3' is rejected.
		if (kind() != NUMBER || !text(0).matches("\\d+"))
			throw unexpected("a whole number");
		return texts.get(pos++);
	}

	Expression parseExpression() throws ActionException {
		// Left-associative, and OR binds looser than AND, so 'a OR b AND c' is a OR (b AND c).
		Expression e = parseAnd();
		while (acceptWord("OR"))
			e = new LogicalExpression(e, LogicalOperator.Or, parseAnd());
		return e;
	}

	private Expression parseAnd() throws ActionException {
		Expression e = parseNot();
		while (acceptWord("AND"))
			e = new LogicalExpression(e, LogicalOperator.And, parseNot());
		return e;
	}

	private Expression parseNot() throws ActionException {
		// NOT recurses on itself, so NOT NOT x nests two NotNodes; it binds looser than
		// comparisons, so NOT a = 1 negates the whole comparison.
		if (acceptWord("NOT"))
			return new NotNode(parseNot());
		return parsePredicate();
	}

	private Expression parsePredicate() throws ActionException {
		Expression left = parseAdditive();
		// IS NULL becomes a comparison with a NULL literal on the right; a NOT after IS selects
		// IS_NOT instead of adding a NotNode.
		if (acceptWord("IS")) {
			boolean not = acceptWord("NOT");
			expectWord("NULL");
			return new Comparison(left, not ? ComparisonOperator.IS_NOT : ComparisonOperator.IS,
					new Literal(LiteralType.NULL, "NULL"));
		}
		// A NOT between the left operand and IN, LIKE or BETWEEN wraps the finished predicate in a
		// NotNode; a NOT followed by none of the three is an error.
		boolean not = acceptWord("NOT");
		Expression e;
		// Three tokens of lookahead tell 'IN (SELECT' from a value list; pos += 2 skips IN and
		// '(', because parseSelect reads SELECT itself.
		if (isWord("IN") && text(1).equals("(") && kind(2) == NAME && text(2).equalsIgnoreCase("SELECT")) {
			pos += 2;
			e = new Comparison(left, ComparisonOperator.IN, new SubqueryExpression(parseSelect(), SubqueryExpression.Kind.LIST));
			expect(")");
		} else if (acceptWord("IN")) {
			expect("(");
			NodeList<Expression> items = new NodeList<Expression>();
			do {
				items.add(parseExpression());
			} while (accept(","));
			expect(")");
			e = new Comparison(left, ComparisonOperator.IN, new InListNode(items));
		} else if (acceptWord("LIKE")) {
			e = new Comparison(left, ComparisonOperator.LIKE, parseAdditive());
		} else if (acceptWord("BETWEEN")) {
			Expression low = parseAdditive();
			expectWord("AND");
			// BETWEEN is rewritten as left >= low AND left <= high, the second comparison getting
			// a clone of left so that the two comparisons hold separate nodes; the high bound is
			// an additive expression, so the AND read above belongs to BETWEEN.
			e = new LogicalExpression(new Comparison(left, ComparisonOperator.BIGGER_EQUAL, low), LogicalOperator.And,
					new Comparison((Expression) left.clone(), ComparisonOperator.SMALLER_EQUAL, parseAdditive()));
		} else if (not) {
			throw unexpected("IN, LIKE or BETWEEN");
		} else {
			// A token that is no comparison symbol leaves the bare additive expression, which is
			// how plain operands reach the higher layers.
			ComparisonOperator op = comparisonOperator(text(0));
			if (op == null)
				return left;
			pos++;
			return new Comparison(left, op, parseAdditive());
		}
		return not ? new NotNode(e) : e;
	}

	private static ComparisonOperator comparisonOperator(String s) {
		switch (s) {
		case "=":
			return ComparisonOperator.EQUAL;
		case "<>":
		case "!=":
			return ComparisonOperator.NOT_EQUAL;
		case "<":
			return ComparisonOperator.SMALLER;
		case "<=":
			return ComparisonOperator.SMALLER_EQUAL;
		case ">":
			return ComparisonOperator.BIGGER;
		case ">=":
			return ComparisonOperator.BIGGER_EQUAL;
		default:
			return null;
		}
	}

	/**
	 * additive := term {(+ | - | ||) term}
	 */
	private Expression parseAdditive() throws ActionException {
		Expression e = parseTerm();
		while (true) {
			// The tokenizer pairs only <>, <=, >= and !=, so '||' arrives as two '|' tokens and
			// both are checked; pos then advances by op.length(), 2 for '||' and 1 for '+' or '-'.
			String op = text(0).equals("|") && text(1).equals("|") && kind() == SYMBOL ? "||"
					: kind() == SYMBOL && (text(0).equals("+") || text(0).equals("-")) ? text(0) : null;
			if (op == null)
				return e;
			pos += op.length();
			e = new ArithmeticExpression(op, e, parseTerm());
		}
	}

	/**
	 * term := factor {(* | / | %) factor}
	 */
	private Expression parseTerm() throws ActionException {
		Expression e = parseFactor();
		// Each term is a chain of factors, so multiplicative operators bind tighter: 1 + 2 * 3
		// groups as 1 + (2 * 3).
		while (kind() == SYMBOL && (text(0).equals("*") || text(0).equals("/") || text(0).equals("%")))
			e = new ArithmeticExpression(texts.get(pos++), e, parseFactor());
		return e;
	}

	/**
	 * factor := - factor | + factor | operand
	 */
	private Expression parseFactor() throws ActionException {
		// A '-' before a number is left to parseOperand, which makes a negative literal such as
		// -5; before anything else, e.g. -x, it becomes a negation. A leading '+' is dropped.
		if (kind() == SYMBOL && text(0).equals("-") && kind(1) != NUMBER) {
			pos++;
			return ArithmeticExpression.negate(parseFactor());
		}
		if (accept("+"))
			return parseFactor();
		return parseOperand();
	}

	/**
	 * CASE [expr] WHEN expr THEN expr {WHEN expr THEN expr} [ELSE expr] END, the CASE read: the
	 * call CASE(value or CellValues.EMPTY, when, then, ..., else).
	 */
	private Expression parseCase() throws ActionException {
		NodeList<Expression> args = new NodeList<Expression>();
		// The first argument is the searched value, or CellValues.EMPTY when CASE starts with
		// WHEN, so WHEN/THEN pairs always start at index 1 and an even argument count means an
		// ELSE is present: CASE x WHEN 1 THEN 'a' ELSE 'b' END gives x, 1, 'a', 'b'.
		args.add(isWord("WHEN") ? CellValues.EMPTY : parseExpression());
		expectWord("WHEN");
		do {
			args.add(parseExpression());
			expectWord("THEN");
			args.add(parseExpression());
		} while (acceptWord("WHEN"));
		if (acceptWord("ELSE"))
			args.add(parseExpression());
		expectWord("END");
		return new FunctionCall("CASE", args, false);
	}

	/**
	 * The rest of CAST(expr AS type [(n [, n])]) after "CAST(expr": the call CAST(expr, 'type', n,
	 * n); a type name may have several words (UNSIGNED INTEGER).
	 */
	private Expression parseCastType(NodeList<Expression> args) throws ActionException {
		StringBuilder type = new StringBuilder(name());
		// Further bare non-keyword words are appended with a space, so UNSIGNED INTEGER becomes
		// one string.
		while (kind() == NAME && isName())
			type.append(' ').append(name());
		args.add(new Literal(LiteralType.STRING, type.toString()));
		if (accept("(")) {
			do {
				// Modifiers are added after the type string: CAST(x AS DECIMAL(10, 2)) gives
				// CAST(x, 'DECIMAL', 10, 2).
				args.add(parseOperand());
			} while (accept(","));
			expect(")");
		}
		// This closes CAST's own parenthesis, which parseOperand left unread when it handed over
		// at AS.
		expect(")");
		return new FunctionCall("CAST", args, false);
	}

	private Expression parseOperand() throws ActionException {
		int kind = kind();
		String t = text(0);
		if (kind == STRING) {
			pos++;
			return new Literal(LiteralType.STRING, t);
		}
		// A '-' directly before a number becomes one negative literal; after pos moves past both
		// tokens, text(-1) reads the number back, so '-', '5' gives '-5'.
		if (kind == NUMBER || t.equals("-") && kind(1) == NUMBER) {
			pos += kind == NUMBER ? 1 : 2;
			return new Literal(LiteralType.NUMBER, kind == NUMBER ? t : "-" + text(-1));
		}
		if (accept("?")) {
			// 'a = ? AND b = @x AND c = ?' gives the indices 0, -1 (named x) and 1.
			Parameter p = new Parameter(positional++, null);
			parameters.add(p);
			return p;
		}
		if (t.equals("@") && kind(1) == NAME) {
			pos++;
			Parameter p = new Parameter(-1, texts.get(pos++));
			parameters.add(p);
			return p;
		}
		if (accept("(")) {
			// A parenthesised SELECT is a scalar subquery and '(a, b)' becomes a row InListNode; a
			// single expression in parentheses comes back as itself, with no grouping node.
			if (isWord("SELECT")) { // a subquery's one value
				Expression q = new SubqueryExpression(parseSelect(), SubqueryExpression.Kind.SCALAR);
				expect(")");
				return q;
			}
			Expression e = parseExpression();
			if (text(0).equals(",")) { // a row of values: (a, b) IN ((1, 2), ...)
				NodeList<Expression> row = new NodeList<Expression>();
				row.add(e);
				while (accept(","))
					row.add(parseExpression());
				e = new InListNode(row);
			}
			expect(")");
			return e;
		}
		// EXISTS is not a keyword, so it is taken as a subquery only when '(SELECT' follows, and
		// otherwise falls through to be read as a name.
		if (isWord("EXISTS") && text(1).equals("(") && kind(2) == NAME && text(2).equalsIgnoreCase("SELECT")) {
			pos += 2;
			Expression q = new SubqueryExpression(parseSelect(), SubqueryExpression.Kind.EXISTS);
			expect(")");
			return q;
		}
		// Of the keywords, only CASE, NULL, TRUE and FALSE are values; any other keyword where a
		// value is expected, e.g. FROM, is an error.
		if (kind == NAME && KEYWORDS.contains(t.toUpperCase())) {
			if (acceptWord("CASE"))
				return parseCase();
			if (acceptWord("NULL"))
				return new Literal(LiteralType.NULL, "NULL");
			if (acceptWord("TRUE") || acceptWord("FALSE"))
				return new Literal(LiteralType.BOOLEAN, text(-1).toUpperCase());
			throw unexpected("a value");
		}
		String name = name();
		if (accept("(")) {
			NodeList<Expression> args = new NodeList<Expression>();
			// DISTINCT, '*' and an empty list are accepted for any function name; COUNT(*) gives a
			// call with no arguments, as COUNT() does.
			boolean distinct = acceptWord("DISTINCT");
			if (!accept("*") && !text(0).equals(")")) {
				do {
					args.add(parseExpression());
					// CAST's AS is checked only after the first argument; parseCastType reads the
					// rest, the closing parenthesis included.
					if (args.size() == 1 && name.equalsIgnoreCase("CAST") && acceptWord("AS"))
						return parseCastType(args);
				} while (accept(","));
			}
			expect(")");
			return new FunctionCall(name, args, distinct);
		}
		List<String> parts = new ArrayList<String>();
		parts.add(name);
		while (accept("."))
			parts.add(name());
		// Like table names, column parts are right-aligned, here into four slots, so 't.col' gives
		// null, null, t, col.
		if (parts.size() > 4)
			throw error("The column name {0} has too many parts.", String.join(".", parts));
		while (parts.size() < 4)
			parts.add(0, null);
		return new ColumnReference(parts.get(0), parts.get(1), parts.get(2), parts.get(3));
	}

	// ---- tokens ----

	private void tokenize() throws ActionException {
		int i = 0, n = sql.length();
		while (i < n) {
			char c = sql.charAt(i);
			int start = i;
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
				// A '--' comment runs up to the newline, which the whitespace branch then skips,
				// or to the end of the text.
				while (i < n && sql.charAt(i) != '\n')
					i++;
			} else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
				i = sql.indexOf("*/", i + 2);
				if (i < 0)
					throw error("The comment starting at position {0} is not closed.", start + 1);
				i += 2;
			} else if (c == '\'' || c == '"' || c == '`' || c == '[') {
				// Strings and the three quoted-name styles share one loop, in which a doubled
				// closing character stands for one: 'it''s' gives it's and [a]]b] gives a]b. Only
				// single quotes make a STRING; the other styles make a QUOTED name.
				char close = c == '[' ? ']' : c;
				StringBuilder sb = new StringBuilder();
				for (i++;; i++) {
					if (i >= n)
						throw error("The quoted text starting at position {0} is not closed.", start + 1);
					if (sql.charAt(i) == close) {
						if (i + 1 < n && sql.charAt(i + 1) == close) {
							i++;
						} else {
							break;
						}
					}
					sb.append(sql.charAt(i));
				}
				// Step past the closing character, so the token's end offset covers the quotes.
				i++;
				add(c == '\'' ? STRING : QUOTED, start, i, sb.toString());
			} else if (Character.isDigit(c) || c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1))) {
				while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.'))
					i++;
				if (i < n && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E')) {
					i++;
					if (i < n && (sql.charAt(i) == '+' || sql.charAt(i) == '-'))
						i++;
					while (i < n && Character.isDigit(sql.charAt(i)))
						i++;
				}
				add(NUMBER, start, i, sql.substring(start, i));
			} else if (Character.isLetter(c) || c == '_' || c == '#') {
				// Names start with a letter, '_' or '#' and continue with letters, digits, '_',
				// '$' or '#'.
				while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || "_$#".indexOf(sql.charAt(i)) >= 0))
					i++;
				add(NAME, start, i, sql.substring(start, i));
			} else {
				// Every other character is a one-character SYMBOL except the four two-character
				// operators, so '||' stays two '|' tokens, which parseAdditive pairs.
				String two = i + 1 < n ? sql.substring(i, i + 2) : "";
				i += two.equals("<>") || two.equals("<=") || two.equals(">=") || two.equals("!=") ? 2 : 1;
				add(SYMBOL, start, i, sql.substring(start, i));
			}
		}
		// END sits at offset n with empty text, and lookahead past the end is clamped to it.
		add(END, n, n, "");
	}

	private void add(int kind, int start, int end, String text) {
		tokens.add(new int[] { kind, start, end });
		texts.add(text);
	}

	private int kind() {
		return kind(0);
	}

	private int kind(int ahead) {
		// Clamped to the last entry, END, so lookahead such as kind(2) near the end of the text
		// never indexes past the list.
		return tokens.get(Math.min(pos + ahead, tokens.size() - 1))[0];
	}

	private String text(int ahead) {
		return texts.get(Math.min(pos + ahead, texts.size() - 1));
	}

	private boolean isWord(String word) {
		return kind() == NAME && text(0).equalsIgnoreCase(word);
	}

	private boolean acceptWord(String word) {
		if (!isWord(word))
			return false;
		pos++;
		return true;
	}

	private void expectWord(String word) throws ActionException {
		if (!acceptWord(word))
			throw unexpected(word);
	}

	private boolean accept(String symbol) {
		if (kind() != SYMBOL || !text(0).equals(symbol))
			return false;
		pos++;
		return true;
	}

	/**
	 * Reads the symbol or the word.
	 */
	void expect(String symbol) throws ActionException {
		// A symbol is tried first, then a word ignoring case, so callers may pass ')' as well as a
		// keyword.
		if (!accept(symbol) && !acceptWord(symbol))
			throw unexpected("'" + symbol + "'");
	}

	/**
	 * The token, which is read, for a statement that parses itself.
	 */
	Token next() {
		Token t = peek();
		// pos stays on END, so repeated next calls at the end keep returning the END token.
		if (kind() != END)
			pos++;
		return t;
	}

	Token peek() {
		return new Token(kind(), text(0));
	}

	boolean isAtEnd() {
		return kind() == END;
	}

	/**
	 * Whether the token is a name that isn't a keyword, or a quoted name.
	 */
	private boolean isName() {
		// Quoted names count as names even when their text is a keyword, e.g. [FROM].
		return kind() == QUOTED || kind() == NAME && !KEYWORDS.contains(text(0).toUpperCase());
	}

	private String name() throws ActionException {
		if (!isName())
			throw unexpected("a name");
		return texts.get(pos++);
	}

	private ActionException unexpected(String expected) {
		int[] t = tokens.get(pos);
		// The position is the 1-based offset into sql, and the near text is the token's source,
		// quotes included.
		return t[0] == END ? error("The statement ends where {0} is expected.", expected)
				: error("Syntax error near '{0}' (position {1}): {2} is expected.", sql.substring(t[1], t[2]), t[1] + 1, expected);
	}

	// ---- helpers of the tree's nodes ----

	static ActionException error(String pattern, Object... args) {
		return ErrorUtils.create(ErrorCategory.SQL, pattern, args);
	}

	/**
	 * name as it is written in SQL: bare when it can be, else in brackets.
	 */
	static String quote(String name) {
		// A name stays bare only when it is a plain identifier not in KEYWORDS; otherwise it is
		// bracketed with ']' doubled, which tokenize reads back as one: 'a]b' becomes [a]]b] and
		// 'order' becomes [order].
		return name.matches("[A-Za-z_][A-Za-z0-9_]*") && !KEYWORDS.contains(name.toUpperCase()) ? name
				: "[" + name.replace("]", "]]") + "]";
	}

	static String join(List<?> items) {
		StringBuilder sb = new StringBuilder();
		for (Object item : items)
			sb.append(sb.length() == 0 ? "" : ", ").append(item);
		return sb.toString();
	}
}
