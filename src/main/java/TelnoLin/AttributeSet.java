package TelnoLin;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Maps each attribute key to a Vector of its values. A name ending in "#n" addresses the n-th
 * value, counting from 1.
 */
public class AttributeSet {
	private HashMap values = new HashMap();
	private Vector namespaces = null;
	private boolean caseSensitive = false;

	public AttributeSet(boolean b) {
		this.caseSensitive = b;
	}

	/**
	 * Returns null for a null source. Each value vector is copied, so the lists are not shared,
	 * but the value objects are.
	 */
	public static AttributeSet copy(AttributeSet val) throws QueryException {
		AttributeSet s2 = null;
		String key;

		if (val == null)
			return null;

		s2 = new AttributeSet(val.isCaseSensitive());

		Enumeration k = AttributeUtil.keys(val.values);

		// Copy each of the vectors of attributes
		while (k.hasMoreElements()) {
			key = (String) k.nextElement();

			s2.putList(key, new Vector((Vector) val.values.get(key)));
		}

		return s2;
	}

	public void merge(AttributeSet a) throws QueryException {
		Vector v;
		String key;

		if (a == null)
			return;

		Enumeration k = AttributeUtil.keys(a.values);
		int pos;

		// Copy each of the vectors of attributes
		while (k.hasMoreElements()) {
			key = (String) k.nextElement();

			v = new Vector((Vector) a.values.get(key));

			// With equal case sensitivity the whole list replaces any existing values. Otherwise
			// each value is set as key#1, key#2, ... so the name is parsed under this set's rules.
			// Browse mode skips names that fail to parse.
			if (a.isCaseSensitive() == this.isCaseSensitive())
				this.putList(key, v);
			else
				for (pos = 0; pos < v.size(); pos++)
					this.setValue(key + "#" + (pos + 1), (String) v.elementAt(pos), true);
		}
	}

	public boolean isCaseSensitive() {
		return this.caseSensitive;
	}

	public void setCaseSensitive(boolean value) throws QueryException {
		// Clearing case sensitivity is refused once attributes exist; turning it on is always
		// allowed.
		if (!value && this.values.size() > 0)
			throw new QueryException("RSBItem", "An item that already has attributes cannot be changed from case-sensitive to case-insensitive.");

		this.caseSensitive = value;
	}

	public HashMap getValues() {
		return this.values;
	}

	public void setValues(HashMap values) {
		this.values = values;
	}

	/**
	 * Created on first use; callers get the live vector.
	 */
	public Vector getNamespaces() {
		if (this.namespaces == null)
			this.namespaces = new Vector();

		return this.namespaces;
	}

	public void setNamespaces(Vector namespaces) {
		this.namespaces = namespaces;
	}

	public void collectMatches(AttributeName info, HashMap result, boolean complexTypesOnly) {
		Enumeration e = AttributeUtil.keys(this.values);
		String key, ns, attr;
		boolean ok1, ok2;
		int i;

		while (e.hasMoreElements()) {
			ok1 = ok2 = false;
			key = (String) e.nextElement();

			ns = "";
			attr = "";
			i = key.indexOf(':');

			// A ':' after an '@' does not separate a namespace prefix
			if (i != -1) {
				// For example, "ns:a@b:c" splits into ns "ns", while "a@b:c" has no prefix.
				if (key.indexOf('@') >= 0 && i > key.indexOf('@'))
					i = -1;
			}

			if (i != -1) {
				ns = key.substring(0, i);
				attr = key.substring(i + 1);
			} else
				attr = key;

			// Does the name of the attribute match the name in the metadata?
			if (info.namespace != null) {
				if (StringUtils.matchesWildcard(ns, info.namespace, true))
					ok1 = true;
			} else {
				// If no namespace is specified by the metadata, fall back to looking for
				// a blank namespace prefix
				if (ns.equals(""))
					ok1 = true;

				// With compatibility flag 5, a "*" name matches any namespace
				if (CompatFlags.isEnabled(5))
					if (info.name.equals("*"))
						ok1 = true;
			}

			// Does the attribute's value match the name in the metadata?
			if (info.name != null) {
				if (info.isMeta) {
					if (StringUtils.matchesWildcard(attr, info.name, true))
						ok2 = true;
				} else {
					if (info.name.equals(attr))
						ok2 = true;
				}
			}

			// Did we get all the information we needed?
			if (ok1 && ok2) {

				// Do we actually have values?
				Vector values = (Vector) this.values.get(key);

				// A hasIndex name with index -1 expands to one entry per value, key#1..key#n.
				// Otherwise the key is reported once.
				if (info.hasIndex && info.index == -1) {

					// Add each value for this attribute to the results
					for (i = 0; i < values.size(); i++)
						result.put(key + "#" + (i + 1),"");
				} else {
					result.put(key, "");
				}
			}
		}
	}

	/**
	 * The exact key is tried first. Only an unprefixed key is then tried under each namespace in
	 * order, and the first hit wins.
	 */
	public Vector findValues(String key) {
		Vector v = (Vector) values.get(key);
		String ns;

		if (v == null && this.namespaces != null) {
			if (key.indexOf(':') == -1) {
				for (int i = 0; i < namespaces.size(); i++) {
					ns = (String) namespaces.elementAt(i);

					v = (Vector) values.get(ns + ":" + key);

					if (v != null)
						return v;
				}
			}
		}

		return v;
	}

