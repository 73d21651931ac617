package TelnoLin;

/**
 * Names packed as tokens, 19 to a record (see PackedNameReader).
 */
public interface PackedNameData {
	String[] getTokens();
}
