/*
 * Builds ColumnInfo descriptions for expressions in a query. resolve sends function calls,
 * subqueries, row-number expressions and literals to computed descriptions. The type of a computed
 * description comes from TypeInferrer, resolved against a CatalogColumnSource. Every other
 * expression goes to a lookup in customTypes, keyed by the lowercased name of the table found in
 * the catalog. The catalog, its default table and the custom types map are captured at
 * construction and shared by both paths.
 */
package TelnoLin;

import java.util.Hashtable;

/**
 * Resolves column information for a column.
 */
public class ColumnMetadataResolver extends ColumnResolver
{
	private Catalog database;
	private SqlBuilder defaultSchema;
	/**
	 * Column lists per table, keyed by lowercased table name; the catalog lookup path reads only
	 * these, so a table missing here resolves to null.
	 */
	private Hashtable<String, ColumnList> customTypes;
	private TypeInferrer typeResolver;
	private ColumnSource columnSource;
	/**
	 * When true, an unmatched column name of a table present in customTypes yields a VARCHAR
	 * column of size 2000 instead of null.
	 */
	private boolean includeUnknown;

	/**
	 * Constructor
	 * 
	 * @param mgr The manager class for the driver.
	 * @param database The catalog of the data source
	 * @param customTypes The custom data types.
	 * @param includeUnknown Generates a VARCHAR column info object for
	 *        columns of known tables if a specific column
	 *        name is not found.
	 */
	public ColumnMetadataResolver(Connection mgr, Catalog database,
		Hashtable<String, ColumnList> customTypes, boolean includeUnknown)
	{
		this.database = database;
		this.customTypes = customTypes;
		this.typeResolver = new TypeInferrer();
		this.defaultSchema = database.getDefaultTable();
		this.columnSource = new CatalogColumnSource(mgr, database, defaultSchema, customTypes);
		this.includeUnknown = includeUnknown;
	}

	@Override
	public ColumnInfo resolve(SqlBuilder table, Expression expr)
		throws Exception
	{
		if (expr instanceof FunctionCall) {
			return describeFunctionCall((FunctionCall) expr);
		}
		else if (expr instanceof SubqueryExpression) {
			return describeSubquery((SubqueryExpression) expr);
		}
		else if (expr instanceof RowNumberExpression) {
			return describeRowNumber((RowNumberExpression) expr);
		}
		else if (expr instanceof Literal) {
			return describeLiteral((Literal) expr);
		}

		return lookupCatalogColumn(table, expr);
	}

	private ColumnInfo describeRowNumber(RowNumberExpression rn)
			throws Exception {
		// Unlike describeExpression, no TypeInferrer is used here: precision, scale and radix are
		// looked up from the result's SQL type alone, with scale derived from that precision.
		TypeInfo desc = rn.getResultType();
		
		int precision = TypeSizes.getPrecision(desc.getSqlType());
		int scale = TypeSizes.getScale(desc.getSqlType(), precision);
		int radix = TypeSizes.getRadix(desc.getSqlType());

		return ColumnInfo.computed(-1, "", "", null, null, rn.getColumnName(), rn.getLabel(),
			desc.getSqlType(), 0, precision, scale, radix, false, false, false, true,
			true, false, false, null, null, null);
	}

	private ColumnInfo describeSubquery(SubqueryExpression subquery)
	throws Exception {
		return describeExpression(subquery);
	}

	private ColumnInfo describeLiteral(Literal atom)
	throws Exception {
		return describeExpression(atom);
	}

	private ColumnInfo describeFunctionCall(FunctionCall funcCall)
	throws Exception {
		return describeExpression(funcCall);
	}

	private ColumnInfo describeExpression(Expression expr)
	throws Exception {
		// The inferred type is resolved against the CatalogColumnSource built in the constructor,
		// and its type code is mapped to a SQL type by TypeMapper.
		TypeInfo pct = typeResolver.infer(expr).resolve(columnSource);	
		
		return ColumnInfo.computed(
			-1,
			"", "", null,
			null, expr.getColumnName(), expr.getLabel(),
			TypeMapper.toSqlType(pct.type), 0, pct.precision,
			pct.scale, pct.radix, false, false,
			false, true, true,
			false, false, null, null, null);
	}
	
	private ColumnInfo lookupCatalogColumn(SqlBuilder table, Expression expr)
	throws Exception {
		// first find the exact table to use
		SqlBuilder exactTable;	
		// An explicit table reference on the expression overrides the table argument; with
		// neither, the catalog's default table is used without a catalog lookup.
		if (expr.getTableRef() != null) {
			exactTable = this.database.findTable(expr.getTableRef().getQualifiedName());
		} else if (table == null) {
			// use default schema if none is specified
			exactTable = this.defaultSchema;
		} else {
			exactTable = this.database.findTable(table.getQualifiedName());
		}
			
		if (exactTable == null) {
			return null;
		}
		
		String tableName = exactTable.getName();
		String tableRef = tableName.toLowerCase();
		ColumnList cachedColumns = null;
		ColumnInfo ci = null;
		String exprName = expr.getColumnName();

		// look up the column in the hash table first, if it exists						
		if (this.customTypes.containsKey(tableRef))
		{
			cachedColumns = this.customTypes.get(tableRef);
			if(cachedColumns != null && cachedColumns.contains(exprName)) {
				ci = cachedColumns.get(exprName);
				
				// In simplified catalogs the cached entry is copied into a new ColumnInfo that
				// keeps name, type, size, scale, radix, remarks and default with fixed flags; the
				// cached entry itself is not modified.
				if (this.database != null
					&& this.database.isSimplified())
				{
					ci = new ColumnInfo(-1,
						ci.getCatalog(), ci.getSchema(), ci.getTableName(),
	 					ci.getColumnName(), ci.getSqlType(), 0,
	 					ci.getColumnSize(), ci.getScale(), ci.getRadix(),
	 					false, false, false, true,
	 					false, false, false,
	 					ci.getRemarks(), ci.getDefaultValue(),
	 					ColumnTypeInfo.from(ci));
				}
				
				return ci;
			}
			else if (includeUnknown)
			{
				// return a default column if enabled
				return new ColumnInfo(-1, "", "", tableName,
					exprName, 12, 0,
					2000, 0, 0,
					false, false, false, true,
					true, false, false,
					null, null, null);
			}
		}
		
		return null;
	}
}
