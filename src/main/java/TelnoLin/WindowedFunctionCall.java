/*
 * Represents a function call with an OVER window, keeping the window through cloning and printing
 * it after the call's own text.
 */
package TelnoLin;

/**
 * A function call over a window of rows: name(arguments) OVER (window).
 */
public class WindowedFunctionCall extends FunctionCall {
	private final SqlNode window;

	public WindowedFunctionCall(String name, String alias, NodeList<Expression> arguments, boolean hasAlias, Expression filter,
			SqlNode window) {
		super(name, alias, arguments, hasAlias, filter);
		this.window = window;
	}

	public SqlNode getWindow() {
		return window;
	}

	@Override
	public Object clone() {
		// Passes the alias only when one was given explicitly, and builds the clone from cloned
		// arguments and copies of the filter and window.
		WindowedFunctionCall c = new WindowedFunctionCall(getName(), hasAlias() ? getAlias() : null, getArguments().clone(),
				hasAlias(), copy(getFilter()), copy(window));
		c.copyFrom(this);
		return c;
	}

	@Override
	public String toString() {
		return super.toString() + " OVER (" + window + ")";
	}
}
