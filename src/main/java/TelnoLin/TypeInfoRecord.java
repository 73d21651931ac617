/*
 * A holder with public fields for one type's name, provider type, create format, parameters and
 * size.
 */
package TelnoLin;

public class TypeInfoRecord {
    public String name;
    public String providerDbType;
    public String createFormat;
    public String createParameters;
    public int columnSize;
}
