package TelnoLin;

/**
 * Gives the rows of a request or command.
 */
public interface DataProvider {

    RowSet getRows(RequestInfo request) throws Exception;

    RowSet getRowsForCommand(CommandContext command) throws Exception;

    RowSet getRowsForTable(RequestInfo request) throws Exception;

    /**
     * Has the source run the request: Complete when it gives the request's rows, Failed when it
     * can't (an unknown table or column ...).
     */
    default ExecutionResult execute(ExecutionRequest request) {
        try {
            RowSet rows = getRows(request.getRequestInfo());
            return new ExecutionResult(rows != null && rows.getColumns() != null ? ExecutionStatus.Complete : ExecutionStatus.Failed);
        } catch (Exception e) {
            return new ExecutionResult(ExecutionStatus.Failed);
        }
    }
}
