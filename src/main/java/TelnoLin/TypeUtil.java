/*
 * Turns type names from column and parameter definitions into numeric type codes, sizes and Java
 * class names, and builds ColumnInfo and ParameterInfo objects from them. createColumn,
 * createParameter and buildColumns each resolve a code with sqlTypeCode, then size it with
 * TypeSizes.sizesFor or computeSizes, then call the constructor. The rest classifies table names,
 * picks the metadata source by looking for .rsd scripts, and builds bounded primary and foreign
 * key names. Shared state is static: a set of lower-cased system table names filled at class load,
 * a type-name array filled on first use, and DriverSettings.current, which is read on each call.
 */
package TelnoLin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

public class TypeUtil {
  // .NET ticks (100 ns units since 0001-01-01) at the Unix epoch
  public static long epochTicks = 621355968000000000L;
  /**
   * Shared zero-length SchemaColumn array, so callers that need an empty result can reuse one
   * instance instead of allocating.
   */
  public static final SchemaColumn[] EMPTY_ARRAY = new SchemaColumn[0];
  /**
   * Stays null until initTypeNames runs, so the array is only built when isKnownTypeName is first
   * called.
   */
  private static String[] typeNames = null;
  private static final String[] oauthMethodNames = new String[]{"GetOAuthAccessToken", "GetOAuthAuthorizationUrl", "RefreshOAuthAccessToken"};
  /**
   * Exact-name lookup set used by isCachedSystemTable; every entry is lower case because the
   * static block lower-cases each literal.
   */
  static final HashSet<String> systemTableNames = new HashSet<>();
  public static char[] separators = {';'};

  static {
    // Each literal is lower-cased before insertion, so mixed-case entries such as "sys_tableTypes"
    // are stored as "sys_tabletypes" and match the lower-cased input of isCachedSystemTable.
    systemTableNames.add("sys_catalogs".toLowerCase());
    systemTableNames.add("sys_schemas".toLowerCase());
    systemTableNames.add("sys_tables".toLowerCase());
    systemTableNames.add("sys_tablecolumns".toLowerCase());
    systemTableNames.add("sys_procedures".toLowerCase());
    systemTableNames.add("sys_procedureparameters".toLowerCase());
    systemTableNames.add("sys_functions".toLowerCase());
    systemTableNames.add("sys_functionparameters".toLowerCase());
    systemTableNames.add("sys_keycolumns".toLowerCase());
    systemTableNames.add("sys_primarykeys".toLowerCase());
    systemTableNames.add("sys_foreignkeys".toLowerCase());
    systemTableNames.add("sys_connection_props".toLowerCase());
    systemTableNames.add("sys_connection_properties".toLowerCase());
    systemTableNames.add("sys_sqlinfo".toLowerCase());
    systemTableNames.add("sys_querystats".toLowerCase());
    systemTableNames.add("sys_syncstatus".toLowerCase());
    systemTableNames.add("sys_options".toLowerCase());
    systemTableNames.add("sys_identity".toLowerCase());
    systemTableNames.add("sys_indexes".toLowerCase());
    systemTableNames.add("sys_schema_files".toLowerCase());
    systemTableNames.add("sys_connection_hierarchy".toLowerCase());
    systemTableNames.add("sys_lastresultinfo".toLowerCase());
    systemTableNames.add("sys_querymetrics".toLowerCase());
    systemTableNames.add("sys_call".toLowerCase());
    systemTableNames.add("sys_sps".toLowerCase());
    systemTableNames.add("sys_spparams".toLowerCase());
    systemTableNames.add("sys_data".toLowerCase());
    systemTableNames.add("sys_transaction".toLowerCase());
    systemTableNames.add("sys_connect".toLowerCase());
    systemTableNames.add("sys_disconnect".toLowerCase());
    systemTableNames.add("sys_information".toLowerCase());
    systemTableNames.add("sys_tableTypes".toLowerCase());
    systemTableNames.add("sys_resultset_close".toLowerCase());
    systemTableNames.add("sys_extensionColumns".toLowerCase());
    systemTableNames.add("sys_auth_schemes".toLowerCase());
    systemTableNames.add("sys_instructions".toLowerCase());
  }

  /**
   * Short form of createColumn for ordinary columns: not deleted, no references and no attribute
   * table.
   */
  public static ColumnInfo createColumn(String catalog, String schema, String tableName, String columnName, String columnSize, int ordinal, String typeName, boolean isKey, boolean isUnique, String nullableText, String description, String remarks, String scaleText, boolean isHiddenOrAutoKey, String autoIncrementText, boolean isPseudoColumn) throws ActionException {
    return createColumn(catalog, schema, tableName, columnName, columnSize, ordinal, typeName, isKey, isUnique, nullableText, description, remarks, scaleText, isHiddenOrAutoKey, autoIncrementText, isPseudoColumn, false, null, null);
  }

  /**
   * Resolves the type code and binary format from typeName and takes length, display size and
   * scale from TypeSizes.sizesFor. Key and referencing string columns get their length capped, and
   * nullability and auto-increment fall back to defaults when their text is null. Table and column
   * names are each passed twice to the ColumnInfo constructor.
   */
  public static ColumnInfo createColumn(String catalog, String schema, String tableName, String columnName, String columnSize, int ordinal, String typeName, boolean isKey, boolean isUnique, String nullableText, String description, String remarks, String scaleText, boolean isHiddenOrAutoKey, String autoIncrementText, boolean isPseudoColumn, boolean isDeletedColumn, String references, Hashtable attributeHash) throws ActionException {
    int typeCode = sqlTypeCode(typeName);
    int formatCode = binaryFormat(typeName);
    int[] sizes = TypeSizes.sizesFor(typeCode, columnSize, scaleText);
    int maxLength = sizes[0];
    int displaySize = sizes[1];
    int scale = sizes[2];
    boolean referenceCheck = !StringUtils.isEmpty(references);
    // Only string-coded columns (code 12, which sqlTypeCode gives for "string") that are keys or
    // carry references are capped. A positive MaxKeyColumnSize setting caps the length alone.
    // Otherwise the cap is 255 and display size is lowered too. For example, size 2000 with the
    // setting at 0 gives length 255 and display size at most 255.
    if ((isKey || referenceCheck) && 12 == typeCode) {
      int maxKeySize = DriverSettings.current.getIntSetting(SettingKey.MaxKeyColumnSize);
      if (maxKeySize > 0) {
        maxLength = Math.min(maxKeySize, maxLength);
      } else {
        maxLength = Math.min(255, maxLength);
        if (displaySize > maxLength) {
          displaySize = maxLength;
        }
      }
    }
    // With no nullable text, key columns default to not nullable and all other columns to
    // nullable.
    boolean nullable = nullableText != null ? StringUtils.parseBoolean(nullableText, false) : !isKey;
    boolean autoIncrement = false;
    // With no auto-increment text, a column counts as auto-increment only when it is both a key
    // and unique.
    if (autoIncrementText != null) {
      autoIncrement = StringUtils.parseBoolean(autoIncrementText, false);
    } else {
      autoIncrement = isKey && isUnique;
    }
    return new ColumnInfo(ordinal, catalog, schema, tableName, tableName, columnName, columnName, typeCode, formatCode, maxLength, displaySize, scale, isHiddenOrAutoKey, autoIncrement, isPseudoColumn, nullable, isUnique, isKey, isDeletedColumn, description, references, attributeHash);
  }

