/*
 * Marker interface that adds no members to MarkerEntity.
 */
package TelnoLin;

public interface CoreMarker extends MarkerEntity {
}
