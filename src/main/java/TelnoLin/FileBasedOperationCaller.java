package TelnoLin;

import java.util.Hashtable;
import java.util.List;

/**
 * Op utiladoFileBasedOperationCaller (sys_call, sys_sps, sys_spparams): the stored procedures that
 * are .rsb script files, by the input operationName. CallProcedure runs the procedure that the
 * input Table names, with the other inputs, and hands on the items it pushes; ListProcedures and
 * ListProcedureParams list the procedures (the one ProcedureName names, when given) and their
 * inputs and outputs from each script's rsb:info. ScriptedMetadataProvider, in front of the chain,
 * lists and runs the scripts of the sources it is set to read (EnabledScriptTypes, MetadataSources;
 * 1 the Location folder, 2 built-in, 4 embedded), so for its metadata calls these list the
 * scripts of the other sources and no procedure is listed twice; a query of the table itself
 * (SELECT * FROM sys_sps) lists them all.
 */
class FileBasedOperationCaller implements Command {

    @Override
    public void execute(ActionContext context) throws ActionException {
        Connection conn = (Connection) context.getObject("connection");
        String operation = context.getProperty("operationName");
        if ("CallProcedure".equalsIgnoreCase(operation))
            call(context, conn.getDataSource());
        else if ("ListProcedures".equalsIgnoreCase(operation) || "ListProcedureParams".equalsIgnoreCase(operation))
            list(context, conn, "ListProcedureParams".equalsIgnoreCase(operation));
        else
            throw ErrorUtils.createException(ErrorSource.RSB, "Unknown operation name [{0}].", new Object[] { operation });
    }

    private static void call(ActionContext context, ParquetDataSource source) throws ActionException {
        String procedure = context.getProperty("Table");
        TypeInfoRecord file = StringUtils.isEmpty(procedure) ? null : source.resolveFile(procedure + ".rsb");
        if (file == null)
            throw ErrorUtils.createException(ErrorSource.RSB, "<{0}> is not a valid stored procedure.", new Object[] { procedure });
        Hashtable inputs = new Hashtable();
        ColumnRecord given = context.getInputs();
        for (String name : given.getNames()) {
            if (name.equalsIgnoreCase("operationName") || name.equalsIgnoreCase("Table") || name.startsWith("@"))
                continue;
            int n = given.countValues(name);
            String[] values = new String[n];
            for (int i = 0; i < n; i++)
                values[i] = given.get(name, i);
            inputs.put(name, n == 1 ? values[0] : values);
        }
        ResultCollector collector = new ResultCollector();
        source.executeFile(source.createConnection(EngineRequest.create(procedure, inputs), collector), file);
        for (ColumnRecord item : collector.getRows()) {
            for (String name : item.getNames())
                context.set(name, item.get(name));
            context.commit();
        }
    }

    private static void list(ActionContext context, Connection conn, boolean parameters) throws ActionException {
        int sources = context.getObject("query") != null ? 7 : 7 & ~readSources(conn);
        if (sources == 0)
            return;
        String wanted = context.getProperty("ProcedureName");
        ParquetDataSource source = conn.getDataSource();
        try {
            for (ColumnRecord entry : source.listObjectsByFlags(sources)) {
                String fileName = entry.get("rsb:filename");
                TypeInfoRecord file = StringUtils.endsWith(fileName, ".rsb", true) ? source.resolveFileWithFlags(fileName, sources) : null;
                if (file == null)
                    continue;
                List<ColumnRecord> sections = source.listObjectsFor(file);
                ColumnRecord summary = sections.isEmpty() ? Records.newRecord() : sections.get(0);
                // built-in scripts are named by their title, files by their name
                String name = file.columnSize == 2 && summary.get("info:title") != null ? summary.get("info:title").replace(" ", "")
                        : fileName.substring(0, fileName.length() - 4);
                if (StringUtils.toBoolean(summary.get("other:ishidden"), false) || wanted != null && !wanted.equalsIgnoreCase(name))
                    continue;
                if (!parameters) {
                    context.set("ProcedureName", name);
                    context.set("Description", summary.get("info:description"));
                    context.set("ProcedureType", "PROCEDURE");
                    context.commit();
                    continue;
                }
                for (ColumnRecord section : sections) {
                    String type = section.get("info:type");
                    String parameter = section.get("info:name");
                    if (!"input".equalsIgnoreCase(type) && !"output".equalsIgnoreCase(type) || parameter == null)
                        continue;
                    context.set("ProcedureName", name);
                    context.set("ParameterName", parameter.endsWith("#") ? parameter.substring(0, parameter.length() - 1) : parameter);
                    context.set("Direction", "input".equalsIgnoreCase(type) ? "IN" : "RESULT_COLUMN");
                    context.set("DataTypeName", section.get("info:datatype"));
                    context.set("ColumnSize", section.get("info:columnsize"));
                    context.set("Description", section.get("info:description"));
                    context.set("IsRequired", section.get("info:required"));
                    context.commit();
                }
            }
        } catch (ActionException e) {
            throw e;
        } catch (Exception e) {
            throw ExceptionWrapper.wrap(e);
        }
    }

    /**
     * The script sources ScriptedMetadataProvider reads: EnabledScriptTypes (FILE, BUILDIN,
     * CUSTOMIZED; all when empty), and only FILE and CUSTOMIZED under MetadataSources=User.
     */
    private static int readSources(Connection conn) throws ActionException {
        if (StringUtils.equalsIgnoreCase(conn.getSetting("MetadataSources"), "User"))
            return 5;
        String types = conn.getSetting("EnabledScriptTypes");
        if (StringUtils.isEmpty(types))
            return 7;
        String[] names = StringUtils.tokenize(types, ",");
        return (StringUtils.indexOfItem(names, "FILE") > -1 ? 1 : 0) | (StringUtils.indexOfItem(names, "BUILDIN") > -1 ? 2 : 0)
                | (StringUtils.indexOfItem(names, "CUSTOMIZED") > -1 ? 4 : 0);
    }

    @Override
    public String getName() {
        return "utiladoFileBasedOperationCaller";
    }
}
