/*
 * Cuts function-call aliases longer than 128 characters in select lists to their first 128,
 * recursing into both sides of unions and running a SubqueryVisitor on each query first. Only an
 * alias that matches, ignoring case, the one a new FunctionCall with the same name and arguments
 * gets is cut; other aliases are kept. The field list is replaced only when at least one alias
 * changed.
 */
package TelnoLin;

import java.util.List;

public class StringLengthLimiter extends QueryRewriter {

    public StringLengthLimiter(QueryRewriter parentRewriter, List<Exception> errors) {
        super(parentRewriter, errors);
    }

    @Override
    public void rewriteTree(SqlNode node, RewriteContext sc, RewriteContext t) throws Exception {
        if (!(node instanceof QueryExpression))
            return;

        if (node instanceof UnionQuery) {
            rewriteTree(((UnionQuery) node).getLeft(), sc, t);
            rewriteTree(((UnionQuery) node).getRight(), sc, t);
            return;
        }

        SubqueryVisitor subqueryVisitor = new SubqueryVisitor(this, errors, sc, t);
        subqueryVisitor.visit(node);

        // Any query expression other than a union is cast to SelectNode here.
        SelectNode select = (SelectNode) node;
        NodeList<Expression> newFields = new NodeList<Expression>();

        boolean rewrote = false;
        for (Expression exp : select.getFields()) {
            if (exp instanceof FunctionCall
                    && StringUtils.equalsIgnoreCase(exp.getAlias(), new FunctionCall(exp.getName(), ((FunctionCall) exp).getArguments()).getAlias())
                    && exp.getAlias().length() > 128) {
                rewrote = true;
                String newAlias = exp.getAlias().substring(0, 128);
                // Windowed calls are rebuilt with their window and filter kept.
                if (exp instanceof WindowedFunctionCall)
                    newFields.add(new WindowedFunctionCall(exp.getName(), newAlias, ((WindowedFunctionCall)exp).getArguments(),
                            exp.hasAlias(), ((WindowedFunctionCall)exp).getFilter(), ((WindowedFunctionCall)exp).getWindow() ));
                else
                    newFields.add(new FunctionCall(exp.getName(), newAlias, ((FunctionCall) exp).getArguments(), exp.hasAlias(),
                            ((FunctionCall)exp).getFilter()));
            } else
                newFields.add(exp);
        }
        if (rewrote)
            select.setFields(newFields);
    }

}
