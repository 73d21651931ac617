package TelnoLin;

/**
 * An attribute name taken apart: "ns:attr#n" has the namespace "ns", the name "attr", the base
 * name "ns:attr" and the index n (from 1; -1 for a bare "#"). A name with '*' or '?' is a meta
 * name, a pattern that finds attributes.
 */
class AttributeName {
	String namespace;
	String name;
	String baseName;
	boolean hasIndex;
	int index = -1;
	boolean isMeta;
}
