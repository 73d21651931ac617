/*
 * Runs one upsert statement against a database session. The statement is prepared and executed
 * while the session lock is held, with monitoring and begin/end statement calls around execution.
 * Rows reach the statement through bind, which queues each set of values as a batch entry.
 */
package TelnoLin;

import java.sql.PreparedStatement;

class UpsertOperation extends BaseOperation {
   public UpsertOperation(final Database database, final Table table, final int timeoutSeconds) {
      super(database, table, timeoutSeconds);
   }
   
   @Override
   public Result execute(final Transaction transaction, final SqlBuilder sql, final ColumnInfo[] columns, final Integer[] parameterTypes, final ExecutionContext context) throws Exception {
      PreparedStatement statement = null;
      Result result;
      
      try {
         synchronized (this.session.lock()) {    
            statement = prepare(sql, columns, parameterTypes, context);
            
            // The copy leaves the caller's context unchanged; a negative timeout such as -1
            // becomes 0 only in the copy passed to executeStatement.
            final ExecutionContext timeoutContext = context.copy();
            
            if (timeoutContext.timeout < 0) {
               timeoutContext.timeout = 0;
            }
            
            final boolean wasTracing = this.session.isTracing();
            
            try {
               Monitor.begin(this.session, false, context.owner, this.tracer);
               
               try {
                  this.session.beginStatement(sql, context);
                  result = executeStatement(statement, transaction, columns, parameterTypes, timeoutContext);
               } finally {
                  // endStatement runs even when execution throws, so every beginStatement is
                  // closed.
                  this.session.endStatement(sql, context);
               }

               // end is reported only on success. Failures go to Monitor.fail and are rethrown,
               // and release always runs with the tracing flag captured before begin.
               Monitor.end(this.session, false, context.owner, this.tracer);
            } catch (final Exception e) {
               Monitor.fail(this.session, false, context.owner, this.tracer, e);
               throw e;
            } finally {
               Monitor.release(this.session, wasTracing);
            }
         }         
      } finally {
         // Closed after the lock is released; statement is still null if prepare threw.
         if (statement != null) {
            statement.close();
         }
      }

      // Callers always get a Result, an empty one when executeStatement returned null.
      if (result == null) {
         result = new Result();
      }

      return result;
   }
   
   @Override
   protected String buildSql(final SqlBuilder sql, final ColumnInfo[] mapped, final Integer[] types, final ExecutionContext context) throws Exception {
      return null;
   }

   @Override
   protected PreparedStatement prepare(final SqlBuilder sql, final ColumnInfo[] columns, final Integer[] types, final ExecutionContext context) throws Exception {
      if(this.tracer != null) {
         this.tracer.log(4, ErrorCodes.PREPARE.forDriver(this.session.getDriverName()), "Preparing upsert statement.");
      }

      return this.session.createStatement(sql, columns, types);
   }

   @Override
   protected void bind(final PreparedStatement statement, final Object[] values, final int[] indices) throws Exception {
      this.session.bindValues(statement, values);
      // Each bind call adds one row of values to the statement's batch.
      statement.addBatch();
   }
}
