package TelnoLin;

import java.util.Map;
import java.util.TreeMap;

/**
 * The conditions of a query's WHERE that a system table can use: column = value, the value a
 * literal or a bound parameter, joined by AND; by column name without regard to case.
 */
class Criteria {
    private final Map<String, Expression> values = new TreeMap<String, Expression>(String.CASE_INSENSITIVE_ORDER);

    Criteria(Expression where) {
        add(where);
    }

    private void add(Expression e) {
        if (e instanceof LogicalExpression && ((LogicalExpression) e).getOperator() == LogicalOperator.And) {
            add(((LogicalExpression) e).getLeft());
            add(((LogicalExpression) e).getRight());
        } else if (e instanceof Comparison && ((Comparison) e).getOperator() == ComparisonOperator.EQUAL) {
            Expression left = ((Comparison) e).getLeft(), right = ((Comparison) e).getRight();
            if (left instanceof ColumnReference && isValue(right))
                values.put(((ColumnReference) left).getColumnName(), right);
            else if (right instanceof ColumnReference && isValue(left))
                values.put(((ColumnReference) right).getColumnName(), left);
        }
    }

    private static boolean isValue(Expression e) {
        return e instanceof Literal || e instanceof Parameter;
    }

    /**
     * The value expression the conditions give the column, null when they give none.
     */
    Expression get(String column) {
        return values.get(column);
    }
}
