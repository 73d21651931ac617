/*
 * Produces one routine row per stored procedure across every catalog. Each row's parameter list is
 * built from that procedure's parameter metadata, and the remaining columns get fixed values.
 * Metadata failures are logged rather than thrown, so a failing catalog or procedure does not stop
 * the rest of the listing.
 */
package TelnoLin;

import java.util.ArrayList;
import java.util.List;

final class ProcedureListProvider extends SystemTableProvider {

    /**
     * Reused for every procedure; its procedure name and parameters are reset just before each row
     * is built.
     */
    private final ParamListBuilder paramBuilder = new ParamListBuilder();

    public ProcedureListProvider(QueryContext proxy, ColumnDef[] results) throws Exception {
        super(proxy, results);
    }

    @Override
    public QueryResult listProcedures() throws Exception {
        List<ColumnRecord> ds = new ArrayList<ColumnRecord>();
        ColumnRecord r;

        for (CatalogEntry catalog : getCatalogInfo().catalogs) {
            ProcedureInfo[] procedureSchemas = new ProcedureInfo[0];
            ParameterInfo[] paramSchemas;

            try {
                // If the procedure lookup fails, procedureSchemas stays empty and the catalog
                // contributes no rows.
                procedureSchemas = catalog.metadata.getProcedures(null, null, null);

            } catch (Exception e) {
                if (logger != null) {
                    logger.log(0, logSource, StringUtils.getMessage(e));
                }
            }

            for (ProcedureInfo procedure : procedureSchemas) {
                paramSchemas = new ParameterInfo[0];

                try {
                    // A failed parameter lookup still emits the procedure row, with an empty
                    // parameter list.
                    paramSchemas = catalog.metadata.getProcedureParameters(null, null, procedure.getName());
                } catch (Exception e) {
                    if (logger != null) {
                        logger.log(0, logSource, StringUtils.getMessage(e));
                    }
                }
                paramBuilder.setProcedure(procedure.getName());
                paramBuilder.setParameters(paramSchemas);

                r = buildProcedureRow(catalog, procedure, paramBuilder);
                ds.add(r);
            }
        }
        return new ListResult(context, ds, columns);
    }

    /**
     * Only db, name, specific_name, param_list and comment come from the metadata. created and
     * modified both use the inherited now value, and every other column is a constant.
     */
    private ColumnRecord buildProcedureRow(CatalogEntry catalog, ProcedureInfo procedureSchema,
            ParamListBuilder builder) throws ActionException {
        ColumnRecord r = Records.newRecord();

        r.set("db", catalog.name);
        r.set("name", procedureSchema.getName());
        r.set("type", "PROCEDURE");
        r.set("specific_name", procedureSchema.getName());
        r.set("language", "SQL");
        r.set("sql_data_access", "READS_SQL_DATA");
        r.set("is_deterministic", "NO");
        r.set("security_type", "DEFINER");
        r.set("param_list", builder.build());
        r.set("body", "BEGIN \r\n END");
        r.set("definer", "admin@localhost");
        r.set("created", now.format("yyyy-MM-dd HH:mm:ss"));
        r.set("modified", now.format("yyyy-MM-dd HH:mm:ss"));
        r.set("returns", "");
        r.set("body_utf8", "BEGIN \r\n END");
        r.set("sql_mode",
                "STRICT_TRANS_TABLES,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION");
        r.set("comment", procedureSchema.getRemarks());
        r.set("character_set_client", "utf8");
        r.set("collation_connection", "utf8_general_ci");
        r.set("database_collation", "utf8_general_ci");

        return r;
    }
}
