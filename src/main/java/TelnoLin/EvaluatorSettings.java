package TelnoLin;

/**
 * How the evaluator converts values (binary values become text in hexadecimal) and which node
 * evaluates an operator call.
 */
public class EvaluatorSettings {
	private final ValueConverter converter = new HexStringConverter(new HexFormatter());

	public ValueConverter getConverter() {
		return converter;
	}

	/**
	 * The evaluator node of an operator call (CASE), null for another call.
	 */
	public OperatorExpression operatorFor(FunctionCall call) {
		return "CASE".equalsIgnoreCase(call.getName()) ? new CaseExpression(call, this, null, null) : null;
	}
}
