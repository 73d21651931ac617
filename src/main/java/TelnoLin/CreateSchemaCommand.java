package TelnoLin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Op coreCreateSchema (the built-in CreateSchema.rsb that ScriptedConnection.generateSchemaFile
 * runs): writes the schema file of the table that the TableName input names to the FileName input.
 * The file's rsb:info is titled by the table and carries the table's other:* attributes (other:uri,
 * the file its rows are read from); each column is an attr. It declares no methods, so a query on
 * the table goes on to the data provider (sys_data) with the columns the file declares.
 */
class CreateSchemaCommand implements Command {

    @Override
    public void execute(ActionContext context) throws ActionException {
        AbstractMetadataProvider provider = ((Connection) context.getObject("connection")).getProvider();
        String name = context.getProperty("TableName");
        String catalog = context.getProperty("CatalogName");
        String schema = context.getProperty("SchemaName");
        String fileName = context.getProperty("FileName");
        try {
            TableInfo table = null;
            // TableName is a pattern to the provider; only the table of that name is written.
            for (TableInfo t : provider.getTables(catalog, schema, name, null))
                if (t.getTable().equalsIgnoreCase(name))
                    table = t;
            if (table == null)
                throw ErrorUtils.createException(ErrorSource.RSB, "<{0}> is not a valid table.", new Object[] { name });
            StringBuilder rsd = new StringBuilder("<rsb:script xmlns:rsb=\"").append(ScriptTags.NAMESPACE).append("\">\n");
            rsd.append("  <rsb:info title=\"").append(StringUtils.escape(table.getTable())).append('"');
            attribute(rsd, "description", table.getDescription());
            for (int i = 0; table.getAttributes() != null && i + 1 < table.getAttributes().size(); i += 2)
                if (StringUtils.startsWith(String.valueOf(table.getAttributes().get(i)), "other:", true))
                    attribute(rsd, String.valueOf(table.getAttributes().get(i)), (String) table.getAttributes().get(i + 1));
            rsd.append(">\n");
            for (ColumnInfo c : provider.getColumns(catalog, schema, name, null)) {
                if (!c.getTable().equalsIgnoreCase(name))
                    continue;
                String type = TypeUtil.typeNameOf(c.getDataType());
                rsd.append("    <attr name=\"").append(StringUtils.escape(c.getColumnName())).append('"');
                attribute(rsd, "xs:type", type);
                if (c.isKey())
                    attribute(rsd, "key", "true");
                if (c.isReadOnly())
                    attribute(rsd, "readonly", "true");
                if (c.getLength() > 0)
                    attribute(rsd, "columnsize", String.valueOf(c.getLength()));
                if (type.equals("decimal")) {
                    attribute(rsd, "precision", String.valueOf(c.getPrecision()));
                    attribute(rsd, "scale", String.valueOf(c.getScale()));
                }
                attribute(rsd, "isnullable", String.valueOf(c.isNullable()));
                attribute(rsd, "references", c.getReferences());
                if (!c.getColumnName().equals(c.getDescription()))
                    attribute(rsd, "desc", c.getDescription());
                rsd.append(" />\n");
            }
            rsd.append("  </rsb:info>\n</rsb:script>\n");
            Files.write(new File(fileName).toPath(), rsd.toString().getBytes(StandardCharsets.UTF_8));
        } catch (ActionException e) {
            throw e;
        } catch (Exception e) {
            throw ExceptionWrapper.wrap(e);
        }
        context.set("FileName", fileName);
        context.commit();
    }

    /**
     * An empty value is left out.
     */
    private static void attribute(StringBuilder rsd, String name, String value) throws java.io.IOException {
        if (!StringUtils.isEmpty(value))
            rsd.append(' ').append(name).append("=\"").append(StringUtils.escape(value)).append('"');
    }

    @Override
    public String getName() {
        return "coreCreateSchema";
    }
}
