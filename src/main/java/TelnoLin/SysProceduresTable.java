/*
 * Supplies the rows of the sys_procedures system table. initColumns declares ten columns.
 * selectRows fetches procedures, and optionally functions, from the connection using catalog,
 * schema and name criteria. It filters them by procedure type and stored procedure type and turns
 * each into a record. Fetch errors that isFatal accepts are rethrown, unsupported errors give an
 * empty result, and others are ignored, leaving that list null. Values are placed by the column
 * positions set in initColumns, so the two must agree.
 */
package TelnoLin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * This class represents the sys_procedures table.
 */
class SysProceduresTable extends SystemTable {
    /**
     * Constructor of SysProceduresTable.
     *
     * @throws Exception If error occurs.
     */
    public SysProceduresTable() throws Exception {
        super("sys_procedures");
    }

    /**
     * Create column description.
     *
     * @throws Exception If error occurs.
     */
    @Override
    public void initColumns() throws Exception {
        columnInfos = new ColumnInfo[10];
        columnInfos[0] = stringColumn(0, "CatalogName", 255);
        columnInfos[1] = stringColumn(1, "SchemaName", 255);
        columnInfos[2] = stringColumn(2, "ProcedureName", 255);
        columnInfos[3] = stringColumn(3, "Description", 512);
        columnInfos[4] = stringColumn(4, "ProcedureType", 512);
        columnInfos[5] = stringColumn(5, "SpecificName", 255);
        columnInfos[6] = booleanColumn(6, "IsCDataProvided");
        columnInfos[7] = stringColumn(7, "StoredProcedureType", 255);
        columnInfos[8] = intColumn(8, "ProcedureKind");
        // IncludeFunctions is a pseudo column whose criteria value selectRows reads to decide
        // whether functions are merged in.
        columnInfos[9] = pseudoColumn(9, "IncludeFunctions", true);

        super.initColumns();
    }


    /**
     * Return the setting key that enables customized procedures for this table.
     *
     * @return The setting key of the sys_procedures table.
     */
    @Override
    protected SettingKey getSettingKey() {
        return SettingKey.CustomizedProcedures;
    }

