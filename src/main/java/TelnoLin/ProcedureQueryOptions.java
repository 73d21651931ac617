package TelnoLin;

/**
 * How Connection.getProcedures and getFunctions list: one entry per catalog and schema pair the
 * provider chain knows (expandCatalogSchemas), from what it keeps (useCache), with their
 * attributes (includeDetails, includeExtended), sorted by catalog, schema and name
 * (sortResults). The chain lists per pair and with attributes, and keeps nothing, so only
 * sortResults changes what comes back.
 */
class ProcedureQueryOptions {
    public boolean expandCatalogSchemas = true;
    public boolean useCache;
    public boolean includeDetails = true;
    public boolean sortResults = true;
    public boolean includeExtended = true;
}
