/*
 * Base for expressions with a left and a right operand. eval and evaluateNext evaluate both
 * operands, left first, and hand the two cells to the subclass's combine or combineAll. Operands
 * change only through setLeft, setRight or replaceChild, and each of these clears the cached child
 * list that getChildren rebuilds on demand.
 */
package TelnoLin;

import java.util.ArrayList;
import java.util.List;

public abstract class BinaryExpression extends ExpressionBase {
    private Expression left;
    private Expression right;
    /**
     * Lazily built list of the non-null operands. A null value means the list must be rebuilt, so
     * every operand setter resets it.
     */
    private List<Expression> children;

    protected BinaryExpression(String expressionId, RowSchema schema) {
        super(expressionId, schema);
    }

    @Override
    public void replaceChild(Expression oldChild, Expression newChild) {
        // Both slots are checked, so a child held as both left and right is replaced in both.
        if (left == oldChild) {
            setLeft(newChild);
        }

        if (right == oldChild) {
            setRight(newChild);
        }
    }

    void setLeft(Expression arg) {
        left = arg;
        children = null;
    }

    void setRight(Expression arg) {
        right = arg;
        children = null;
    }

    Expression getLeft() { return left; }
    Expression[] getOperands() { return new Expression[] { left, right }; }
    Expression getRight() { return right; }

    @Override
    public boolean isConstant() {
        // A missing operand does not make the expression non-constant, so with both operands null
        // the result is true.
        return (left == null || left.isConstant()) &&
        (right == null || right.isConstant());
    }

    @Override
    public void accept(RowMetadata meta) throws Exception {
        if (left != null) {
            left.accept(meta);
        }
        if (right != null) {
            right.accept(meta);
        }
    }

    @Override
    public Cell eval(EvalContext rc)
        throws Exception {
        // Unlike accept and isConstant, evaluation requires both operands to be present.
        Preconditions.require(left != null && right != null);

        return combine(left.eval(rc), right.eval(rc));
    }

    @Override
    public List<Expression> getChildren() {
        if (children != null) {
            return children;
        }

        // With no operands this returns null rather than an empty list.
        if (left == null && right == null) {
            return null;
        }

        children = new ArrayList<Expression>();

        if (left != null) {
            children.add(left);
        }

        if (right != null) {
            children.add(right);
        }

        return children;
    }

    @Override
    public Cell evaluateNext(EvalContext fc)
        throws Exception {
        Preconditions.require(left != null && right != null);
        
        return combineAll(left.evaluateNext(fc), right.evaluateNext(fc));
    }
    
    protected abstract Cell combine(Cell a, Cell b);

    protected abstract Cell combineAll(Cell a, Cell b);
}
