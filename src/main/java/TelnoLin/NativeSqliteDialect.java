/*
 * Adapts a generic SQL dialect to SQLite's ALTER TABLE limits. Add column is supported both when
 * generating SQL and when parsing it, while alter column and drop column raise ActionException.
 * Select statements and NEGATE operators are rendered by a SqlGenerator set to DIALECT_CONFIG, and
 * every other case falls back to SqlDialect.
 */
package TelnoLin;

public class NativeSqliteDialect extends SqlDialect {
  private static final FormatOptions DIALECT_CONFIG;

  @Override
  public String toAlterSql(AlterAction action) throws Exception {
    // retval stays null for any action this method does not handle, which sends that action to the
    // base class below.
    String retval = null;
    StringBuffer buffer;
    if (action instanceof AlterTableAction) {
      AlterTableAction alterAction = (AlterTableAction)action;
      DefinitionList definitions = alterAction.getDefinitions();
      if (alterAction.getActionType() == AlterActionType.ADD_COLUMN) {
        buffer = new StringBuffer();
        buffer.append(" ADD");
        // Exactly one column definition is allowed; two definitions, for example, throw before any
        // SQL is built.
        if (definitions.size() != 1) {
          throw new ActionException("NativeSqliteDialect", "Add column action must have one column definition.");
        }

        // The result is " ADD" followed directly by the formatted column definition.
        buffer.append(SqlFormatter.formatColumnDefinition((ColumnDefinition)definitions.get(0), DIALECT_CONFIG));
        retval = buffer.toString();
      } else if (alterAction.getActionType() == AlterActionType.ALTER_COLUMN) {
        throw new ActionException("NativeSqliteDialect", "The Sqlite does not support alter column action.");
      } else if (alterAction.getActionType() == AlterActionType.DROP_COLUMN) {
        throw new ActionException("NativeSqliteDialect", "The Sqlite does not support drop column action.");
      }
    }

    if (retval == null) {
      retval = super.toAlterSql(action);
    }

    return retval;
  }

  @Override
  public AlterAction parseAlterAction(TokenStream stream) throws Exception {
    // peek leaves the token in place, so the base parser still sees it when no keyword matches.
    Token token = stream.peek();
    if (token.isKeyword("ADD")) {
      stream.next();
      DefinitionList definitions = new DefinitionList();
      definitions.add(parseColumnDefinition(stream));
      return new AddColumnAction(definitions, false, false);
    } else if (token.isKeyword("ALTER")) {
      throw new ActionException("NativeSqliteDialect", "The Sqlite does not support alter column action.");
    } else if (token.isKeyword("DROP")) {
      throw new ActionException("NativeSqliteDialect", "The Sqlite does not support drop column action.");
    } else {
      return super.parseAlterAction(stream);
    }
  }

  // Doubles every occurrence of the end separator.
  @Override
  public String quoteString(String s, String fStartSep, String fEndSep) {
    if (StringUtil.isEmpty(s)) {
      return s;
    } else if ((fStartSep == null || fStartSep.length() != 0) && (fEndSep == null || fEndSep.length() != 0)) {
      if (null == fStartSep || null == fEndSep) {
        fStartSep = "\"";
        fEndSep = "\"";
      }

      char s_i = fStartSep.charAt(0);
      char e_i = fEndSep.charAt(0);
      StringBuilder result = new StringBuilder();

      for(int i = 0; i < s.length(); ++i) {
        char c = s.charAt(i);
        // With a double-quote end separator, a"b becomes a""b; the result is not wrapped in
        // separators.
        if (c == e_i) {
          result.append(c);
        }

        result.append(c);
      }

      return result.toString();
    } else {
      return s;
    }
  }

  @Override
  public String toExpressionSql(Expression expression) throws Exception {
    if (expression instanceof OperatorExpression) {
      OperatorExpression op = (OperatorExpression)expression;
      // The operator name is compared without regard to case, so negate and NEGATE both take this
      // path.
      if (StringUtil.equalsIgnoreCase(op.getOperator(), "NEGATE")) {
        SqlGenerator generator = SqlGenerator.create(this);
        generator.setOptions(DIALECT_CONFIG);
        return SqlFormatter.formatOperator(op, generator);
      }
    }

    return super.toExpressionSql(expression);
  }

  @Override
  public String toSelectSql(SelectStatement select) throws Exception {
    // A new generator is made for each call and given DIALECT_CONFIG before generate runs, so
    // select SQL is always formatted with the dialect's options.
    SqlGenerator generator = SqlGenerator.create(this);
    generator.setOptions(DIALECT_CONFIG);
    generator.generate((StatementNode)select);
    return generator.getSql();
  }

  static {
    // DIALECT_CONFIG is the shared default FormatOptions object, used by every generator and
    // column formatter in this class.
    DIALECT_CONFIG = FormatOptions.DEFAULT;
  }
}
