/*
 * Turns a plain single-table query whose fields are all MIN (or all MAX, by transform type) of one
 * non-nullable column into a sort on that column with LIMIT 1. Each call is replaced with the bare
 * column. The candidate is built on a clone, and the original node's fields, ORDER BY and limit
 * are replaced only when the data provider runs the rewritten statement with status Complete.
 * Exceptions inside rewrite are added to the shared error list rather than thrown.
 */
package TelnoLin;

import java.util.ArrayList;
import java.util.List;

public final class MinMaxSubqueryRewriter extends SubqueryRewriter {

    /**
     * Stays null when the config cannot supply a provider, which makes needsRewrite return false.
     */
    private DataProvider transformer = null;

    public MinMaxSubqueryRewriter(TransformType tt, PropertySource cfg, RewriteContext s, List<Exception> errors)
    {
        super(tt, s, errors);
        try {
            transformer = cfg.getDataProvider();
        } catch (Exception ex) {
        }
    }

    /**
     * For example, SELECT MAX(price) AS top FROM items becomes SELECT price AS top FROM items
     * ORDER BY price DESC LIMIT 1.
     */
    @Override
    public void rewrite(SqlNode node, RewriteContext t) {
        try {
            if (!(node instanceof SelectNode))
                return;

            SelectNode dummySelectNode = (SelectNode) node;
            if (hasComplexClauses(dummySelectNode))
                return;

            // Work happens on a copy, so a rejected or failed rewrite leaves the original node
            // unchanged.
            SelectNode selectNodeCopy = (SelectNode) node.clone();
            List<FunctionCall> minMaxCalls = collectMinMaxCalls(selectNodeCopy.getFrom(), selectNodeCopy.getFields());
            if (minMaxCalls == null || minMaxCalls.isEmpty())
                return;
            rewriteAsOrderedLimit(selectNodeCopy, minMaxCalls);

            if (transformer.execute(new ExecutionRequest(new Statement(selectNodeCopy), 1)).getStatus()
                    == ExecutionStatus.Complete) {
                ((SelectNode) node).setFields(selectNodeCopy.getFields());
                ((SelectNode) node).setOrderBy(selectNodeCopy.getOrderBy());
                ((SelectNode) node).setLimit(selectNodeCopy.getLimit());
            }
        } catch (Exception ex) {
            errors.add(ex);
        }
    }

    @Override
    protected boolean needsRewrite(SqlNode node) {
        if (((transformType != TransformType.TransformMinFunction)
                && (transformType != TransformType.TransformMaxFunction))
                || transformer == null)
            return false;
        return isCandidate(node);
    }

    /**
     * Adds one ORDER BY item per call, so SELECT MIN(a), MIN(a) AS m sorts on a twice and returns
     * a and a AS m. The call's alias, if any, moves onto the replacement column.
     */
    private void rewriteAsOrderedLimit(SelectNode selectNode, List<FunctionCall> minMaxCalls) {
        NodeList<OrderByItem> orderByClause = new NodeList<OrderByItem>();
        for (FunctionCall f : minMaxCalls) {
            ColumnReference arg = (ColumnReference) f.getArguments().get(0);
            SortDirection dir = SortDirection.Asc;
            if (transformType == TransformType.TransformMaxFunction)
                dir = SortDirection.Desc;

            orderByClause.add(new OrderByItem(arg, dir, false, false));
            int index = selectNode.getFields().indexOf(f);
            if (index != -1) {
                if (f.hasAlias()) {
                    arg = new ColumnReference(arg.getTable(), arg.getName(), f.getAlias(), arg.getPrefix(), true, arg.getOptions());
                }
                selectNode.getFields().set(index, arg);
            }
        }
        selectNode.setOrderBy(orderByClause);

        selectNode.setLimit(new LimitClause(new Literal(LiteralType.NUMBER, "1")));
    }

    /**
     * Any of these clauses changes which rows reach the aggregate or how many rows come back, so
     * the sorted single-row form would not match the original result.
     */
    private static boolean hasComplexClauses(SelectNode selectNode) {
        NodeList<Expression> groupByClause = selectNode.getGroupBy();
        if ((groupByClause != null) && !groupByClause.isEmpty()) {
            return true;
        }
        if ((selectNode.getWindows() != null) && !selectNode.getWindows().isEmpty()) {
            return true;
        }
        if ((selectNode.getHaving() != null)) {
            return true;
        }
        if (selectNode.getOrderBy() != null && !selectNode.getOrderBy().isEmpty()) {
            return true;
        }
        if (selectNode.getLimit() != null) {
            return true;
        }
        if ((selectNode.getInto() != null)) {
            return true;
        }
        if (selectNode.isDistinct()) {
            return true;
        }
        if (!TableNames.isSimpleTable(selectNode.getFrom()))
            return true;
        if (selectNode.getTableList() != null && selectNode.getTableList().size() > 1)
            return true;

        if (selectNode.getJoins() != null && selectNode.getJoins().size() > 0)
            return true;

        return false;
    }

    /**
     * Returns null, meaning no rewrite, when a field is neither a wildcard nor a matching call,
     * when a call has a filter or a first argument that is not a column, or when the column may
     * hold NULL. MIN and MAX skip NULLs, but a NULL could sort first. The list is empty when every
     * field is a wildcard, and rewrite then stops.
     */
    private List<FunctionCall> collectMinMaxCalls(QualifiedName from, NodeList<Expression> fieldList) {
        List<FunctionCall> minMaxCalls = new ArrayList<FunctionCall>();
        for (Expression field : fieldList) {
            if (!(field instanceof FunctionCall)) {
                if (field instanceof WildcardExpression)
                    continue;
                return null;
            }

            FunctionCall f = (FunctionCall) field;
            NodeList<Expression> args = f.getArguments();
            String funcName = "MIN";
            if (transformType == TransformType.TransformMaxFunction)
                funcName = "MAX";
            if ((funcName.equalsIgnoreCase(f.getName()))
                    && !args.isEmpty()
                    && (args.get(0) instanceof ColumnReference)
                    && (f.getFilter() == null)) {
                ColumnReference arg = (ColumnReference) args.get(0);
                QualifiedName table = arg.getTableRef();
                // An unqualified column is looked up in the FROM table.
                if (table == null)
                    table = from;
                if (isNullableOrUnknown(table, arg.getName()))
                    return null;
                // the first row in one column's order holds another column's MIN or MAX by chance only
                if (!minMaxCalls.isEmpty() && !StringUtils.equalsIgnoreCase(arg.getName(), ((ColumnReference) minMaxCalls.get(0).getArguments().get(0)).getName()))
                    return null;
                minMaxCalls.add(f);
            }
            else
                return null;
        }

        return minMaxCalls;
    }

    /**
     * Returns the column's nullable flag when a name match ignoring case is found. A table with no
     * columns, an unlisted column or a failed lookup all count as true, so doubtful cases are not
     * rewritten.
     */
    private boolean isNullableOrUnknown(QualifiedName table, String column) {
        boolean unknown = false;
        try {
            ColumnInfo[] columns = scope.getColumns(table.getCatalog(), table.getSchema(), table.getName());
            if (columns != null && columns.length > 0) {
                for (int i = 0; i < columns.length; i++) {
                    ColumnInfo c = columns[i];
                    if (StringUtils.equalsIgnoreCase(column, c.getName())) {
                        return c.isNullable();
                    }
                }
                unknown = true;
            } else
                unknown = true;
        } catch (Exception e) {
            unknown = true;
        }

        return unknown;
    }
}