	public Object getValue(String key, int position) throws QueryException {
		Vector v = this.findValues(key);

		if (v == null)
			return null;

		// A negative position means no index was given, which is allowed only with a single value.
		// A position past the end gives null.
		if (v.size() > 1 && position < 0)
			throw new QueryException("rsb:item",
					"More than one value is available for the attribute '" + key + "'. Please be explicit by using a name of the form attrname#1.");

		if (position < 0)
			position = 0;

		return (position < v.size() ? v.get(position) : null);
	}

	/**
	 * This method allows the setting of a value by its name. If the name represents a vector of values (i.e. contains '#n' then the
	 * separate handling is performed. If the name doesn't contain a '#' then the attribute is replaced by this single value.
	 * 
	 * @param aName
	 *            the name/key of the value
	 * @param aValue
	 *            the value to set
	 * @return true if set, false if not set and browseMode = true
	 * @throws QueryException
	 */
	public boolean setValue(String aName, String aValue, boolean browseMode) throws QueryException {
		// Unparseable and meta names are refused. Browse mode returns false instead of throwing.
		AttributeName info = AttributeUtil.parseName(aName, this.caseSensitive);

		if (info == null) {
			if (browseMode)
				return false;
			throw new QueryException("rsb:item", "Invalid attribute name: '" + aName + "'.");
		}

		if (info.isMeta) {
			if (browseMode)
				return false;
			throw new QueryException("rsb:item", "Attribute '" + aName
					+ "' is a meta attribute used to find the number of values available. It cannot be set.");
		}

		Vector v;

		String key = info.baseName;

		if (info.hasIndex) {
			v = (Vector) this.values.get(key);

			// Setting null into an absent indexed attribute does nothing and returns false.
			if (v == null) {
				if (aValue == null)
					return false;

				v = new Vector();
			}
		} else {
			// A name without '#' replaces all values with this one. A null value removes the
			// attribute.
			putSingle(key, aValue);
			return true;
		}

		if (aValue != null) {
			if (info.index == -1)
				v.add(aValue);
			else {
				// Indexes above 32768 are refused. Smaller gaps are padded with empty strings, so
				// setting x#3 on a one-value list stores "" at x#2.
				if (info.index > 32768) {
					if (browseMode)
						return false;
					throw new QueryException("rsb:item", "An attribute cannot hold more than 32768 values.");
				}

				// grow the vector if necessary
				for (int i = v.size(); i < info.index; i++)
					v.insertElementAt("", v.size());

				v.setElementAt(aValue, info.index - 1);
			}

			// reset the vector
			this.values.put(key, v);
		} else {
			// don't do anything if the index is larger than the number of items available
			if (v.size() >= info.index && info.index > 0) {
				// Indexes are 1-based, so x#2 removes element 1.
				v.removeElementAt(info.index - 1);

				// if we have removed all values for this name, then completely remove the name
				if (v.size() == 0)
					this.values.remove(key);
			}
		}

		return true;
	}

	public void putSingle(String key, String value) {
		// When setting the value of an attribute we insert it as the
		// first element in the vector for that attribute. Here we do not
		// take account of the multi-valued aspect of the metadata.
		if (value != null) {
			Vector v = new Vector();
			v.insertElementAt(value, 0);
			this.values.put(key, v);
		} else
			this.values.remove(key);
	}

	public void putList(String key, Vector value) {
		if (value != null)
			this.values.put(key, value);
		else
			this.values.remove(key);
	}

	/**
	 * Always appends. Meta and indexed names are refused, and a null value is ignored.
	 */
	public void addValue(String aName, String aValue) throws QueryException {
		if (aValue == null)
			return;

		AttributeName info = AttributeUtil.parseName(aName, this.caseSensitive);
		if (info == null)
			throw new QueryException("rsb:item", "Invalid attribute name: '" + aName + "'.");

		if (info.isMeta || info.hasIndex)
			throw new QueryException("rsb:item", "Attribute '" + aName
					+ "' is a meta attribute used to find the number of values available. It cannot be set.");

		Vector v;
		String key = info.baseName;

		v = (Vector) this.values.get(key);

		if (v == null)
			v = new Vector();

		v.add(aValue);
		this.values.put(key, v);
	}

	/**
	 * A null list clears every attribute. Otherwise only the named keys are removed, and absent
	 * keys are ignored.
	 */
	public void removeKeys(Vector keys) throws QueryException {
		if (keys == null) {
			this.values = new HashMap();
			return;
		}
		for (int ii = 0; ii < keys.size(); ++ii) {
			values.remove(keys.elementAt(ii));
		}

	}

	@Override
	public String toString() {
		StringBuffer str = new StringBuffer();
		Vector values;
		String key;
		int i;

		Enumeration e = AttributeUtil.keys(this.values);
		while (e.hasMoreElements()) {
			key = (String) e.nextElement();
			str.append(key).append("=");

			values = this.findValues(key);

			for (i = 0; i < values.size(); i++) {
				str.append((String) values.get(i));

				if (i != values.size() - 1)
					str.append(", ");
			}

			str.append(" \r\n");
		}

		return str.toString();
	}
}
