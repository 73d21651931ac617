package TelnoLin;

/**
 * Chooses how the constraints on a source's key are split: the Parquet files and the script
 * tables filter by no key, so their constraints stay whole (NoopRowFilter).
 */
public final class DisjunctionSplitter {

	private DisjunctionSplitter() {
	}

	public static RowFilter forSource(SqlBuilder source) {
		return new NoopRowFilter();
	}
}
