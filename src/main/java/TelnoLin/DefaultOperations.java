/*
 * Builds the driver's table of operations: the constructor passes each operation name to
 * OperationSet.add together with its class, and create returns a new set built that way.
 */
package TelnoLin;

/**
 * The driver's operations, by the names the built-in scripts of SystemTableCatalog use.
 */
public class DefaultOperations extends OperationSet {

    /**
     * Fifteen name and class pairs are added, and no name appears twice.
     */
    public DefaultOperations() {
        add("parquetadoTestConnection", TestConnectionCommand.class);
        add("parquetadoListTables", ListTablesCommand.class);
        add("parquetadoListFiles", ListFilesCommand.class);
        add("parquetadoListData", PagedQueryBehavior.class);
        add("parquetadoListColumns", ListColumnsCommand.class);
        add("parquetadoCreateParquet", ParquetInsertCommand.class);
        add("parquetadoCreateTable", CreateTableCommand.class);
        add("parquetadoDropTable", DropTableFileCommand.class);
        add("utiladoFileBasedOperationCaller", FileBasedOperationCaller.class);
        add("utiladoCloudOAuth", CloudOAuthCommand.class);
        add("coreListIndexes", ListIndexesCommand.class);
        add("parquetadoCloseResultSet", CloseResultSetCommand.class);
        add("coreClearMetadataCache", ClearMetadataCacheCommand.class);
        add("coreInstallLicense", InstallLicenseCommand.class);
        add("coreCreateSchema", CreateSchemaCommand.class);
    }

    /**
     * Each call builds a fresh set, so two callers never hold the same instance.
     */
    public static OperationSet create() {
        return new DefaultOperations();
    }
}
