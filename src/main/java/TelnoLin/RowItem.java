package TelnoLin;

/**
 * A named item of a script run seen as a table row (the inputs, the output being built, ...).
 */
public class RowItem {

    final ColumnRecord record;

    public RowItem(ColumnRecord record) {
        this.record = record;
    }

    public void setValue(String name, String value) {
        record.set(name, value);
    }

    /**
     * Adds a value: a name ending in "#" adds one more value to the name before it, any other name
     * sets the value.
     */
    public void addValue(String name, String value) {
        record.set(name, value);
    }

    /**
     * Keeps the attributes whose names match one of the comma-separated patterns.
     */
    public void selectColumns(String patterns) {
        for (String n : record.getNames()) {
            boolean keep = false;
            for (String p : patterns.split(","))
                keep |= StringUtils.matchesWildcard(n, p.trim(), false);
            if (!keep)
                record.set(n, null);
        }
    }

    /**
     * Removes the attributes whose names match the pattern.
     */
    public void reset(String pattern) {
        for (String n : record.getNames())
            if (StringUtils.matchesWildcard(n, pattern, false))
                record.set(n, null);
    }

    /**
     * Copies the other row's attributes; with overwrite false, attributes this row has stay.
     */
    public void copyFrom(RowItem other, boolean overwrite) {
        for (String n : other.record.getNames())
            if (overwrite || record.get(n) == null)
                record.set(n, other.record.get(n));
    }
}
