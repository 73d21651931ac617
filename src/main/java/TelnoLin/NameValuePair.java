/*
 * Holds a name and a value, each an empty string unless set.
 */
package TelnoLin;

public class NameValuePair extends BaseKey {
  private String name = "";
  
  private String value = "";
  
  public NameValuePair() {}
  
  public NameValuePair(String name, String value) {
    this.name = name;
    this.value = value;
  }
}
