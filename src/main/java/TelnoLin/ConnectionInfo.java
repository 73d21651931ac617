/*
 * A name and value pair, both starting empty, exposed only through getters.
 */
package TelnoLin;

public class ConnectionInfo extends BaseKey {

  private String name = "";
  private String value = "";

  public String getName() {

    return this.name;
  }

  public String getValue() {

    return this.value;
  }

}
