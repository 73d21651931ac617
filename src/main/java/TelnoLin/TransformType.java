package TelnoLin;

/**
 * The transformations of a query that a SubqueryRewriter makes: MIN(col) and MAX(col) read as
 * the first row of the table ordered by col.
 */
public enum TransformType {
	TransformMinFunction, TransformMaxFunction
}
