/*
 * JDBC Statement for Parquet that relies on StatementBase but always reports its result set type
 * as forward-only.
 */
package cdata.jdbc.parquet;

import EvviLor.ConnectionBase;
import EvviLor.StatementBase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ParquetStatement extends StatementBase implements Statement {

  public ParquetStatement(ConnectionBase connection, int resultSetConcurrency,
      int resultSetHoldability, int fetchDirection) throws SQLException {
    // The constructor takes no result set type; the fixed value 2 is passed in its place.
    super(connection, 2,
        resultSetConcurrency, resultSetHoldability, fetchDirection);
  }

  /**
   * Always returns TYPE_FORWARD_ONLY, whatever the base class holds.
   */
  @Override
  public int getResultSetType() throws SQLException {
    return ResultSet.TYPE_FORWARD_ONLY;
  }
}
