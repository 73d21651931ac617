/*
 * Reads an outer sequence holding a sequence of token entries and, when more data follows, a child
 * list stored in children.
 */
package TelnoLin;

import java.util.Vector;

class TokenList {
  public Vector<TokenEntry> entries = new Vector();
  public Vector<TokenChildList> children = null;

  public void read(ASN1Reader reader) {
    reader.beginSequence();
    reader.beginSequence();

    while(reader.hasNext()) {
      TokenEntry t = new TokenEntry();
      t.read(reader);
      this.entries.add(t);
    }

    reader.endSequence();
    // children stays null when the entry sequence is the last item, so callers must check for
    // null.
    if (reader.hasNext()) {
      this.children = new Vector();
      reader.beginSequence();
      TokenChildList.readAll(reader, this.children);
      reader.endSequence();
    }

    reader.endSequence();
  }
}
