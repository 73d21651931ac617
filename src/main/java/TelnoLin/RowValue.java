/*
 * A row value that compares equal to any Cell that compare, using this row's metadata, ranks as
 * equal; keyed rows hash their cell values.
 */
package TelnoLin;

class RowValue extends ValueBase {

	/**
	* ValueBase Type
	*/
	public static String TYPE = "ROWVALUE";

	private RowMetadata meta;

	public RowValue(String name, RowSchema parent, RowMetadata meta) {
		super(name, parent);
		this.meta = meta;
	}

	public RowValue(RowMetadata meta) {
		this("", null, meta);
	}

	/**
	 * Set parent index
	 */
	@Override
	public void setIndex(int index) {
		// With a parent, only the parent's index is set, not this value's own.
		if (getParent() != null) {
			// just set parent index.
			getParent().setIndex(index);
		} else {
			super.setIndex(index);
		}
	}

	@Override
	public boolean equals(Object that) {
		if (!(that instanceof Cell))
			return false;
		return compare((Cell)that, this.meta) == 0;
	}

	@Override
	public int hashCode() {
		if (!this.meta.isKeyed())
			return super.hashCode();

		// keyed rows hash their cell values, strings case-insensitively
		int h = 1;
		for (Object o : this) {
			Cell cell = (Cell)o;
			if (cell != null) {
				Object v = cell.getValue();
				if (v instanceof String) {
					// Lower-casing makes "Ab" and "ab" hash alike.
					v = ((String)v).toLowerCase();
				}
				h = 31 * h + (v == null ? 0 : v.hashCode());
			}
		}
		return h;
	}
}
