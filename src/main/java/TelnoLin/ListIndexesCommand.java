package TelnoLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Op coreListIndexes (sys_indexes): the indexes of the table TableName names, or of every table,
 * as the provider chain's columns give them: the key columns of a table make its primary key, a
 * unique index named as ScriptedConnection names an unnamed key, with one item per column.
 */
class ListIndexesCommand implements Command {

    @Override
    public void execute(ActionContext context) throws ActionException {
        AbstractMetadataProvider provider = ((Connection) context.getObject("connection")).getProvider();
        String catalog = context.getProperty("CatalogName");
        String schema = context.getProperty("SchemaName");
        String table = context.getProperty("TableName");
        try {
            List<String> tables = new ArrayList<String>();
            if (!StringUtils.isEmpty(table))
                tables.add(table);
            else
                for (TableInfo t : provider.getTables(catalog, schema, null, null))
                    tables.add(t.getName());
            for (String name : tables)
                for (ColumnInfo c : provider.getColumns(catalog, schema, name, null)) {
                    if (!c.isKey())
                        continue;
                    context.set("IndexName", QueryUtils.buildIndexName(c.getCatalog(), c.getSchema(), name, "PRIMARYKEY"));
                    context.set("ColumnName", c.getColumnName());
                    context.set("CatalogName", c.getCatalog());
                    context.set("SchemaName", c.getSchema());
                    context.set("TableName", name);
                    context.set("IsUnique", "true");
                    context.set("IsPrimary", "true");
                    context.set("IsKey", "true");
                    context.set("Type", TypeUtil.typeNameOf(c.getDataType()));
                    context.set("SortOrder", "A");
                    context.commit();
                }
        } catch (ActionException e) {
            throw e;
        } catch (Exception e) {
            throw ExceptionWrapper.wrap(e);
        }
    }

    @Override
    public String getName() {
        return "coreListIndexes";
    }
}
