package TelnoLin;

/**
 * Where the columns that expressions name are found.
 */
public interface ColumnSource {

	/**
	 * The column called name; qualifier, when given, names its table. Fails when there is none.
	 */
	ColumnInfo findColumn(String qualifier, String name) throws ActionException;
}
