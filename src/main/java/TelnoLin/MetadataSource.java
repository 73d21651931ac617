package TelnoLin;

/**
 * Where a table's columns come from: its own script's info, a sys_tablecolumns script, or the
 * data (sys_data).
 */
public enum MetadataSource {
    FROM_SCRIPTINFO,
    FROM_COLUMNS,
    FROM_DATA
}
