package TelnoLin;

/**
 * Replays cached rows (CacheReader's format) into a script run as text arrives: the first row is
 * the header, each other row is pushed as the current row.
 */
public class ZeroCopyWriter {

    private final ScriptContext context;
    private final StringBuilder pending = new StringBuilder();
    private boolean header = true;

    public ZeroCopyWriter(ScriptContext context) {
        this.context = context;
    }

    public void write(String text) throws ActionException {
        pending.append(text);
        int nl;
        while ((nl = pending.indexOf("\n")) >= 0) {
            String line = pending.substring(0, nl);
            pending.delete(0, nl + 1);
            if (line.isEmpty())
                continue;
            RowItem row = CacheReader.parse(line);
            if (header) {
                context.getHeader().copyFrom(row, false);
                header = false;
            } else {
                context.getCurrentRow().reset("*");
                context.getCurrentRow().copyFrom(row, false);
                context.pushRow(context.getCurrentRow());
            }
        }
    }
}
