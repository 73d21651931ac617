package TelnoLin;

/**
 * Op parquetadoCloseResultSet (sys_resultset_close): ends the queries of a closed result set that
 * wait for their next page. Each iterator the run's state store keeps under a name iteratorid#
 * gives ("iterator", the name PagedQueryBehavior keeps its query under, when none is given) is
 * taken out and its job cancelled. The page tokens (pagetoken#) are page numbers that nothing
 * keeps, so they need no closing.
 */
class CloseResultSetCommand implements Command {

    @Override
    public void execute(ActionContext context) throws ActionException {
        StateStore store = (StateStore) context.getAttribute("statestore");
        ColumnRecord inputs = context.getInputs();
        int count = inputs.countValues("iteratorid");
        for (int i = 0; i < Math.max(count, 1); i++) {
            Object iterator = store.remove(count == 0 ? "iterator" : inputs.get("iteratorid", i));
            if (iterator instanceof JobIterator && ((JobIterator) iterator).job != null)
                ((JobIterator) iterator).job.cancel();
        }
        store.remove("metadata");
    }

    @Override
    public String getName() {
        return "parquetadoCloseResultSet";
    }
}
