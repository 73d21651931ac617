package TelnoLin;

/**
 * A name of the form [catalog.][schema.]name.
 */
public interface QualifiedName {

	String getCatalog();

	String getSchema();

	String getName();
}
