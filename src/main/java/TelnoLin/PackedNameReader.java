/*
 * Walks a flat token array one fixed-size record at a time; advance must succeed before getToken
 * reads the current record.
 */
package TelnoLin;

public class PackedNameReader {
  private String[] tokens;
  private int position;

  // Tokens are stored in consecutive records of 19 entries each.
  public PackedNameReader(PackedNameData dn) {
    this.tokens = dn.getTokens();
    // Starting one record before 0 makes the first advance land on index 0.
    this.position = -19;
  }

  public boolean advance() {
    if (this.tokens == null) {
      return false;
    } else {
      int nextPos = this.position + 19;
      if (nextPos >= this.tokens.length) {
        return false;
      } else {
        this.position = nextPos;
        return true;
      }
    }
  }

  public boolean isTerminal() {
    try {
      String tmp = this.getToken(8);
      // Token 8 decides the result. Any exception, such as reading before the first advance,
      // counts as terminal.
      return StringUtils.toBoolean(tmp, true);
    } catch (Exception e) {
      return true;
    }
  }

  public String getToken(int index) {
    // Indexes outside 0 to 18 return null instead of reading into a neighbouring record.
    return -1 < index && index < 19 ? this.tokens[this.position + index] : null;
  }
}
