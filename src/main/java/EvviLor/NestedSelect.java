package EvviLor;

import TelnoLin.SelectNode;

/**
 * A SELECT of a nesting of queries, with every clause of the query it is made from: the nested
 * query (nested, Mode.Full: all the original's clauses) or the outer one over it (Mode.None: only
 * what the nesting gave it).
 */
public class NestedSelect extends SelectNode {
	public enum Mode {
		Full, None
	}

	private final boolean nested;
	private final Mode mode;

	public NestedSelect(SelectNode query, boolean nested, Mode mode) {
		this.nested = nested;
		this.mode = mode;
		copyFrom(query);
	}

	@Override
	public Object clone() {
		return new NestedSelect((SelectNode) super.clone(), nested, mode);
	}
}
