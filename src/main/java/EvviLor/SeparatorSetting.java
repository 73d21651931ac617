package EvviLor;

/**
 * The separator of path names and the two switches it is set with.
 */
public class SeparatorSetting {
	private final String separator;
	private final boolean first;
	private final boolean second;

	public SeparatorSetting(String separator, boolean first, boolean second) {
		this.separator = separator;
		this.first = first;
		this.second = second;
	}
}
