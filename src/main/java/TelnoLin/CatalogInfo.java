package TelnoLin;

import java.util.List;

/**
 * A catalog and its extended attributes.
 */
public class CatalogInfo extends MetadataItem {

    public CatalogInfo(String name, List attributes) {
        super(name, null, name, null, attributes);
    }
}
