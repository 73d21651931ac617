/*
 * Rewrites calls to listed variance and deviation functions into the name that ends their row of
 * ALIASES, keeping the visible column name.
 */
package TelnoLin;

final class VarianceAliasMapper implements ExpressionRewriteRule {
    /**
     * In each row every name except the last maps to the last one; for example, STDDEV_POP and
     * STDDEV both become STDEVP. Matching ignores case.
     */
    private static final String[][] ALIASES = new String[][]{
            {"STDDEV_POP", "STDDEV", "STDEVP"},
            {"VAR_POP", "VARIANCE", "VARP"},
    };

    /**
     * Casts without checking, so it expects a FunctionCall, as isAliasFunction confirms. A user
     * alias is kept; otherwise the old name becomes the alias, so VARIANCE(x) turns into a VARP
     * call aliased VARIANCE. Unlisted names come back unchanged.
     */
    @Override
    public AbstractQueryNode rewriteAlias(Expression exp) throws Exception {
        FunctionCall f = (FunctionCall) exp;
        String correctedAlias = null;
        for (int i = 0; i < ALIASES.length; i++) {
            for (int i2 = 0; i2 < ALIASES[i].length - 1; i2++)
                if (ALIASES[i][i2].equalsIgnoreCase(exp.getName())) {
                    correctedAlias = ALIASES[i][ALIASES[i].length - 1];
                    break;
                }
            if (correctedAlias != null)
                break;
        }
        if (correctedAlias == null)
            return exp;
        if (f.hasAlias())
            return new FunctionCall(correctedAlias, f.getAlias(), f.getArguments());
        else
            return new FunctionCall(correctedAlias, f.getName(), f.getArguments());
    }

    /**
     * The last name in each row is not matched, so STDEVP itself gives false.
     */
    @Override
    public boolean isAliasFunction(Expression exp) {
        if (!(exp instanceof FunctionCall))
            return false;

        for (int i = 0; i < ALIASES.length; i++)
            for (int i2 = 0; i2 < ALIASES[i].length - 1; i2++)
                if (ALIASES[i][i2].equalsIgnoreCase(exp.getName()))
                    return true;

        return false;
    }
}
