package TelnoLin;

/**
 * An entity that carries a marker.
 */
public interface MarkerEntity {
}
