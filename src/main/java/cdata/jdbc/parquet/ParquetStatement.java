package cdata.jdbc.parquet;

import EvviLor.mic;
import EvviLor.wic;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ParquetStatement extends wic implements Statement {

  public ParquetStatement(mic connection, int resultSetConcurrency,
      int resultSetHoldability, int fetchDirection) throws SQLException {
    super(connection, 2,
        resultSetConcurrency, resultSetHoldability, fetchDirection);
  }

  /**
   * Always reports forward-only: the constructor takes no result set type, so callers cannot
   * request another one.
   */
  @Override
  public int getResultSetType() throws SQLException {
    return ResultSet.TYPE_FORWARD_ONLY;
  }
}
