package TelnoLin;

/**
 * A provider that can be told of tables and their columns defined outside its scripts.
 */
public interface ScriptProvider {

    void registerTable(TableInfo table) throws Exception;

    void setColumns(SqlBuilder table, ColumnInfo[] columns) throws Exception;

    void register(SqlBuilder table) throws Exception;
}
