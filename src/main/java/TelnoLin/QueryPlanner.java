package TelnoLin;

/**
 * Planning engine with three entry points: text with a cached plan, text alone, or options that
 * yield a Plan rather than an ExecutionPlan.
 */
interface QueryPlanner {
    /**
     * Returns true if this planning engine is ready to handle planning
     * requests.
     * 
     * @return true if the planning engine is ready, otherwise false
     */
    boolean isReady();

    /**
     * Plans a query in text form, given a previously cached plan.
     * 
     */
    ExecutionPlan plan(Session session, String text, Plan cachedPlan)
            throws Exception;

    /**
     * Plans a query in text form, producing an execution plan.
     * 
     */
    ExecutionPlan plan(Session session, String sql)
            throws Exception;
    
    /**
     * Creates a query plan.
     * 
     * @param options use this to customize planning process.
     */
    Plan plan(Session session, PlanOptions options) throws Exception;
}
