package TelnoLin;

import java.util.List;

/**
 * Splits a constraint on a key column into the constraints a source can filter by, one per
 * part of the table's primary key; null when it doesn't.
 */
public interface RowFilter {

	List<ConstraintDisjunction> filter(ConstraintDisjunction constraints, PrimaryKey key, RowMetadata metadata) throws Exception;

	/**
	 * Same as filter.
	 */
	default List<ConstraintDisjunction> split(ConstraintDisjunction constraints, PrimaryKey key, RowMetadata metadata) throws Exception {
		return filter(constraints, key, metadata);
	}
}
