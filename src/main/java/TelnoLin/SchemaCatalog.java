package TelnoLin;

import java.util.Map;
import java.util.TreeMap;

/**
 * The schemas a server offers (INFORMATION_SCHEMA, mysql and its databases), by name without
 * regard to case.
 */
class SchemaCatalog {

	private final Map<String, Schema> schemas = new TreeMap<String, Schema>(String.CASE_INSENSITIVE_ORDER);

	synchronized Schema getSchema(String name) {
		return name == null ? null : schemas.get(name);
	}

	synchronized void addSchema(Schema schema) {
		schemas.put(schema.getName(), schema);
	}

	synchronized String[] getNames() {
		String[] names = new String[schemas.size()];
		int i = 0;
		for (Schema s : schemas.values())
			names[i++] = s.getName();
		return names;
	}
}
