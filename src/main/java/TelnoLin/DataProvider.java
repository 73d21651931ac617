package TelnoLin;

/**
 * Gives the rows of a request or command.
 */
public interface DataProvider {

    RowSet getRows(RequestInfo request) throws Exception;

    RowSet getRowsForCommand(CommandContext command) throws Exception;

    RowSet getRowsForTable(RequestInfo request) throws Exception;
}
