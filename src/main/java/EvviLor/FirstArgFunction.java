/*
 * Converts the first argument through the shared StringConverter, passing null when the argument
 * array is null or empty.
 */
package EvviLor;

import TelnoLin.*;

public class FirstArgFunction extends FunctionBase implements ScalarFunction {

	@Override
	public String evaluate(String functionName, String[] nameses)
			throws ActionException {
		return StringConverter.getInstance().convert(nameses != null
				&& nameses.length > 0 ? nameses[0]
				: null);
	}
}