  /**
   * Reverse of the direction numbers createParameter assigns. 0 and any number outside 1 to 5 both
   * give "UNKNOWN".
   */
  public static String parameterDirectionName(int direction) {
    switch (direction) {
      case 1:
        return "IN";
      case 2:
        return "INOUT";
      case 3:
        return "RESULT_COLUMN";
      case 4:
        return "OUT";
      case 5:
        return "RETURN";
      case 0:
        break;
    }
    return "UNKNOWN";
  }

  /**
   * Builds a ParameterInfo whose direction, type code, sizes and Java class name are all derived
   * here from the text arguments.
   */
  public static ParameterInfo createParameter(String catalog, String schema, String tableName, String paramName, String direction, boolean isReturnValue, boolean isAggregateResult, boolean isDeletedColumn, String typeName, String columnSize, String scaleText, String description, int position, List<String> attributeList) throws ActionException {
    // Direction text is matched without case: IN/INPUT give 1, OUT/OUTPUT give 4, INOUT gives 2,
    // RESULT_COLUMN gives 3. Null or any other text keeps 0, and 5 is never assigned here.
    int paramDirection = 0;
    if (direction != null) {
      if (direction.equalsIgnoreCase("IN") || direction.equalsIgnoreCase("INPUT")) {
        paramDirection = 1;
      } else if (direction.equalsIgnoreCase("OUT") || direction.equalsIgnoreCase("OUTPUT")) {
        paramDirection = 4;
      } else if (direction.equalsIgnoreCase("INOUT")) {
        paramDirection = 2;
      } else if (direction.equalsIgnoreCase("RESULT_COLUMN")) {
        paramDirection = 3;
      }
    }
    // A null or empty type name is treated as "string", so such parameters get the string type
    // code and java.lang.String.
    if (StringUtils.isEmpty(typeName)) {
      typeName = "string";
    }
    int typeCode = sqlTypeCode(typeName);
    int[] sizes = TypeSizes.sizesFor(typeCode, columnSize, scaleText);
    int maxLength = sizes[0];
    int displaySize = sizes[1];
    int decimalDigits = sizes[2];
    // The qualified name wraps each part in brackets and marks the parameter with @. Catalog "c",
    // schema "s", table "t" and parameter "x" give "[c][s][t][@x]". A null part appears as the
    // text null because of Java string concatenation.
    return new ParameterInfo(position, "[" + catalog + "][" + schema + "][" + tableName + "][@" + paramName + "]", catalog, schema, tableName, tableName, paramName, paramDirection, typeCode, maxLength, displaySize, decimalDigits, isReturnValue, isAggregateResult, javaClassNameFor(typeCode), description, isDeletedColumn, attributeList);
  }

  /**
   * Returns 0 for non-binary names, 1 for plain or base64 binary, 2 for raw and 3 for stream. A
   * name must be longer than six characters and begin with "binary", so exactly "binary" returns 0
   * here.
   */
  public static int binaryFormat(String typeName) {
    int len = typeName.length();
    if (len > 6 && StringUtils.regionMatches("binary", 0, typeName, 0, 6)) {
      if (len > 7) {
        // The suffix starts at index 7, skipping the one character after "binary". "binary_raw"
        // gives "RAW" and 2, and "binary:stream" gives 3.
        String suffix = typeName.substring(7).toUpperCase();
        if (suffix.equals("RAW")) {
          return 2;
        } else if (suffix.equals("STREAM")) {
          return 3;
        } else if (suffix.equals("BASE64")) {
          return 1;
        }
      }
      // A binary-prefixed name whose suffix is unrecognised, or which is exactly seven characters
      // long, falls back to format 1.
      return 1;
    }
    return 0;
  }

