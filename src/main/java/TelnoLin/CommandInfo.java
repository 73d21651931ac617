package TelnoLin;

import java.util.Locale;

/**
 * A COM_QUERY command: its text (without leading comments and a closing semicolon), its kind by
 * its first words, and what it names (see ParsedStatement; null when it names nothing, or isn't
 * SQL the engine parses).
 */
class CommandInfo {

	private final CommandType type;
	private final ParsedStatement statement;
	private final String text;

	CommandInfo(CommandType type, ParsedStatement statement, String text) {
		this.type = type;
		this.statement = statement;
		this.text = text;
	}

	static CommandInfo parse(String sql) {
		String text = sql.trim();
		while (text.startsWith("/*") && text.indexOf("*/") > 0)
			text = text.substring(text.indexOf("*/") + 2).trim();
		while (text.endsWith(";"))
			text = text.substring(0, text.length() - 1).trim();
		String[] words = text.split("\\s+", 3);
		String first = words[0].toUpperCase(Locale.ROOT);
		String second = words.length > 1 ? words[1].toUpperCase(Locale.ROOT) : "";
		switch (first) {
		case "USE":
			return new CommandInfo(CommandType.USE, new UseDatabaseStatement(words.length > 1 ? TableNames.normalizeName(words[1]) : null), text);
		case "SET":
			return new CommandInfo(CommandType.SET, null, text);
		case "BEGIN":
		case "COMMIT":
		case "ROLLBACK":
			return new CommandInfo(CommandType.TRANSACTION, null, text);
		case "START":
			if (second.equals("TRANSACTION"))
				return new CommandInfo(CommandType.TRANSACTION, null, text);
			break;
		case "DESC":
		case "DESCRIBE":
		case "EXPLAIN":
			if (!second.equals("SELECT"))
				return command(CommandType.DESCRIBE, text);
			break;
		case "SHOW":
			return command(CommandType.SHOW, text);
		}
		ParsedStatement statement = null;
		try {
			Statement s = Statement.parse(text);
			statement = new ParsedStatement(s.getTableSpec(), s);
		} catch (Exception e) {
			// SQL the engine doesn't parse names no table the server knows of; the back end reads it
		}
		return new CommandInfo(first.equals("SELECT") ? CommandType.SELECT : CommandType.OTHERS, statement, text);
	}

	/**
	 * A SHOW or DESCRIBE command, named by the table or schema its request gives.
	 */
	private static CommandInfo command(CommandType type, String text) {
		try {
			SqlBuilder table = Request.parse(text).getTable();
			return new CommandInfo(type, table == null ? null : new ParsedStatement(table, null), text);
		} catch (ActionException e) {
			return new CommandInfo(type, null, text);
		}
	}

	public CommandType getType() {
		return type;
	}

	public ParsedStatement getStatement() {
		return statement;
	}

	public String getText() {
		return text;
	}
}
