package TelnoLin;

import java.util.ArrayList;
import java.util.List;

/**
 * The databases a session reaches (SystemTableProvider.getCatalogInfo).
 */
class CatalogList {

	final List<CatalogEntry> catalogs = new ArrayList<CatalogEntry>();
}
