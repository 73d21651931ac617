package TelnoLin;

/**
 * A filter built from constraints, as FilterFormatter writes it: a comparison, or an AND / OR of
 * two filters.
 */
public interface FilterExpression {
}
