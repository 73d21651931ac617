/*
 * Holds a marker's value once bind sets it. Until then the marker counts as unresolved, and
 * evaluating it fails, naming it as ?n (one-based) or @name. Its SQL type follows whatever value
 * is bound.
 */
package TelnoLin;

/**
 * A parameter marker: `?` (positional, by its index among the markers) or `@name`. Its value is
 * set by QueryUtils.bindParameters before the statement runs.
 */
public class Parameter extends Expression {
	private final int index;
	private final String name;
	private boolean bound;
	private Object value;

	public Parameter(int index, String name) {
		this.index = index;
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * The marker's name without '@', null for `?`.
	 */
	public String getParameterName() {
		return name;
	}

	public void bind(Object value) {
		this.value = value;
		this.bound = true;
	}

	public boolean isBound() {
		return bound;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public boolean isResolved() {
		return bound;
	}

	@Override
	public ValueData getPlan() {
		return new ValueData(getSqlType(), value);
	}

	@Override
	public Object evaluate(EvalContext ctx) throws ActionException {
		// index is zero-based, so the error for the second ? names it ?2.
		if (!bound)
			throw SqlParser.error("No value was given for the parameter {0}.", name == null ? "?" + (index + 1) : "@" + name);
		return value;
	}

	@Override
	public int getSqlType() {
		// The type is derived from the value, not declared, so it can change when the parameter is
		// bound again.
		return ValueComparator.sqlTypeOf(value);
	}

	@Override
	public Object clone() {
		Parameter p = new Parameter(index, name);
		p.copyFrom(this);
		return p;
	}

	@Override
	protected void copyFrom(AbstractQueryNode node) {
		// The bound flag is copied along with the value, so a clone of a bound parameter evaluates
		// without binding it again.
		bound = ((Parameter) node).bound;
		value = ((Parameter) node).value;
	}

	@Override
	public String toString() {
		return name == null ? "?" : "@" + name;
	}
}
