/*
 * Builds the QueryException values the storage layer raises, each with a fixed error code and a
 * message; none of the methods throws.
 */
package TelnoLin;

/**
 * The errors of the storage layer.
 */
final class QueryErrors {

    private QueryErrors() {
    }

    static QueryException invalidUri(String message) {
        return new QueryException("InvalidURI", message);
    }

    static QueryException directoryMissing(String message) {
        return new QueryException("DirectoryNotFound", message);
    }

    /**
     * The message quotes the URI prefix along with the provider's name.
     */
    static QueryException notAvailable(String name, String prefix) {
        return new QueryException("NotAvailable", "The " + name + " storage provider for '" + prefix
                + "' URIs is not available in this build of the driver.");
    }
}