    /**
     * Select data item in sys_procedures which can be SQLRow.
     *
     * @param ctx     The query context.
     * @param criteria  The criteria from query to filter scope.
     * @param props the transport hints.
     * @return The data item which can be SQLRow converted.
     * @throws Exception If error occurs.
     */
    @Override
    public List<ColumnRecord> selectRows(final QueryContext ctx,
                                           final Criteria criteria, final QueryHints props) throws Exception {
        final Connection connection = ctx.getConnection();

        String procedureCatalog = getCriteriaValue(criteria, "CatalogName", props);
        String procedureSchema = getCriteriaValue(criteria, "SchemaName", props);
        String procedureName = getCriteriaValue(criteria, "ProcedureName", props);
        String procedureType = getCriteriaValue(criteria, "ProcedureType", props);
        String storedProcedureType = getCriteriaValue(criteria, "StoredProcedureType", props);
        String includeFunctionsCriteria = getCriteriaValue(criteria, "IncludeFunctions", props);
        boolean includeFunctions = StringUtils.toBoolean(includeFunctionsCriteria, false);

        ProcedureQueryOptions options = new ProcedureQueryOptions();
        // The procedure and function queries use the same options: cache disabled, details and
        // extended data requested, and catalog schema expansion and sorting taken from connection
        // settings, each defaulting to true.
        options.expandCatalogSchemas = connection.getBoolean(SettingKey.ExpandCatalogSchemas, true);
        options.useCache = false;
        options.includeDetails = true;
        options.sortResults = connection.getBoolean(SettingKey.SortProcedures, true);
        options.includeExtended = true;

        ProcedureInfo[] procedures = null;
        try {
            procedures = connection.getProcedures(procedureCatalog, procedureSchema,
                    procedureName, options);
        } catch (final Exception e) {
            // Errors that are neither fatal nor unsupported are swallowed here, leaving procedures
            // null; the function lookup still runs when requested.
            if (isFatal(ctx, e)) {
                throw e;
            } else if (ExceptionWrapper.isUnsupported(e)) {
                return new ArrayList<ColumnRecord>();
            }
        }
        if (includeFunctions) {
            ProcedureQueryOptions functionOptions = new ProcedureQueryOptions();
            functionOptions.expandCatalogSchemas = connection.getBoolean(SettingKey.ExpandCatalogSchemas, true);
            functionOptions.useCache = false;
            functionOptions.includeDetails = true;
            functionOptions.sortResults = connection.getBoolean(SettingKey.SortProcedures, true);
            functionOptions.includeExtended = true;
            ProcedureInfo[] functions = null;
            try {
                functions = connection.getFunctions(procedureCatalog, procedureSchema,
                        procedureName, functionOptions);
            } catch (final Exception e) {
                if (isFatal(ctx, e)) {
                    throw e;
                } else if (ExceptionWrapper.isUnsupported(e)) {
                    // An unsupported error from the function lookup returns an empty list, even
                    // when procedures were already fetched.
                    return new ArrayList<ColumnRecord>();
                }
            }
            // Procedures and functions are combined and sorted together; if both are null or
            // empty, procedures keeps its previous value.
            ProcedureMerger procedureMetaData = new ProcedureMerger();
            if (procedures != null && procedures.length > 0) {
                procedureMetaData.add(procedures);
            }
            if (functions != null && functions.length > 0) {
                procedureMetaData.add(functions);
            }
            if (!procedureMetaData.isEmpty()) {
                procedureMetaData.sort();
                procedures = procedureMetaData.toArray();
            }
        }

        // Null here when the procedure lookup failed or returned null and no functions were merged
        // in.
        if (procedures == null) {
            return new ArrayList<ColumnRecord>();
        }

      	List<ColumnRecord> rows = new ArrayList<ColumnRecord>();

        // The selected columns are resolved against columnInfos and indexed by buildColumnMap,
        // which toRecord uses to map positional values into a record.
        SelectItem[] queryColumns = getQueryColumns(ctx);
        ColumnInfo[] columns = resolveColumns(columnInfos, queryColumns);
        HashMap columnHashMap = buildColumnMap(columns);

        for (int i = 0; i < procedures.length; i++) {
            ProcedureInfo procedure = procedures[i];

            // setSize fills the vector with nulls so values can be set by position; a column that
            // gets no value stays null.
            Vector values = new Vector(columns.length);
            values.setSize(columns.length);

            String qqbProcedureType = procedure.getType();
            // Type filters compare ignoring case and are skipped when the criterion is null; e.g.
            // ProcedureType 'function' keeps a procedure whose type is 'FUNCTION'.
            if (procedureType != null && !StringUtils.equalsIgnoreCase(procedureType, qqbProcedureType)) {
                continue;
            }
            String qqbStoredProcedureType = procedure.getProperty("StoredProcedureType");
            if (storedProcedureType != null && !StringUtils.equalsIgnoreCase(storedProcedureType, qqbStoredProcedureType)) {
                continue;
            }

            String procedureKind = procedure.getProperty("ProcedureKind");

            // Without an explicit ProcedureKind property, the kind is derived from the type,
            // matched ignoring case: PROCEDURE gives 2, FUNCTION gives 1, anything else 0.
            if (StringUtils.isEmpty(procedureKind)) {
                if (StringUtils.equalsIgnoreCase(procedure.getType(),"PROCEDURE")) {
                    procedureKind = "2";
                } else if (StringUtils.equalsIgnoreCase(procedure.getType(),"FUNCTION")) {
                    procedureKind = "1";
                } else {
                    procedureKind = "0";
                }
            }

            values.set(0, procedure.getCatalog());
            values.set(1, procedure.getSchema());
            values.set(2, procedure.getName());
            values.set(3, procedure.getDescription());
            values.set(4, procedure.getType());
            String procSpecificName = procedure.getSpecificName();
            // SpecificName falls back to the procedure name when none is supplied.
            if (procSpecificName == null) {
                procSpecificName = procedure.getName();
            }
            values.set(5, procSpecificName);
            // IsCDataProvided is normalized to the strings true or false, with false passed as the
            // default for a missing property.
            values.set(6, StringUtils.toBoolean(procedure.getProperty("IsCDataProvided"), false) ? "true"
                    : "false");
            values.set(7, procedure.getProperty("StoredProcedureType"));
            values.set(8, procedureKind);

            // appendQueryColumns adds values for the query's selected columns from the procedure
            // before the vector is turned into a record through the column map.
            appendQueryColumns(queryColumns, values, procedure);

            ColumnRecord record = toRecord(columnHashMap, values);
            rows.add(record);
        }
        return rows;
    }
}