  /**
   * Maps a type name, ignoring case, to a numeric code. Null gives 2000, names not listed default
   * to the string code 12, and binary-prefixed names recognised by binaryFormat get the "binary"
   * code -2. Example: "xs:int" loses its prefix and becomes "int", giving 4.
   */
  public static int sqlTypeCode(String typeName) {
    if (typeName == null) {
      return 2000;
    } else {
      int code;
      // Only a lower-case "xs:" prefix is stripped, because startsWith is case sensitive. "XS:int"
      // stays whole and falls through to the string code 12.
      if (typeName.startsWith("xs:")) {
        typeName = typeName.substring(3);
      }
      if (!typeName.equalsIgnoreCase("string") && !typeName.equalsIgnoreCase("longvarchar")) {
        if (typeName.equalsIgnoreCase("char")) {
          code = 1;
        } else if (!typeName.equalsIgnoreCase("int") && !typeName.equalsIgnoreCase("integer") && !typeName.equalsIgnoreCase("int32")) {
          if (!typeName.equalsIgnoreCase("long") && !typeName.equalsIgnoreCase("int64") && !typeName.equalsIgnoreCase("bigint")) {
            if (!typeName.equalsIgnoreCase("short") && !typeName.equalsIgnoreCase("int16") && !typeName.equalsIgnoreCase("smallint")) {
              if (typeName.equalsIgnoreCase("tinyint")) {
                code = -6;
              } else if (!typeName.equalsIgnoreCase("bool") && !typeName.equalsIgnoreCase("boolean")) {
                if (!typeName.equalsIgnoreCase("float") && !typeName.equalsIgnoreCase("real")) {
                  if (typeName.equalsIgnoreCase("double")) {
                    code = 8;
                  } else if (!typeName.equalsIgnoreCase("decimal") && !typeName.equalsIgnoreCase("numeric")) {
                    if (!typeName.equalsIgnoreCase("datetime") && !typeName.equalsIgnoreCase("timestamp")) {
                      if (typeName.equalsIgnoreCase("date")) {
                        code = 91;
                      } else if (!typeName.equalsIgnoreCase("time") && !typeName.equalsIgnoreCase("timespan")) {
                        if (typeName.equalsIgnoreCase("binary")) {
                          code = -2;
                        } else if (typeName.equalsIgnoreCase("varbinary")) {
                          code = -3;
                        } else if (typeName.equalsIgnoreCase("longvarbinary")) {
                          code = -4;
                        } else if (typeName.equalsIgnoreCase("uuid")) {
                          code = 66647;
                        } else if (typeName.equalsIgnoreCase("DATA_TYPE_NOT_SPECIFIED")) {
                          code = -99;
                        } else if (binaryFormat(typeName) > 0) {
                          code = -2;
                        } else {
                          code = 12;
                        }
                      } else {
                        code = 92;
                      }
                    } else {
                      code = 93;
                    }
                  } else {
                    code = 3;
                  }
                } else {
                  code = 6;
                }
              } else {
                code = 16;
              }
            } else {
              code = 5;
            }
          } else {
            code = -5;
          }
        } else {
          code = 4;
        }
      } else {
        code = 12;
      }
      return code;
    }
  }

  /**
   * True for the tinyint, long, int and short codes produced by sqlTypeCode, and for codes 5000 to
   * 5003, which nothing in this class produces.
   */
  public static boolean isIntegralType(int typeCode) {
    switch (typeCode) {
      case -6:
      case -5:
      case 4:
      case 5:
      case 5000:
      case 5001:
      case 5002:
      case 5003:
        return true;
      default:
        return false;
    }
  }

  /**
   * Decimal here means any non-integral number. Codes 2 and 3 (both named "decimal" by typeNameOf)
   * and the float and double codes 6 and 8 all qualify.
   */
  public static boolean isDecimalType(int typeCode) {
    switch (typeCode) {
      case 2:
      case 3:
      case 6:
      case 8:
        return true;
      default:
        return false;
    }
  }

  /**
   * Canonical name for a code, matching the first name sqlTypeCode accepts, so
   * sqlTypeCode(typeNameOf(c)) returns c for every code listed except 2, which comes back as 3.
   * Codes not listed, including 2000 and -99, come back as "string".
   */
  public static String typeNameOf(int typeCode) {
    String typeName;
    switch (typeCode) {
      case -6:
        typeName = "tinyint";
        break;
      case -5:
        typeName = "long";
        break;
      case -4:
        typeName = "longvarbinary";
        break;
      case -3:
        typeName = "varbinary";
        break;
      case -2:
        typeName = "binary";
        break;
      case 1:
        typeName = "char";
        break;
      case 2:
      case 3:
        typeName = "decimal";
        break;
      case 4:
        typeName = "int";
        break;
      case 5:
        typeName = "short";
        break;
      case 6:
        typeName = "float";
        break;
      case 8:
        typeName = "double";
        break;
      case 12:
        typeName = "string";
        break;
      case 16:
        typeName = "bool";
        break;
      case 91:
        typeName = "date";
        break;
      case 92:
        typeName = "time";
        break;
      case 93:
        typeName = "datetime";
        break;
      case 66647:
        typeName = "uuid";
        break;
      default:
        typeName = "string";
    }
    return typeName;
  }

  /**
   * Case-insensitive check against the fixed name list. Some names sqlTypeCode accepts, such as
   * "char", "longvarchar", "xs:" forms and binary variants, are not in the list and return false
   * here; null or empty also returns false.
   */
  public static boolean isKnownTypeName(String datatype) {
    if (StringUtils.isEmpty(datatype)) {
      return false;
    } else {
      initTypeNames();
      String[] names = typeNames;
      int count = names.length;

      for (int index = 0; index < count; ++index) {
        String name = names[index];
        if (StringUtils.equalsIgnoreCase(name, datatype)) {
          return true;
        }
      }

      return false;
    }
  }

  /**
   * Fills typeNames on first use; later calls see a non-null array and do nothing.
   */
  private static void initTypeNames() {
    if (typeNames == null) {
      typeNames = new String[]{"string", "tinyint", "int", "integer", "int32", "long", "int64", "bigint", "short", "int16", "bool", "boolean", "float", "real", "double", "decimal", "numeric", "datetime", "timestamp", "date", "time", "timespan", "binary", "varbinary", "longvarbinary", "uuid"};
    }
  }

  /**
   * Only the decimal code 3 and the double code 8 map to the float code 6; every other code,
   * including 6 itself, returns 0.
   */
  public static int floatTypeFor(int sqlType) {
    switch (sqlType) {
      case 3:
      case 8:
        return 6;
      case 4:
      case 5:
      case 6:
      case 7:
      default:
        return 0;
    }
  }

  /**
   * Removes a trailing "#Cache", "#Deleted" or "#Temp" marker, checked in that order and only as
   * TableNames recognises it. Example: "Orders#Cache" becomes "Orders", and a name with no marker
   * is returned unchanged.
   */
  public static String stripTableSuffix(String table) {
    if (TableNames.isCacheTable(table)) {
      return table.substring(0, table.length() - "#Cache".length());
    } else {
      return TableNames.isDeletedTable(table) ? table.substring(0, table.length() - "#Deleted".length()) : (TableNames.isTempTable(table) ? table.substring(0, table.length() - "#Temp".length()) : table);
    }
  }

