/*
 * Sets wildcardSeen on reaching an unaliased, non-subquery table whose name is an
 * information-schema or system table, and sets subquerySeen on a column reference naming a system
 * column. isClean is true only when neither flag was set. Flags are never reset, so one instance
 * covers everything it has visited.
 */
package TelnoLin;

/**
 * Records whether a query references system tables or system columns.
 */
class QueryFlagTracker extends SqlVisitor
{
    private boolean wildcardSeen = false;
    private boolean subquerySeen = false;

    public boolean isClean()
    {
        return !wildcardSeen && !subquerySeen;
    }

    @Override
    protected SqlBuilder visitTable(SqlBuilder node) throws Exception
    {
        if (node != null && !node.hasAlias() && !node.isSubquery())
        {
            String name = node.getTableName();
            if (TableNames.isInfoSchema(name) || TableNames.isSystemTable(name))
            {
                wildcardSeen = true;
                // Returning early skips the default traversal of that table node.
                return node;
            }
        }
        return super.visitTable(node);
    }

    @Override
    protected Expression visitExpression(Expression node) throws Exception
    {
        if (node instanceof ColumnReference && TableNames.isSystemColumn(((ColumnReference) node).getName()))
        {
            subquerySeen = true;
            // Returning early skips the default traversal of this expression.
            return node;
        }
        return super.visitExpression(node);
    }
}
