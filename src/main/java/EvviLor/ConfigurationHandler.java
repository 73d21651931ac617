package EvviLor;

/**
 * A configuration hook: subclasses set the separator of path names from the context, then call
 * configure of this base, which sets nothing more.
 */
public class ConfigurationHandler {
	private SeparatorSetting separator;

	public void configure(Context context) throws ProcessingException {
	}

	protected void setSeparator(SeparatorSetting separator) {
		this.separator = separator;
	}
}
