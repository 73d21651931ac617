/*
 * Keeps a flag and two long counters, all cleared by reset, which the constructor calls. Every
 * field is primitive, so clone gives a fully independent copy.
 */
package TelnoLin;

public class ResettableState implements Cloneable {
  private boolean enabled;
  private long lastValue;
  private long maxValue;

  public ResettableState() {
    this.reset();
  }

  public void reset() {
    this.enabled = false;
    this.lastValue = 0L;
    this.maxValue = 0L;
  }

  public boolean isEnabled() {
    return this.enabled;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