  /**
   * Decides where column metadata for a table comes from. Deleted tables always read from data. A
   * table with its own non-empty script uses script info. Otherwise a sys_tablecolumns script
   * means FROM_COLUMNS, then a sys_data script means FROM_DATA, and failing both the answer is
   * FROM_SCRIPTINFO.
   */
  public static MetadataSource resolveSource(String restPath, SystemTableCatalog systemTableCatalog, String table) throws Exception {
    // Deleted tables skip every file lookup, so no .rsd file is read for them.
    if (table != null && table.length() > 0 && TableNames.isDeletedTable(table)) {
      return MetadataSource.FROM_DATA;
    } else {
      String columns = "sys_tablecolumns";
      String columnFileName = columns + "." + "rsd";
      // Unlike the table file below, this read is not guarded, so a failure here propagates out of
      // the method.
      String columnContents = StringUtils.readFile(restPath, columnFileName);
      if (table != null && table.length() > 0) {
        String tableFileName = table + "." + "rsd";
        String tableContents = "";

        // A missing or unreadable table script is not an error; tableContents stays empty and only
        // the catalog's own scripts are checked.
        try {
          tableContents = StringUtils.readFile(restPath, tableFileName);
        } catch (Exception ignored) {
        }

        // The table counts as defined if its file has content or the catalog holds a script of the
        // same file name.
        boolean tableDefined = tableContents.length() > 0 && StringUtils.hasContent(tableContents) || systemTableCatalog.hasScript(tableFileName);
        if (tableDefined) {
          return MetadataSource.FROM_SCRIPTINFO;
        }
      }

      // With a rest path, the columns file on disk or a catalog script both select FROM_COLUMNS.
      // Only when neither exists is the sys_data script consulted.
      if (!StringUtils.isEmpty(restPath)) {
        if (!StringUtils.hasContent(columnContents) && !systemTableCatalog.hasScript(columnFileName)) {
          return hasDataScript(restPath, systemTableCatalog) ? MetadataSource.FROM_DATA : MetadataSource.FROM_SCRIPTINFO;
        } else {
          return MetadataSource.FROM_COLUMNS;
        }
      } else {
        // With no rest path, the file contents read above are ignored here and only catalog
        // scripts decide.
        return systemTableCatalog.hasScript(columnFileName) ? MetadataSource.FROM_COLUMNS : (hasDataScript(restPath, systemTableCatalog) ? MetadataSource.FROM_DATA : MetadataSource.FROM_SCRIPTINFO);
      }
    }
  }

  /**
   * True when the rest path is non-empty and sys_data.rsd read from it has content; otherwise the
   * answer comes from the catalog holding that script. The file is read even when restPath is
   * empty.
   */
  public static boolean hasDataScript(String restPath, SystemTableCatalog systemTableCatalog) throws Exception {
    String dataFileName = "sys_data" + "." + "rsd";
    String dataContents = StringUtils.readFile(restPath, dataFileName);
    return !StringUtils.isEmpty(restPath) && StringUtils.hasContent(dataContents) ? true : systemTableCatalog.hasScript(dataFileName);
  }

  /**
   * Prefix matching: any name starting with one of the listed names matches, so "sys_tables_extra"
   * counts. Names starting with "sys_connect" also cover the longer sys_connection_* names.
   * Anything without the "sys_" prefix is rejected first.
   */
  public static boolean isSystemTableName(String table) {
    return !StringUtils.startsWith(table, "sys_", true) ? false : StringUtils.startsWith(table, "sys_catalogs", true) || StringUtils.startsWith(table, "sys_schemas", true) || StringUtils.startsWith(table, "sys_tables", true) || StringUtils.startsWith(table, "sys_tablecolumns", true) || StringUtils.startsWith(table, "sys_procedures", true) || StringUtils.startsWith(table, "sys_procedureparameters", true) || StringUtils.startsWith(table, "sys_functions", true) || StringUtils.startsWith(table, "sys_functionparameters", true) || StringUtils.startsWith(table, "sys_keycolumns", true) || StringUtils.startsWith(table, "sys_primarykeys") || StringUtils.startsWith(table, "sys_foreignkeys") || StringUtils.startsWith(table, "sys_connection_props") || StringUtils.startsWith(table, "sys_connection_properties") || StringUtils.startsWith(table, "sys_sqlinfo") || StringUtils.startsWith(table, "sys_querystats", true) || StringUtils.startsWith(table, "sys_syncstatus", true) || StringUtils.startsWith(table, "sys_options") || StringUtils.startsWith(table, "sys_identity") || StringUtils.startsWith(table, "sys_indexes") || StringUtils.startsWith(table, "sys_schema_files") || StringUtils.startsWith(table, "sys_connection_hierarchy") || StringUtils.startsWith(table, "sys_lastresultinfo") || StringUtils.startsWith(table, "sys_querymetrics") || StringUtils.startsWith(table, "sys_call", true) || StringUtils.startsWith(table, "sys_sps", true) || StringUtils.startsWith(table, "sys_spparams", true) || StringUtils.startsWith(table, "sys_data", true) || StringUtils.startsWith(table, "sys_transaction", true) || StringUtils.startsWith(table, "sys_connect", true) || StringUtils.startsWith(table, "sys_disconnect") || StringUtils.startsWith(table, "sys_information") || StringUtils.startsWith(table, "sys_tableTypes", true) || StringUtils.startsWith(table, "sys_resultset_close", true) || StringUtils.startsWith(table, "sys_extensionColumns") || StringUtils.startsWith(table, "sys_installtriallicense") || StringUtils.startsWith(table, "sys_activatelicense");
  }

  /**
   * Exact match, unlike isSystemTableName: "sys_tables_extra" is rejected here. The input is
   * lower-cased to match the lower-cased set.
   */
  public static boolean isCachedSystemTable(String table) {
    if (StringUtils.startsWith(table, "sys_", true)) {
      return systemTableNames.contains(table.toLowerCase());
    } else {
      return false;
    }
  }

