/*
 * Sends a DROP TABLE request over the server connection. When the session enables
 * ResetSchemaCacheOnDDL, it also resets the schema cache. A failed reset is only logged, and the
 * drop result is still returned.
 */
package TelnoLin;

class DropTableStatement extends BaseStatement
{
  @Override
  public ExecuteResult execute() throws Exception
  {
    ExecuteRequest req = new ExecuteRequest( objectName, schemaName, null, null );
    ServerConnection connection = getConnection();
    statementId = prepare( connection, req );
    ExecuteResult res = connection.execute( statementId, parameters, options );
    if( session.getBoolean( SettingKey.ResetSchemaCacheOnDDL, false ) )
    {
      try
      {
        resetSchemaCache();
      }
      catch( Exception e )
      {
        session.log( 3, ErrorCodes.SCHEMA_CACHE, "Resetting cache in DROP TABLE statement is failed. Error: " + StringUtils.describe( e ) );
      }
    }
    return res;
  }

  @Override
  public void validate() throws Exception
  {
    super.validate();
    // The DROP permission check runs only when checkAccess is set, and only after base validation
    // passes.
    if( checkAccess )
      checkPermission( 1, "DROP" );
  }
}
