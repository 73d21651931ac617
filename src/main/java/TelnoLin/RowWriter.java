package TelnoLin;

import java.util.ArrayList;

/**
 * A data model (the DataModel connection property): it lists the columns of a table read from a
 * file's footer, and writes each record of the file into the query's pages. The models name the
 * two methods differently (TableQuery: queryRecords and applyChanges; QueryExecutor:
 * buildResultSet and execute), so each pair is one method under two names and a model implements
 * one name of each.
 */
public interface RowWriter
{
	default ArrayList<ResultRow> queryRecords(String file, String tableName, FileMetaData footer) throws ActionException
	{
		return(buildResultSet(file, tableName, footer));
	}

	default ArrayList<ResultRow> buildResultSet(String file, String tableName, FileMetaData footer) throws ActionException
	{
		return(queryRecords(file, tableName, footer));
	}

	default void applyChanges(Arguments.Argument[] record) throws ActionException
	{
		execute(record);
	}

	default void execute(Arguments.Argument[] record) throws ActionException
	{
		applyChanges(record);
	}

	/**
	 * Writes the next record of the row group whose arguments are given.
	 */
	default void write(Arguments.Argument[] record) throws ActionException
	{
		applyChanges(record);
	}
}
