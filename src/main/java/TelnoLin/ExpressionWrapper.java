package TelnoLin;

/**
 * An expression with an optional alias.
 */
public class ExpressionWrapper implements QueryElement
{
    private final NodeList<Expression> expression;
    /**
     * Not final because clone assigns it after construction.
     */
    private AbstractQueryNode alias;

    /**
     * Instantiates a new expression wrapper.
     */
    public ExpressionWrapper(NodeList<Expression> expression)
    {
        this(expression, null);
    }

    /**
     * Instantiates a new expression wrapper.
     */
    public ExpressionWrapper(NodeList<Expression> expression, AbstractQueryNode alias)
    {
        this.expression = expression;
        this.alias = alias;
    }
    
    /**
     * Gets the expression.
     */
    public NodeList<Expression> getExpression()
    {
        return expression;
    }
    
    /**
     * Gets the alias for this expression.
     * @return the alias, or null if no alias
     */
    public AbstractQueryNode getAlias()
    {
        return alias;
    }
    
    /**
     * Make a copy of this object.
     */
    @Override
    public Object clone()
    {
        // The expression list and any alias are cloned through their own clone methods. The alias
        // is assigned directly because the one-argument constructor leaves it null.
        ExpressionWrapper wrapper = new ExpressionWrapper(expression.clone());
        if( alias != null )
            wrapper.alias = (AbstractQueryNode) alias.clone();
        return wrapper;
    }
}
