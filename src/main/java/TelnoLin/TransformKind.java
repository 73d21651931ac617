package TelnoLin;

/**
 * How constraints are carried through AND, OR and NOT: ValuePropagation works with values (a
 * column compared with constants, which TermDecomposer computes) and simplifies them; Optimized
 * keeps every term as it is, join terms (a column compared with another table's column) too.
 */
public enum TransformKind {
	ValuePropagation, Optimized
}
