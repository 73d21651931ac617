/*
 * Mutable holder of public option fields, with defaults set at declaration or in the constructor,
 * plus integer mode constants for the mode field.
 */
package TelnoLin;

public final class WriterOptions
{
  /**
   * The mode constants are static but not final, so assigning one changes it for all code.
   */
  public static int MODE_NONE = 0;
  public static int MODE_BASIC = 1;
  public static int MODE_STRICT = 2;
  public static int MODE_FULL = 3;
  public static int MODE_MAX = 4;
  
  public boolean enabled = true;
  public String[] tags = null;
  public boolean strictMode;
  public boolean verbose;
  public boolean compressed;
  public String[] excludes;
  public boolean skipChecks;
  public boolean failFast;
  public boolean cacheEnabled;
  public String[] includes;
  public String hostName;
  public String userName;
  public String password;
  public String databaseName;
  public String charset;
  public String[] aliases;
  public boolean logEnabled;
  public String[] filters;
  public boolean sorted;
  public boolean trimmed;
  public int mode;
  public boolean flagA;
  public boolean flagB;
  public boolean flagC;
  public boolean customized;
  
  /**
   * excludes starts as an empty array, while includes, filters, aliases and tags start null. mode
   * starts at MODE_NONE, and flagC and strictMode start true.
   */
  public WriterOptions()
  {
    this.verbose = false;
    this.compressed = false;
    this.excludes = new String[0];
    this.skipChecks = false;
    this.failFast = false;
    this.cacheEnabled = false;
    this.includes = null;
    this.hostName = null;
    this.userName = null;
    this.password = null;
    this.databaseName = null;
    this.charset = null;
    this.aliases = null;
    this.logEnabled = false;
    this.filters = null;
    this.sorted = false;
    this.trimmed = false;
    this.mode = MODE_NONE;
    this.flagA = false;
    this.flagB = false;
    this.flagC = true;
    this.strictMode = true;
  }
}
