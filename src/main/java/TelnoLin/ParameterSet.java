package TelnoLin;

import java.util.ArrayList;

/**
 * The parameter values of a statement, in order.
 */
public class ParameterSet extends ArrayList<ParameterValue> {

	public ParameterSet() {
	}

	/**
	 * Unnamed values by position: values[0] is the first `?`.
	 */
	public ParameterSet(Object[] values) {
		if (values != null)
			for (Object value : values)
				add(new ParameterValue(null, value));
	}
}
