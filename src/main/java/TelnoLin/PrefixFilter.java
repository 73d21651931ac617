/*
 * Keeps only the columns whose names start with none of the prefixes and writes them to
 * filteredColumns. For example, prefixes {"_"} over "_id" and "name" keep only "name".
 */
package TelnoLin;

import java.util.ArrayList;
import java.util.List;

public class PrefixFilter implements ColumnFilter {

  private String[] prefixes = null;

  public void setPrefixes(String[] withPrefixes) {

    prefixes = withPrefixes;
  }

  @Override
  public void filter(TableInfo result) throws Exception {

    // With no prefixes set, filteredColumns is left untouched.
    if (prefixes == null)
      return;

    List c = new ArrayList();

    for (ColumnInfo ci : result.columns) {

      boolean found = false;
      for (String prefix : prefixes) {
        if (ci.getColumnName().startsWith(prefix)) {
          found = true;
          break;
        }
      }

      if (!found)
        c.add(ci);
    }

    result.filteredColumns = (ColumnInfo[]) c.toArray(new ColumnInfo[0]);
  }

}
