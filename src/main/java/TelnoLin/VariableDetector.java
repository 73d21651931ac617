package TelnoLin;

/**
 * Tells a select item that names a variable: a literal @@name.
 */
public class VariableDetector {

	public boolean isVariable(SqlNode item) {
		return item instanceof LiteralColumn && ((LiteralColumn) item).getExpression() instanceof Literal
				&& ((Literal) ((LiteralColumn) item).getExpression()).getText().startsWith("@@");
	}
}