  /**
   * Short form with no separate precision text; for decimal, float and double the precision then
   * comes only from defaults or TypeSizes.
   */
  public static int[] computeSizes(PropertySource src, int sqlType, String size, String scale, boolean isKey) {
    return computeSizes(src, sqlType, size, null, scale, isKey);
  }

  /**
   * Returns {precision, maxLength, scale} for a type code. Size defaults are taken from the
   * connection, or read as properties from any other source, and are then applied per type.
   * Unparsable or missing size text leaves the column size at -1, so TypeSizes decides.
   * constrained is applied only to the string code.
   */
  public static int[] computeSizes(PropertySource src, int sqlType, String columnSizeText, String precisionText, String scaleText, boolean constrained) {
    Integer defaultColumnSize;
    Integer booleanColumnSize;
    Integer datetimeColumnSize;
    Integer dateColumnSize;
    Integer timeColumnSize;
    Integer defaultDecimalPrecision;
    Integer defaultDecimalScale;
    Integer defaultTimestampScale;
    Integer maxPrecision;
    Integer maxKeyColumnSize;
    // A Connection supplies its defaults as one object. Other sources are read by property name,
    // and a missing or unparsable property becomes null, meaning no override.
    if (src instanceof Connection) {
      defaultColumnSize = ((Connection) src).getSizeDefaults().defaultColumnSize;
      booleanColumnSize = ((Connection) src).getSizeDefaults().booleanColumnSize;
      datetimeColumnSize = ((Connection) src).getSizeDefaults().datetimeColumnSize;
      dateColumnSize = ((Connection) src).getSizeDefaults().dateColumnSize;
      timeColumnSize = ((Connection) src).getSizeDefaults().timeColumnSize;
      defaultDecimalPrecision = ((Connection) src).getSizeDefaults().defaultDecimalPrecision;
      defaultDecimalScale = ((Connection) src).getSizeDefaults().defaultDecimalScale;
      defaultTimestampScale = ((Connection) src).getSizeDefaults().defaultTimestampScale;
      maxPrecision = ((Connection) src).getSizeDefaults().maxPrecision;
      maxKeyColumnSize = ((Connection) src).getSizeDefaults().maxKeyColumnSize;
    } else {
      defaultColumnSize = readIntProperty(src, "defaultcolumnsize");
      booleanColumnSize = readIntProperty(src, "booleancolumnsize");
      datetimeColumnSize = readIntProperty(src, "datetimecolumnsize");
      dateColumnSize = readIntProperty(src, "datecolumnsize");
      timeColumnSize = readIntProperty(src, "timecolumnsize");
      defaultDecimalPrecision = readIntProperty(src, "defaultdecimalprecision");
      defaultDecimalScale = readIntProperty(src, "defaultdecimalscale");
      defaultTimestampScale = readIntProperty(src, "defaulttimestampscale");
      maxPrecision = readIntProperty(src, "maxprecision");
      maxKeyColumnSize = readIntProperty(src, "MaxKeyColumnSize");
    }

    // -1 marks a value not given; later steps test for values below zero or at most zero to decide
    // when to apply defaults.
    int columnSize = -1;
    int maxLength = -1;
    int requestedScale = -1;
    // A bad number such as "abc" is swallowed, leaving columnSize at -1.
    if (!StringUtils.isEmpty(columnSizeText)) {
      try {
        columnSize = Integer.parseInt(columnSizeText);
      } catch (Exception ignored) {
      }
    }

    int precision;

    int scale;
    // Only the decimal, float, double and date/time branches parse scaleText; every other type
    // passes requestedScale -1 to TypeSizes.scaleFor.
    switch (sqlType) {
      case -6:
      case -5:
      case 4:
      case 5:
        scale = TypeSizes.scaleFor(sqlType, requestedScale);
        precision = TypeSizes.maxLength(sqlType, columnSize, scale);
        maxLength = TypeSizes.displaySize(sqlType, precision);
        break;
      case -3:
      case -2:
      case 2004:
        scale = TypeSizes.scaleFor(sqlType, requestedScale);
        precision = TypeSizes.maxLength(sqlType, columnSize, scale);
        maxLength = TypeSizes.displaySize(sqlType, precision);
        break;
      case 3:
      case 6:
      case 8:
        // A default decimal precision applies to code 3 only. It presets maxLength and fills in
        // the column size when none was given.
        if (3 == sqlType && defaultDecimalPrecision != null) {
          maxLength = defaultDecimalPrecision;
          if (columnSize <= 0) {
            columnSize = defaultDecimalPrecision;
          }
        }

        // Explicit precision text overrides maxLength, including a value set from the default
        // above.
        if (!StringUtils.isEmpty(precisionText)) {
          try {
            maxLength = Integer.parseInt(precisionText);
          } catch (Exception ignored) {
          }
        }

        if (!StringUtils.isEmpty(scaleText)) {
          try {
            requestedScale = Integer.parseInt(scaleText);
          } catch (Exception ignored) {
          }
        }

        // The default scale applies only to decimal, and only when no non-negative scale was
        // parsed.
        if (3 == sqlType && requestedScale < 0 && defaultDecimalScale != null) {
          requestedScale = defaultDecimalScale;
        }

        scale = TypeSizes.scaleFor(sqlType, requestedScale);
        precision = TypeSizes.maxLength(sqlType, columnSize, scale);
        // maxLength is derived from TypeSizes only when neither a default nor precision text
        // supplied it.
        if (maxLength < 0) {
          maxLength = TypeSizes.displaySize(sqlType, precision);
        }

        // maxPrecision clamps both values together. Precision text "40" with maxPrecision 38 gives
        // precision and maxLength of 38.
        if (maxPrecision != null && maxLength > maxPrecision) {
          maxLength = precision = maxPrecision;
        }

        // Scale must stay below precision: a scale of 20 with precision 18 becomes 17.
        if (scale > precision) {
          scale = precision - 1;
        }
        break;
      case 12:
        // The default column size applies only when no positive size was given.
        if (columnSize <= 0 && defaultColumnSize != null) {
          columnSize = defaultColumnSize;
        }

        scale = TypeSizes.scaleFor(sqlType, requestedScale);
        precision = TypeSizes.maxLength(sqlType, columnSize, scale);
        maxLength = TypeSizes.displaySize(sqlType, precision);
        // For key or referencing string columns, precision is capped by the source's key size,
        // else by the MaxKeyColumnSize setting with 255 as its default. The final clamp then pulls
        // maxLength down to match.
        if (constrained) {
          int maxKeyColumnSizeValue;
          if (maxKeyColumnSize != null) {
            maxKeyColumnSizeValue = maxKeyColumnSize;
          } else {
            maxKeyColumnSizeValue = DriverSettings.current.getIntSetting(SettingKey.MaxKeyColumnSize, 255);
          }

          precision = Math.min(maxKeyColumnSizeValue, precision);
        }
        break;
      case 16:
        // A configured boolean size replaces any given size outright, not only a missing one.
        if (booleanColumnSize != null) {
          columnSize = booleanColumnSize;
        }

        scale = TypeSizes.scaleFor(sqlType, requestedScale);
        precision = TypeSizes.maxLength(sqlType, columnSize, scale);
        maxLength = TypeSizes.displaySize(sqlType, precision);
        break;
      case 91:
      case 92:
      case 93:
        // Each date/time code takes its own configured size, which overrides any given size.
        if (timeColumnSize != null && 92 == sqlType) {
          columnSize = timeColumnSize;
        } else if (datetimeColumnSize != null && 93 == sqlType) {
          columnSize = datetimeColumnSize;
        } else if (dateColumnSize != null && 91 == sqlType) {
          columnSize = dateColumnSize;
        }

        if (!StringUtils.isEmpty(scaleText)) {
          try {
            requestedScale = Integer.parseInt(scaleText);
          } catch (Exception ignored) {
          }
        }

        // The default scale for datetime and time also replaces an explicit scale of 0, not only a
        // missing one; plain date never takes it.
        if ((93 == sqlType || 92 == sqlType)
                && requestedScale <= 0 && defaultTimestampScale != null) {
          requestedScale = defaultTimestampScale;
        }

        scale = TypeSizes.scaleFor(sqlType, requestedScale);
        precision = TypeSizes.maxLength(sqlType, columnSize, scale);
        maxLength = TypeSizes.displaySize(sqlType, precision);
        if (scale > precision) {
          scale = precision - 1;
        }
        break;
      default:

        scale = TypeSizes.scaleFor(sqlType, requestedScale);
        precision = TypeSizes.maxLength(sqlType, columnSize, scale);
        maxLength = TypeSizes.displaySize(sqlType, precision);
    }

    // Final bounds keep maxLength at most precision and scale at most maxLength. Precision 10,
    // maxLength 12 and scale 11 end as 10, 10, 10.
    if (maxLength > precision) {
      maxLength = precision;
    }

    if (scale > maxLength) {
      scale = maxLength;
    }

    // Callers index this array positionally, so the order of the three values must not change.
    return new int[]{precision, maxLength, scale};
  }

