package TelnoLin;

/**
 * What customizes the planning of a QueryPlanner.
 */
interface PlanOptions {
}
