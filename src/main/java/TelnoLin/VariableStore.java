package TelnoLin;

import java.util.Map;
import java.util.TreeMap;

/**
 * Named text values (a server's variables, a session's settings), by name without regard to case.
 */
class VariableStore {

	private final Map<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	synchronized String[] getNames() {
		return values.keySet().toArray(new String[0]);
	}

	synchronized String getValue(String name) {
		return values.get(name);
	}

	synchronized void setValue(String name, String value) {
		values.put(name, value);
	}
}