  /**
   * Turns script column records into a ColumnList. Records are filtered by info:type, each kept
   * record is sized with computeSizes, and all of its info: and other: entries are gathered into a
   * flat name/value attribute list. Ordinals count only kept records, starting at 0.
   */
  public static ColumnList buildColumns(List<ColumnRecord> records, Connection connection) throws ActionException {
    ColumnList fields = new ColumnList();
    int ordinal = 0;

    for (int n = 0; n < records.size(); ++n) {
      ColumnRecord record = records.get(n);
      boolean isPseudoColumn = false;
      // SUMMARY records skip the whole body. OUTPUT and DATA become ordinal columns, INPUT becomes
      // a pseudo column, and any other type is skipped by the continue.
      String infoType = record.getValue("info:type").toUpperCase();
      if (!infoType.equals("SUMMARY")) {
        if (!infoType.equals("OUTPUT") && !infoType.equals("DATA")) {
          if (!infoType.equals("INPUT")) {
            continue;
          }

          isPseudoColumn = true;
        }

        String name = record.getValue("info:name");
        String datatype = record.getValue("info:datatype");
        // A missing or empty datatype falls back to "string", so sqlTypeCode and binaryFormat
        // always get non-null input.
        if (datatype == null || datatype.equals("")) {
          datatype = "string";
        }

        String references = record.getValue("info:references");
        boolean isReference = !StringUtils.isEmpty(references);
        boolean isKey = StringUtils.parseBoolean(record.getValue("info:iskey"), false);
        boolean isReadOnly = StringUtils.parseBoolean(record.getValue("info:isreadonly"), false);
        // Nullability defaults to the opposite of the key flag when info:isnullable is absent or
        // unparsable.
        boolean isNullable = StringUtils.parseBoolean(record.getValue("info:isnullable"), !isKey);
        String fieldDescription = record.getValue("info:description");
        if (fieldDescription == null || fieldDescription.length() <= 0) {
          fieldDescription = name;
        }

        int sqlType = sqlTypeCode(datatype);
        // Key or referencing columns are sized as constrained. The three values are passed on in
        // the order computeSizes returns them.
        int[] sizes = computeSizes(connection, sqlType, record.getValue("info:columnsize"), record.getValue("info:precision"), record.getValue("info:scale"), isKey || isReference);
        int maxLength = sizes[0];
        int displaySize = sizes[1];
        int scale = sizes[2];
        if (connection.upperCaseNames()) {
          name = name.toUpperCase();
        }

        // Attributes alternate name then value. Pseudo columns start with the pair
        // IsPseudoColumn/true, ahead of the info: pairs.
        List<String> attributes = new ArrayList<>();
        if (isPseudoColumn) {
          attributes.add("IsPseudoColumn");
          attributes.add("true");
        }

        // Each info: entry is added under its full name, including info:type and info:name
        // themselves.
        String[] ns = record.getNames("info:*");

        int i;
        for (i = 0; i < ns.length; ++i) {
          int valueCount = record.countValues(ns[i]);
          String value;
          // Multi-valued entries are joined with commas, so two values "a" and "b" become "a,b". A
          // single value is taken as is.
          if (valueCount > 1) {
            StringBuilder sb = new StringBuilder();

            for (int v = 0; v < valueCount; ++v) {
              if (sb.length() > 0) {
                sb.append(",");
              }

              sb.append(record.getValue(ns[i], v));
            }

            value = sb.toString();
          } else {
            value = record.getValue(ns[i]);
          }

          attributes.add(ns[i]);
          attributes.add(value);
        }

        // other: entries contribute only the value returned by getValue, with no joining.
        ns = record.getNames("other:*");

        for (i = 0; i < ns.length; ++i) {
          attributes.add(ns[i]);
          attributes.add(record.getValue(ns[i]));
        }

        String table = record.getValue("other:table");
        // An empty table or "*" both mean no specific table, stored as "".
        if (StringUtils.isEmpty(table) || StringUtils.equalsIgnoreCase("*", table)) {
          table = "";
        }

        int formatCode = binaryFormat(datatype);
        // A column is treated as an identity column only when it is both a key and read-only.
        boolean isIdentity = isKey && isReadOnly;
        // ordinal++ advances only when a column is actually added, so skipped records leave no
        // gaps.
        fields.add(new ColumnInfo(ordinal++, "", "", table, name, sqlType, formatCode, maxLength, displaySize, scale, false, isIdentity, false, isNullable, isReadOnly, isKey, false, fieldDescription, references, attributes));
      }
    }

    return fields;
  }

