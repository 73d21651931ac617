package TelnoLin;

/**
 * The direction of an ORDER BY item. NULL sorts before every value going up, after going down.
 */
public enum SortDirection {
	Asc, Desc
}
