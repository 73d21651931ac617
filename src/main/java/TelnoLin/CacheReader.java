package TelnoLin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

/**
 * Reads cached rows: one item per line, its attributes as name=value separated by tabs, with \\,
 * \t, \n and \r escaped in values; the first row is the header.
 */
public class CacheReader {

    public static void readRows(ScriptContext context, Vector rows, String path) throws IOException {
        for (String line : new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8).split("\n"))
            if (!line.isEmpty())
                rows.add(parse(line));
    }

    static RowItem parse(String line) {
        RowItem row = new RowItem(Records.newRecord());
        for (String field : line.split("\t")) {
            int eq = field.indexOf('=');
            if (eq <= 0)
                continue;
            StringBuilder value = new StringBuilder();
            for (int i = eq + 1; i < field.length(); i++) {
                char c = field.charAt(i);
                if (c == '\\' && i + 1 < field.length()) {
                    c = field.charAt(++i);
                    c = c == 't' ? '\t' : c == 'n' ? '\n' : c == 'r' ? '\r' : c;
                }
                value.append(c);
            }
            row.setValue(field.substring(0, eq), value.toString());
        }
        return row;
    }
}
