package TelnoLin;

/**
 * Logical shape of a data source in a query tree.
 */
public enum SqlSourceKind {
  /**
   * Declaration order fixes ordinal(), so reordering changes stored or compared ordinals.
   */
  NestedJoin,
  NestedQuery,
  SimpleTable,
  JoinPart,
  CrossApply,
  Pivot,
  TVF
}
