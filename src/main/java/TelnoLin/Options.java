package TelnoLin;

/**
 * The options a statement is made with, as an OptionSet built them.
 */
public class Options {
	private final OptionSet set;

	public Options(OptionSet set) {
		this.set = set;
	}
}
