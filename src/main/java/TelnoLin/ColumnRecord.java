package TelnoLin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A record of named string values: the item that scripts and operations read and fill, such as
 * "rsb:filename" or "info:methods". A name may hold several values; "name#2" addresses the
 * second and "name#" appends one (see AttributeSet). Names keep the case they were first set in,
 * keep their order, and are looked up ignoring case. Indexes passed as numbers count from 0.
 */
public class ColumnRecord {

	private final AttributeSet attributes = new AttributeSet(true);

	public ColumnRecord() {
		attributes.setValues(new LinkedHashMap());
	}

	/**
	 * The stored spelling of a name, ignoring case; the name itself when none is stored.
	 */
	private String keyOf(String name) {
		Map values = attributes.getValues();
		if (!values.containsKey(name))
			for (Object key : values.keySet())
				if (((String) key).equalsIgnoreCase(name))
					return (String) key;
		return name;
	}

	private Vector valuesOf(String name) {
		AttributeName info = AttributeUtil.parseName(name, true);
		return info == null ? null : attributes.findValues(keyOf(info.baseName));
	}

	/**
	 * The value of a name: the first one, or the one a "#n" suffix picks. Null when absent.
	 */
	public String get(String name) {
		AttributeName info = AttributeUtil.parseName(name, true);
		return info == null ? null : get(info.baseName, info.hasIndex && info.index > 0 ? info.index - 1 : 0);
	}

	/**
	 * The index-th value of a name, counting from 0; null when absent.
	 */
	public String get(String name, int index) {
		Vector v = valuesOf(name);
		return v == null || index < 0 || index >= v.size() ? null : (String) v.get(index);
	}

	public String getValue(String name) {
		return get(name);
	}

	public String getValue(String name, int index) {
		return get(name, index);
	}

	public String getValueAt(String name, int index) {
		return get(name, index);
	}

	public String nameFor(String name) {
		return get(name);
	}

	/**
	 * The number of values a name holds.
	 */
	public int countValues(String name) {
		Vector v = valuesOf(name);
		return v == null ? 0 : v.size();
	}

	/**
	 * Sets a value: "name" replaces all values (null removes the name), "name#n" sets the n-th
	 * and "name#" appends. An invalid name is ignored.
	 */
	public void set(String name, String value) {
		AttributeName info = AttributeUtil.parseName(name, true);
		if (info == null)
			return;
		String key = keyOf(info.baseName) + name.substring(info.baseName.length());
		try {
			attributes.setValue(key, value, true);
		} catch (QueryException e) {
			// browse mode reports a refused name by its result and does not throw
		}
	}

	public void setValue(String name, String value) {
		set(name, value);
	}

	public void put(String name, String value) {
		set(name, value);
	}

	/**
	 * Sets the index-th value of a name, counting from 0.
	 */
	public void put(String name, String value, int index) {
		set(name + "#" + (index + 1), value);
	}

	public String getProperty(String name) {
		return get(name);
	}

	public void setProperty(String name, String value) {
		set(name, value);
	}

	/**
	 * The names, in the order they were first set.
	 */
	public String[] getNames() {
		return (String[]) attributes.getValues().keySet().toArray(new String[0]);
	}

	/**
	 * The names that match a pattern such as "info:*", ignoring case.
	 */
	public String[] getNames(String pattern) {
		List<String> names = new ArrayList<String>();
		for (String name : getNames())
			if (StringUtils.matchesWildcard(name, pattern, true))
				names.add(name);
		return names.toArray(new String[0]);
	}

	public String[] matchingKeys(String pattern) {
		return getNames(pattern);
	}

	/**
	 * True when the record holds values.
	 */
	public boolean hasTable() {
		return !attributes.getValues().isEmpty();
	}

	/**
	 * The record's table: each name mapped to the Vector of its values, in order.
	 */
	public Map getTable() {
		return attributes.getValues();
	}

	@Override
	public String toString() {
		return attributes.toString();
	}
}
