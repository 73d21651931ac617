package TelnoLin;

/**
 * The row count a command is run for: 0 asks for all rows, SCHEMA_ONLY for the columns alone.
 */
public final class RowLimits {

    public static final int SCHEMA_ONLY = -1;

    private RowLimits() {
    }

    public static boolean isSchemaOnly(int requiredRows) {
        return requiredRows == SCHEMA_ONLY;
    }
}
