/*
 * Collects options in a Hashtable keyed by OptionKey and hands itself to a new Options object when
 * build is called.
 */
package TelnoLin;

import java.util.Hashtable;

public class OptionSet {
  private Hashtable<OptionKey, Object> values = new Hashtable();

  /**
   * The first value wins: putOption(k, true) followed by putOption(k, false) keeps true, because
   * existing keys are not replaced.
   */
  public OptionSet putOption(OptionKey key, Object value) {
    this.putIfAbsentOption(key, value);
    return this;
  }

  public boolean getBooleanOption(OptionKey key) {
    return this.getBooleanOptionOrDefault(key, false);
  }

  public boolean getBooleanOptionOrDefault(OptionKey key, boolean defaultValue) {
    Object obj = this.getOption(key);
    // A missing key or a non-Boolean value gives the default.
    return obj instanceof Boolean ? (Boolean)obj : defaultValue;
  }

  public Options build() {
    return new Options(this);
  }

  private void putIfAbsentOption(OptionKey key, Object value) {
    if (!this.values.containsKey(key)) {
      // Hashtable rejects null keys and values, so a null here throws NullPointerException.
      this.values.put(key, value);
    }

  }

  private Object getOption(OptionKey key) {
    return this.values.containsKey(key) ? this.values.get(key) : null;
  }
}