  /**
   * Names within the limit are returned unchanged. Longer ones are cut so that "_" plus the
   * original length fits exactly: "CustomerAccounts" (16 characters) at 12 becomes "CustomerA_16".
   */
  private static String shortenName(String name, int length) {
    if (name.length() <= length) {
      return name;
    } else {
      String suffix = "_" + name.length();
      return name.substring(0, length - suffix.length()) + suffix;
    }
  }

  // 16-bit hash of the full name, appended so shortened names stay distinct
  private static String hashName(String name) {
    // Casting to short after each step keeps the running value in 16 bits, so wraparound is part
    // of the result; the value is then formatted by StringUtils.toPaddedHex.
    short hash = 0;

    for (int i = 0; i < name.length(); ++i) {
      hash = (short) (hash * 31 + name.charAt(i));
    }

    return StringUtils.toPaddedHex(hash, 2, true);
  }

  public static String foreignKeyName(ColumnInfo col, String pkCatalog, String pkSchema, String pkTable, String pkColumn) {
    return foreignKeyName(col.getCatalog(), col.getSchema(), col.getTable(), col.getColumnName(), pkCatalog, pkSchema, pkTable, pkColumn);
  }

  /**
   * Builds FK_[catalog_][schema_]table_column_REF_[catalog_][schema_]table_column. Catalog and
   * schema parts are added only when the matching setting is on and the part is non-empty.
   * Example: FK_Orders_CustomerId_REF_Customers_Id.
   */
  public static String foreignKeyName(String fkCatalog, String fkSchema, String fkTable, String fkColumn, String pkCatalog, String pkSchema, String pkTable, String pkColumn) {
    StringBuilder sb = new StringBuilder();
    sb.append("FK");
    // The same two settings are read separately for the foreign and primary sides, so both sides
    // always include or omit catalog and schema together.
    if (DriverSettings.current.getBooleanSetting(SettingKey.SupportsMultipleCatalogs, false) && !StringUtils.isEmpty(fkCatalog)) {
      sb.append("_").append(fkCatalog);
    }

    if (DriverSettings.current.getBooleanSetting(SettingKey.SupportsMultipleSchemas, false) && !StringUtils.isEmpty(fkSchema)) {
      sb.append("_").append(fkSchema);
    }

    sb.append("_").append(fkTable);
    sb.append("_").append(fkColumn);
    sb.append("_REF");
    if (DriverSettings.current.getBooleanSetting(SettingKey.SupportsMultipleCatalogs, false) && !StringUtils.isEmpty(pkCatalog)) {
      sb.append("_").append(pkCatalog);
    }

    if (DriverSettings.current.getBooleanSetting(SettingKey.SupportsMultipleSchemas, false) && !StringUtils.isEmpty(pkSchema)) {
      sb.append("_").append(pkSchema);
    }

    sb.append("_").append(pkTable);
    sb.append("_").append(pkColumn);
    // Names under 128 characters are returned whole; otherwise a shortened form is built.
    if (sb.length() < 128) {
      return sb.toString();
    } else {
      // The short form repeats the same layout with each part cut to 12 characters by shortenName.
      StringBuilder shortSb = new StringBuilder();
      shortSb.append("FK");
      if (DriverSettings.current.getBooleanSetting(SettingKey.SupportsMultipleCatalogs, false) && !StringUtils.isEmpty(fkCatalog)) {
        shortSb.append("_").append(shortenName(fkCatalog, 12));
      }

      if (DriverSettings.current.getBooleanSetting(SettingKey.SupportsMultipleSchemas, false) && !StringUtils.isEmpty(fkSchema)) {
        shortSb.append("_").append(shortenName(fkSchema, 12));
      }

      shortSb.append("_").append(shortenName(fkTable, 12));
      shortSb.append("_").append(shortenName(fkColumn, 12));
      shortSb.append("_REF");
      if (DriverSettings.current.getBooleanSetting(SettingKey.SupportsMultipleCatalogs, false) && !StringUtils.isEmpty(pkCatalog)) {
        shortSb.append("_").append(shortenName(pkCatalog, 12));
      }

      if (DriverSettings.current.getBooleanSetting(SettingKey.SupportsMultipleSchemas, false) && !StringUtils.isEmpty(pkSchema)) {
        shortSb.append("_").append(shortenName(pkSchema, 12));
      }

      shortSb.append("_").append(shortenName(pkTable, 12));
      shortSb.append("_").append(shortenName(pkColumn, 12));
      // The hash is taken over the full long name, so two long names whose shortened parts
      // coincide still tend to differ in the final segment.
      shortSb.append("_").append(hashName(sb.toString()));
      return shortSb.toString();
    }
  }

