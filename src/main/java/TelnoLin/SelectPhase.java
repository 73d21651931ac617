package TelnoLin;

/**
 * Enum representing different phases and contexts of select statements.
 */
public enum SelectPhase {
    /**
     * Reordering these constants changes ordinal() and compareTo results for any caller that
     * relies on them.
     */
    NoTableSelectListItem, None, Where, Join, Grouping, Having, OrderBy, Limit, Offset, SubSelect, Union, SelectListItem, Full
}
