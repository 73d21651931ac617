package TelnoLin;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A SHOW or DESCRIBE command as InformationSchemaProvider answers it: its type (a code of
 * InformationSchemaProvider.execute, 0 for a command it doesn't know), the FULL, GLOBAL or
 * SESSION keyword, the table and schema it names, and its LIKE pattern or WHERE condition.
 */
class Request {

	/**
	 * The SHOW commands by their words, each with its type.
	 */
	private static final Object[][] COMMANDS = { { "CHARACTER SET", 2 }, { "CHARSET", 2 }, { "COLLATION", 3 },
			{ "COLUMNS", 4 }, { "FIELDS", 4 }, { "CREATE PROCEDURE", 7 }, { "CREATE TABLE", 8 }, { "DATABASES", 10 },
			{ "SCHEMAS", 10 }, { "PLUGINS", 12 }, { "EVENTS", 15 }, { "INDEX", 17 }, { "INDEXES", 17 }, { "KEYS", 17 },
			{ "PROCEDURE STATUS", 25 }, { "FUNCTION STATUS", 25 }, { "PROCESSLIST", 31 }, { "TABLE STATUS", 32 },
			{ "TABLES", 33 }, { "TRIGGERS", 34 }, { "VARIABLES", 35 }, { "ENGINES", 36 } };

	private static final String NAME = "(`(?:[^`]|``)*`|[\\w$]+)(?:\\.(`(?:[^`]|``)*`|[\\w$]+))?";

	private static final Pattern CLAUSE = Pattern.compile("(?is)\\s*(?:(FROM|IN)\\s+" + NAME + "|LIKE\\s+('(?:[^']|'')*'|\"[^\"]*\")|WHERE\\s+(.+)|" + NAME + ")");

	private int type;
	private String keyword;
	private String schema;
	private String tableName;
	private Condition filter;

	/**
	 * SHOW [FULL | GLOBAL | SESSION | STORAGE] command [name] [{FROM | IN} name [{FROM | IN} schema]]
	 * [LIKE 'pattern' | WHERE condition], or {DESCRIBE | DESC | EXPLAIN} table [column pattern].
	 */
	static Request parse(String text) throws ActionException {
		Request r = new Request();
		String rest = text.trim().replaceFirst("^\\S+\\s*", "");
		if (!text.trim().toUpperCase(Locale.ROOT).startsWith("SHOW")) {
			r.type = 4;
		} else {
			Matcher m = Pattern.compile("(?i)^(FULL|GLOBAL|SESSION|STORAGE)\\s+").matcher(rest);
			if (m.find()) {
				r.keyword = m.group(1).toUpperCase(Locale.ROOT);
				rest = rest.substring(m.end());
			}
			for (Object[] c : COMMANDS) {
				m = Pattern.compile("(?i)^" + ((String) c[0]).replace(" ", "\\s+") + "\\b").matcher(rest);
				if (m.find()) {
					r.type = (Integer) c[1];
					rest = rest.substring(m.end());
					break;
				}
			}
			if (r.type == 0)
				return r;
		}
		boolean namesTable = r.type == 4 || r.type == 7 || r.type == 8 || r.type == 17;
		Matcher m = CLAUSE.matcher(rest);
		for (int at = 0; at < rest.trim().length() && m.find(at) && m.start() == at; at = m.end()) {
			if (m.group(4) != null) {
				r.filter = new Comparison(new ColumnReference(null, "NAME"), ComparisonOperator.LIKE,
						new Literal(LiteralType.STRING, unquote(m.group(4))));
			} else if (m.group(5) != null) {
				r.filter = Condition.of(SqlParser.parseCondition(m.group(5)));
			} else {
				boolean from = m.group(1) != null;
				String first = TableNames.normalizeName(m.group(from ? 2 : 6));
				String second = m.group(from ? 3 : 7);
				if (!from && r.type == 4 && r.tableName != null) {
					r.filter = new Comparison(new ColumnReference(null, "FIELD"), ComparisonOperator.LIKE,
							new Literal(LiteralType.STRING, first));
				} else if (second != null) {
					r.schema = first;
					r.tableName = TableNames.normalizeName(second);
				} else if (namesTable && r.tableName == null) {
					r.tableName = first;
				} else {
					r.schema = first;
				}
			}
		}
		return r;
	}

	private static String unquote(String s) {
		return s.substring(1, s.length() - 1).replace("''", "'");
	}

	public int getType() {
		return type;
	}

	public String getKeyword() {
		return keyword;
	}

	public Condition getFilter() {
		return filter;
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * The table (or, without one, the schema) the command names, null for neither.
	 */
	public SqlBuilder getTable() {
		return tableName == null && schema == null ? null : SqlBuilder.of(null, schema, tableName);
	}

	public String getRoutineSchema() {
		return schema;
	}

	public String getRoutineName() {
		return tableName;
	}
}