  /**
   * Builds PK_[catalog_][schema_]table_column under the same settings as foreignKeyName. At 128
   * characters or more each part is cut to 27 characters and a hash of the full name is appended.
   */
  public static String primaryKeyName(String catalog, String schema, String table, String column) {
    StringBuilder sb = new StringBuilder();
    sb.append("PK");
    if (DriverSettings.current.getBooleanSetting(SettingKey.SupportsMultipleCatalogs, false) && !StringUtils.isEmpty(catalog)) {
      sb.append("_").append(catalog);
    }

    if (DriverSettings.current.getBooleanSetting(SettingKey.SupportsMultipleSchemas, false) && !StringUtils.isEmpty(schema)) {
      sb.append("_").append(schema);
    }

    sb.append("_").append(table);
    sb.append("_").append(column);
    // Example: table "Orders" and column "Id" with both settings off give "PK_Orders_Id".
    if (sb.length() < 128) {
      return sb.toString();
    } else {
      StringBuilder shortSb = new StringBuilder();
      shortSb.append("PK");
      if (DriverSettings.current.getBooleanSetting(SettingKey.SupportsMultipleCatalogs, false) && !StringUtils.isEmpty(catalog)) {
        shortSb.append("_").append(shortenName(catalog, 27));
      }

      if (DriverSettings.current.getBooleanSetting(SettingKey.SupportsMultipleSchemas, false) && !StringUtils.isEmpty(schema)) {
        shortSb.append("_").append(shortenName(schema, 27));
      }

      shortSb.append("_").append(shortenName(table, 27));
      shortSb.append("_").append(shortenName(column, 27));
      shortSb.append("_").append(hashName(sb.toString()));
      return shortSb.toString();
    }
  }


  /**
   * Membership test against the three fixed method names in oauthMethodNames.
   */
  public static boolean isOAuthMethod(String methodName) {
    return StringUtils.contains(oauthMethodNames, methodName);
  }

  /**
   * Java class name for a type code. Codes -7, -1 and 7 are handled here although sqlTypeCode
   * never produces them. Unlisted codes, including the uuid code 66647, give java.lang.Object.
   */
  public static String javaClassNameFor(int typeCode) {
    String javaClassName;
    switch (typeCode) {
      case -7:
      case 16:
        javaClassName = "java.lang.Boolean";
        break;
      case -6:
      case 4:
      case 5:
        javaClassName = "java.lang.Integer";
        break;
      case -5:
        javaClassName = "java.math.BigInteger";
        break;
      case -4:
      case -3:
      case -2:
        // "[B" is the JVM's runtime class name for byte[], used for all three binary codes.
        javaClassName = "[B";
        break;
      case -1:
      case 1:
      case 12:
        javaClassName = "java.lang.String";
        break;
      case 2:
      case 3:
        javaClassName = "java.math.BigDecimal";
        break;
      case 6:
      case 8:
        javaClassName = "java.lang.Double";
        break;
      case 7:
        javaClassName = "java.lang.Float";
        break;
      case 91:
        javaClassName = "java.sql.Date";
        break;
      case 92:
        javaClassName = "java.sql.Time";
        break;
      case 93:
        javaClassName = "java.sql.Timestamp";
        break;
      default:
        javaClassName = "java.lang.Object";
    }

    return javaClassName;
  }

  /**
   * One column named DUMMY, of type string and size 255, at ordinal 0. It is unique but not a key,
   * so createColumn's defaults make it nullable and not auto-increment.
   */
  public static ColumnInfo[] createDummyColumns(String catalog, String schema, String table) throws ActionException {
    ColumnInfo[] columns = new ColumnInfo[]{createColumn(catalog, schema, table, "DUMMY", "255", 0, "string", false, true, null, "", "", "", false, null, false)};
    return columns;
  }

  /**
   * Requires an exact cached system table name. Domain and schema must each be empty or equal,
   * ignoring case, to the single name accepted for that part.
   */
  public static boolean isParquetTable(String domain, String schema, String tableName) {
    return isCachedSystemTable(tableName) && (StringUtils.isEmpty(domain) || StringUtils.equalsIgnoreCase(domain, "CData")) && (StringUtils.isEmpty(schema) || StringUtils.equalsIgnoreCase(schema, "Parquet"));
  }

  /**
   * The result depends only on the table name: true when it equals "dual", ignoring case, whatever
   * the domain and schema.
   */
  public static boolean isDualTable(String domain, String schema, String tableName) {
    return !StringUtils.equalsIgnoreCase(tableName, "dual") ? false : true;
  }

  /**
   * Names without the "sys_" prefix are always visible. Of the sys_ names, the twelve metadata
   * tables listed below are visible, and any other is hidden when it is in systemTableNames.
   */
  public static boolean isUserVisibleTable(String name) {
    if (StringUtils.startsWith(name, "sys_", true)) {
      // The twelve exceptions are exact, case-insensitive matches; a sys_ name not among them is
      // visible only if isCachedSystemTable rejects it.
      if (!StringUtils.equalsIgnoreCase("sys_catalogs", name) && !StringUtils.equalsIgnoreCase("sys_schemas", name) && !StringUtils.equalsIgnoreCase("sys_tables", name) && !StringUtils.equalsIgnoreCase("sys_tablecolumns", name) && !StringUtils.equalsIgnoreCase("sys_procedures", name) && !StringUtils.equalsIgnoreCase("sys_procedureparameters", name) && !StringUtils.equalsIgnoreCase("sys_functions", name) && !StringUtils.equalsIgnoreCase("sys_functionparameters", name) && !StringUtils.equalsIgnoreCase("sys_indexes", name) && !StringUtils.equalsIgnoreCase("sys_primarykeys", name) && !StringUtils.equalsIgnoreCase("sys_keycolumns", name) && !StringUtils.equalsIgnoreCase("sys_foreignkeys", name)) {
        return !isCachedSystemTable(name);
      } else {
        return true;
      }
    } else {
      return true;
    }
  }

  /**
   * Returns null when the property is empty or parsing throws, which callers read as no override.
   * Otherwise it returns the result of StringUtils.parseInteger with 0 as its second argument.
   */
  private static Integer readIntProperty(PropertySource stream, String name) {
    String value = stream.getProperty(name);
    if (!StringUtils.isEmpty(value)) {
      try {
        return StringUtils.parseInteger(value, 0);
      } catch (Exception e) {
        return null;
      }
    } else {
      return null;
    }
  }

}
