package TelnoLin;

/**
 * Clauses after the table reference may appear in any order. Setting one twice keeps the last
 * value.
 */
public class CheckCacheStatement extends TableStatement
{
  private boolean   repair   = false;
  private boolean   against  = false;
  private boolean   deleted  = false;
  private boolean   modified = false;
  private Expression start;
  private Expression   end;
  private TableRef      againstExpr;

  public CheckCacheStatement( SyntaxNode parent, TableRef expr )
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

  public void setAgainstExpr( TableRef againstExpr )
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

  public TableRef getAgainstExpr()
  {
    return againstExpr;
  }

  /**
   * Without AGAINST, the statement's own table is used. For a subquery, the subquery's table is
   * used instead of the subquery itself.
   */
  public TableRef getEffectiveAgainstExpr()
  {
    return againstExpr != null ? ( againstExpr.isSubquery() ? againstExpr.getSubquery().getTable() : againstExpr ) : table;
  }

  @Override
  public String getKeyword()
  {
    return "CHECKCACHE ";
  }

  /**
   * Consumes the leading token, then reads the table reference and normalizes it.
   */
  private void parse( SqlParser parser ) throws Exception
  {
    parser.next();
    TableRef expr = ParserUtils.parseTableRef( parser );
    Token token = parser.peek();
    table = TableRef.of( expr.getCatalog(), expr.getSchema(), expr.getName() ).normalize();
    // The body runs at least once. A ';' or end of input right after the table matches no clause
    // and raises "Invalid token".
    do
    {
      if( token.is( "AGAINST" ) )
      {
        parser.next();
        against = true;
        if( parser.peek().equals( Token.LEFT_PAREN ) )
        {
          expr = TableRef.of( ParserUtils.parseSubquery( parser, scope ) ).normalize();
          againstExpr = expr;
        }
        else
        {
          expr = ParserUtils.parseTableRef( parser );
          expr = TableRef.of( expr.getCatalog(), expr.getSchema(), expr.getName() ).normalize();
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
        // SKIP takes exactly one following word, DELETED or MODIFIED.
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
    while( !parser.isAtEnd() && !token.equals( Token.SEMICOLON ) );
  }

  /**
   * A constant must parse as a time value, and TimeValue.parse throws if it does not. A compound
   * may hold only operator tokens, constants, compounds and function calls. Only its direct
   * operands are checked, not nested ones. Any other expression kind is rejected. The error text
   * uses the whole expression's token, or is empty when it has none.
   */
  private void validateOperand(SqlParser parser, Expression expr2) throws Exception
  {
    String value = "";
    if( expr2 instanceof ConstantExpression )
    {
      value = expr2.getToken().getValue().toString();
      // The constant must be a valid time value
      TimeValue.parse(value);
    }
    else if (expr2 instanceof CompoundExpression) {

        CompoundExpression compound = (CompoundExpression) expr2;
        if (compound != null)
        {
            Expression[] operands = compound.getOperands();
            for (Expression operand : operands)
            {
                if( !(operand instanceof OperatorToken ) && !(operand instanceof ConstantExpression) && !(operand instanceof CompoundExpression ) && !(operand instanceof FunctionCall ) )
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

  /**
   * The expressions and the AGAINST reference are shared with this statement, not copied. The
   * parent is null.
   */
  @Override
  public Object clone()
  {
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
    // The cast throws ClassCastException if src is any other statement type.
    CheckCacheStatement stmt = ( CheckCacheStatement ) src;
    super.copyFrom( src );
  }

  @Override
  public void accept( Visitor visitor ) throws Exception
  {
  }
}
