package TelnoLin;

/**
 * The format of a text in which SensitiveDataMasker hides field values.
 */
public enum ContentFormat {
	KEY_VALUE,
	PARAMETER,
	JSON,
	XML,
	HTTP_HEADER
}
