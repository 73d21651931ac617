/*
 * Rewrites CAST calls whose second argument names a signed or unsigned integer type, swapping it
 * for the string literal INT or BIGINT. canRewrite picks calls by the name CAST, ignoring case;
 * rewrite then edits the argument list in place and returns the same call object.
 */
package TelnoLin;

final class CastRewriter implements ExpressionRewriteRule {
    private static final Literal signedIntType = new Literal(LiteralType.STRING, "INT");
	private static final Literal unsignedBigIntType = new Literal(LiteralType.STRING, "BIGINT");

    @Override
    public Expression rewrite(final SqlNode functionTemplate) throws Exception {
        final FunctionCall function = (FunctionCall)functionTemplate;
        final NodeList args = function.getArguments();
        Expression typeArg = (Expression)args.get(1);
        // An unresolved type argument has no plan to read text from, so the call is returned
        // unchanged.
        if(!(typeArg.isResolved())) return function;
        
        final String type = typeArg.getPlan().asString("");
        if(StringUtils.equalsIgnoreCase("SIGNED INTEGER", type) || StringUtils.equalsIgnoreCase("SIGNED INT", type)) {
            // The replacement is appended after the old argument is removed, so with exactly two
            // arguments it lands back in the second slot.
            args.remove(typeArg);
            args.add(signedIntType);
        }
        if(StringUtils.equalsIgnoreCase("UNSIGNED INTEGER", type) || StringUtils.equalsIgnoreCase("UNSIGNED INT", type)) {
            args.remove(typeArg);
            args.add(unsignedBigIntType);
        }
        
        return function;
    }

    @Override
    public boolean canRewrite(final SqlNode structure) {        
        if(structure instanceof FunctionCall) {        	
            FunctionCall function = (FunctionCall)structure;
            return (StringUtils.equalsIgnoreCase("CAST", function.getName()));
        }
        
        return false;
    }
}
