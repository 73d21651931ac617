package TelnoLin;

/**
 * Thrift codes of the page types named by PageHeader.pageTypeName.
 */
public class ByteUtils {
	private static final String[] PAGE_TYPES = {"DATA_PAGE", "INDEX_PAGE", "DICTIONARY_PAGE", "DATA_PAGE_V2"};

	/**
	 * -1 for an unknown name.
	 */
	public static int typeCode(String pageType) {
		for (int i = 0; i < PAGE_TYPES.length; i++) {
			if (PAGE_TYPES[i].equals(pageType)) {
				return i;
			}
		}
		return -1;
	}
}
