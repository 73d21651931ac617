package TelnoLin;

/**
 * How a system table reads the values of a query's criteria: computed like the engine computes
 * them and turned into text as the connection's session writes values.
 */
class QueryHints {
    private final ValueFormatter formatter;

    QueryHints(ValueFormatter formatter) {
        this.formatter = formatter;
    }

    /**
     * The text of a value expression (a literal or a bound parameter); null for SQL NULL.
     */
    String text(Expression value) throws ActionException {
        return value == null ? null : formatter.format(value.evaluate(new EvalContext(null, new ColumnInfo[0])));
    }
}
