/*
 * Represents a parsed CHECKCACHE command on a table. It carries an optional AGAINST source (a
 * table or a subquery), a WITH REPAIR flag, SKIP DELETED and SKIP MODIFIED flags, and START and
 * END bounds. The parsing constructor reads these clauses in any order until a semicolon or the
 * end of input. A repeated clause overwrites the earlier one, and any other token raises a parse
 * error. The other constructor and the setters build the same state directly, and clone uses them.
 */
package TelnoLin;

public class CheckCacheStatement extends TableStatement
{
  private boolean   repair   = false;
  private boolean   against  = false;
  private boolean   deleted  = false;
  private boolean   modified = false;
  private Expression start;
  private Expression   end;
  private SqlBuilder      againstExpr;

  /**
   * Takes the table reference as given, without the catalog/schema/name normalization that the
   * parsing path applies.
   */
  public CheckCacheStatement( SyntaxNode parent, SqlBuilder expr )
  {
    super( parent );
    table = expr;
    tableName = expr.getName();
  }

  public void setStart( Expression start )
  {
    this.start = start;
  }

  public void setEnd( Expression end )
  {
    this.end = end;
  }

  public void setAgainstExpr( SqlBuilder againstExpr )
  {
    this.againstExpr = againstExpr;
  }

  public void setRepair( boolean repair )
  {
    this.repair = repair;
  }

  public void setDeleted( boolean deleted )
  {
    this.deleted = deleted;
  }

  public void setModified( boolean modified )
  {
    this.modified = modified;
  }

  public CheckCacheStatement( SqlParser parser, SyntaxNode parent ) throws Exception
  {
    super( parent );
    parse( parser );
  }

  public boolean isRepair()
  {
    return repair;
  }

  public boolean isDeleted()
  {
    return deleted;
  }

  public boolean isModified()
  {
    return modified;
  }

  public Expression getStart()
  {
    return start;
  }

  public Expression getEnd()
  {
    return end;
  }

  public SqlBuilder getAgainstExpr()
  {
    return againstExpr;
  }

  /**
   * Returns the AGAINST source when one is set, unwrapping a subquery to its FROM reference.
   * Without an AGAINST source it falls back to the checked table.
   */
  public SqlBuilder getEffectiveAgainstExpr()
  {
    return againstExpr != null ? ( againstExpr.isSubquery() ? againstExpr.getSubquery().getFrom() : againstExpr ) : table;
  }

  @Override
  public String getKeyword()
  {
    return "CHECKCACHE ";
  }

  private void parse( SqlParser parser ) throws Exception
  {
    // Consumes the CHECKCACHE keyword; the table reference follows it directly.
    parser.next();
    SqlBuilder expr = ParserUtils.parseTableRef( parser );
    Token token = parser.peek();
    // Keeps only catalog, schema and name from the parsed reference, then normalizes.
    table = SqlBuilder.of( expr.getCatalog(), expr.getSchema(), expr.getName() ).normalize();
    while( !parser.isAtEnd() && !token.equals( Token.SEMICOLON ) )
    {
      if( token.is( "AGAINST" ) )
      {
        parser.next();
        against = true;
        // A left parenthesis after AGAINST starts a subquery. Anything else is a table reference,
        // reduced to catalog, schema and name like the main table.
        if( parser.peek().equals( Token.LEFT_PAREN ) )
        {
          expr = SqlBuilder.of( ParserUtils.parseSubquery( parser, scope ) ).normalize();
          againstExpr = expr;
        }
        else
        {
          expr = ParserUtils.parseTableRef( parser );
          expr = SqlBuilder.of( expr.getCatalog(), expr.getSchema(), expr.getName() ).normalize();
          againstExpr = expr;
        }
        token = parser.peek();
      }
      else if( token.is( "WITH" ) )
      {
        parser.next();
        parser.expect( "REPAIR" );
        repair = true;
        token = parser.peek();
      }
      else if( token.is( "SKIP" ) )
      {
        parser.next();
        // The word after SKIP is consumed here and must be DELETED or MODIFIED. Anything else is
        // an error.
        token = parser.next();
        if( token.is( "DELETED" ) )
        {
          deleted = true;
        }
        else if( token.is( "MODIFIED" ) )
        {
          modified = true;
        }
        else
        {
          throw parser.error( "Invalid token: " + token.text );
        }
        token = parser.peek();
      }
      else if( token.is( "START" ) )
      {
        parser.next();
        Expression expr2 = ParserUtils.parseExpression( parser, this );
        // START and END bounds are checked as soon as they are parsed, so a bad bound fails the
        // whole statement.
        validateOperand(parser, expr2);
        start = expr2;
        token = parser.peek();
      }
      else if( token.is( "END" ) )
      {
        parser.next();
        Expression expr2 = ParserUtils.parseExpression( parser, this );
        validateOperand(parser, expr2);
        end = expr2;
        token = parser.peek();
      }
      else
      {
        throw parser.error( "Invalid token: " + token.text );
      }
    }
  }

  private void validateOperand(SqlParser parser, Expression expr2) throws Exception
  {
    // A literal's text must parse with TimeValue.parse, which throws if it is not a valid time
    // value. For a binary expression, only the types of its direct operands are checked, not their
    // values. Any other expression kind fails with its token text, or with empty text if it has no
    // token.
    String value = "";
    if( expr2 instanceof Literal )
    {
      value = expr2.getToken().getValue().toString();
      // The constant must be a valid time value
      TimeValue.parse(value);
    }
    else if (expr2 instanceof BinaryExpression) {

        BinaryExpression compound = (BinaryExpression) expr2;
        if (compound != null)
        {
            Expression[] operands = compound.getOperands();
            for (Expression operand : operands)
            {
                if( !(operand instanceof OperatorExpression ) && !(operand instanceof Literal) && !(operand instanceof BinaryExpression ) && !(operand instanceof FunctionCall ) )
                {
                    value = expr2.hasToken() ? expr2.getToken().getValue().toString() : "";
                    throw parser.error("Invalid token: " + value);
                }
            }
        }
    }
    else
    {
      value = expr2.hasToken() ? expr2.getToken().getValue().toString() : "";
      throw parser.error( "Invalid token: " + value );
    }
  }

  @Override
  public Object clone()
  {
    // Builds the copy through the table constructor with a null parent. The start, end and AGAINST
    // expressions are the same objects as in this statement, not copies.
    CheckCacheStatement stmt = new CheckCacheStatement( null, table );
    stmt.setDeleted( deleted );
    stmt.setRepair( repair );
    stmt.setStart( start );
    stmt.setEnd( end );
    stmt.setAgainstExpr( againstExpr );
    stmt.setModified( modified );
    stmt.copyFrom( this );
    return stmt;
  }

  @Override
  protected void copyFrom( TableStatement src )
  {
    CheckCacheStatement stmt = ( CheckCacheStatement ) src;
    super.copyFrom( src );
  }

  @Override
  public void accept( SqlVisitor visitor ) throws Exception
  {
  }
}
