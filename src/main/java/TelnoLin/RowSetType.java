package TelnoLin;

/**
 * What a row set holds: nothing, or a table's rows.
 */
public enum RowSetType {
    None,
    Table
}
