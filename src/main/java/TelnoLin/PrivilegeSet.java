/*
 * Base for a named set of privileges, each holding a PrivilegeState. Subclasses decide how states
 * are stored and read, and how the set is cloned. The class also owns one static map from
 * Privilege constants to their SQL keyword text. The map is filled once when the class is
 * initialised and shared by every instance.
 */
package TelnoLin;

import java.util.HashMap;

abstract class PrivilegeSet
{
  private final String name;
  // SQL keyword for each privilege
  private static final HashMap<Privilege, String> PRIVILEGE_NAMES = new HashMap<Privilege, String>();

  /**
   * The name is fixed at construction and returned unchanged by getName.
   */
  protected PrivilegeSet(String name) {
    this.name = name;
  }
  
  public String getName() {
    return this.name;
  }

  public abstract void setPrivilege(Privilege privilege, PrivilegeState state);
  
  public abstract PrivilegeState getPrivilege(Privilege privilege);
  
  /**
   * clone is redeclared abstract, so every concrete subclass must implement it.
   */
  @Override
  public abstract Object clone();
  
  static {
    // Several keywords differ from the constant names: Grant_priv maps to GRANT OPTION,
    // Proxies_priv to PROXY, and Create_tmp_table_priv to CREATE TEMPORARY TABLES. A second put
    // for the same key would replace the first.
    PRIVILEGE_NAMES.put(Privilege.All_priv, "ALL");
    PRIVILEGE_NAMES.put(Privilege.Alter_priv, "ALTER");
    PRIVILEGE_NAMES.put(Privilege.Alter_routine_priv, "ALTER ROUTINE");
    PRIVILEGE_NAMES.put(Privilege.Create_priv, "CREATE");
    PRIVILEGE_NAMES.put(Privilege.Create_routine_priv, "CREATE ROUTINE");
    PRIVILEGE_NAMES.put(Privilege.Create_tablespace_priv, "CREATE TABLESPACE");
    PRIVILEGE_NAMES.put(Privilege.Create_tmp_table_priv, "CREATE TEMPORARY TABLES");
    PRIVILEGE_NAMES.put(Privilege.Create_user_priv, "CREATE USER");
    PRIVILEGE_NAMES.put(Privilege.Create_view_priv, "CREATE VIEW");
    PRIVILEGE_NAMES.put(Privilege.Delete_priv, "DELETE");
    PRIVILEGE_NAMES.put(Privilege.Drop_priv, "DROP");
    PRIVILEGE_NAMES.put(Privilege.Event_priv, "EVENT");
    PRIVILEGE_NAMES.put(Privilege.Execute_priv, "EXECUTE");
    PRIVILEGE_NAMES.put(Privilege.File_priv, "FILE");
    PRIVILEGE_NAMES.put(Privilege.Grant_priv, "GRANT OPTION");
    PRIVILEGE_NAMES.put(Privilege.Index_priv, "INDEX");
    PRIVILEGE_NAMES.put(Privilege.Insert_priv, "INSERT");
    PRIVILEGE_NAMES.put(Privilege.Lock_tables_priv, "LOCK TABLES");
    PRIVILEGE_NAMES.put(Privilege.Proxies_priv, "PROXY");
    PRIVILEGE_NAMES.put(Privilege.References_priv, "REFERENCES");
    PRIVILEGE_NAMES.put(Privilege.Reload_priv, "RELOAD");
    PRIVILEGE_NAMES.put(Privilege.Repl_client_priv, "REPLICATION CLIENT");
    PRIVILEGE_NAMES.put(Privilege.Repl_slave_priv, "REPLICATION SLAVE");
    PRIVILEGE_NAMES.put(Privilege.Select_priv, "SELECT");
    PRIVILEGE_NAMES.put(Privilege.Show_db_priv, "SHOW DATABASES");
    PRIVILEGE_NAMES.put(Privilege.Show_view_priv, "SHOW VIEW");
    PRIVILEGE_NAMES.put(Privilege.Shutdown_priv, "SHUTDOWN");
    PRIVILEGE_NAMES.put(Privilege.Super_priv, "SUPER");
    PRIVILEGE_NAMES.put(Privilege.Trigger_priv, "TRIGGER");
    PRIVILEGE_NAMES.put(Privilege.Update_priv, "UPDATE");
  }
}
