/*
 * Exposes a parse's shared property table, entry list, options and index keyed by SelectPhase.
 */
package TelnoLin;

import java.util.Hashtable;
import java.util.List;

public interface ParseContext {
  Hashtable<Object, Object> getProperties();

  List<Object> getEntries();

  ParseOptions getConfig();

  Hashtable<SelectPhase, List<Object>> getIndex();
}
