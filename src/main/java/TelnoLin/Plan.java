package TelnoLin;

/**
 * A query plan of a QueryPlanner.
 */
interface Plan {
}
