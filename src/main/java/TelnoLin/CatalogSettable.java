package TelnoLin;

/**
 * A provider whose current catalog can be changed.
 */
public interface CatalogSettable {

    void setCatalog(String catalog) throws Exception;
}
