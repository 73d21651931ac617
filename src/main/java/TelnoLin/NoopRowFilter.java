/*
 * Row filter whose filter method ignores its arguments and returns null rather than an empty list.
 */
package TelnoLin;

import java.util.List;

/**
 * Filter that returns no constraints.
 */
class NoopRowFilter implements RowFilter {

    @Override
    public List<ConstraintDisjunction> filter(ConstraintDisjunction originalRows,
                                         PrimaryKey tableGroup, RowMetadata md) {
        return null;
    }
}
