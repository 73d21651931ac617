package TelnoLin;

/**
 * Keys of the options that an OptionSet gathers for a statement.
 */
public enum OptionKey {
	PredictTrue
}
