package TelnoLin;

/**
 * Comparator without rules of its own: every pair compares as equal and no
 * sort key is produced.
 */
public class SchemaColumnComparator extends KeyedComparator
{
    public SchemaColumnComparator() {
      super(new SchemaColumn[0]);
    }

    /**
     * Returns the current items as an array.
     *
     * @return Array of {@link SchemaColumn} items.
     */
    public SchemaColumn[] toArray()
    {
        // The array is sized to the current item count.
        return items.toArray(
          new SchemaColumn[items.size()]);
    }

    /**
     * Always reports the two columns as equal.
     *
     * @return Always 0.
     */
    public int compareRules(SchemaColumn owner, SchemaColumn member)
    {
        return 0;
    }

    /**
     * Returns no sort key.
     *
     * @return Always null.
     */
    protected String keyOf(SchemaColumn obj)
    {
        return null;
    }

    @Override
    protected String keyOf(Object obj)
    {
        // Non-SchemaColumn arguments fail the cast with a ClassCastException.
        return keyOf((SchemaColumn) obj);
    }

    @Override
    public int compare(Object left, Object right)
    {
        // Both arguments must be SchemaColumn, or the cast throws.
        return compareRules((SchemaColumn) left, (SchemaColumn) right);
    }
}
