package TelnoLin;

/**
 * A parameter value, with the parameter's name when it was given one.
 */
public class ParameterValue {
	private final String name;
	private final Object value;

	public ParameterValue(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
