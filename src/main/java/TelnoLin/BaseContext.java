package TelnoLin;

import EvviLor.DriverOption;
import EvviLor.QueryAnalyzer;

/**
 * What the SQL engine's parts ask of the driver: its services, the options of its data source,
 * and the analyzer of its queries.
 */
public interface BaseContext {

	/**
	 * The service of the given type, null when there is none.
	 */
	<T> T getService(Class<T> type);

	String getString(DriverOption option, String defaultValue);

	boolean getBoolean(DriverOption option, boolean defaultValue);

	String[] getStrings(DriverOption option, String[] defaultValue);

	QueryAnalyzer getAnalyzer();
}
