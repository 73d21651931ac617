/*
 * Marker interface adding no members to those of BaseSource.
 */
package TelnoLin;

public interface RowSource extends BaseSource {
}
