/*
 * Picks the database name for a command from its parsed statement, falling back to the session's
 * database and then to INFORMATION_SCHEMA. withCommandInfo has to be called before
 * getDatabaseName, which reads the stored command info. For general statements the nested
 * SchemaCollector walks table references and keeps the first simple table qualified with a schema
 * or catalog; that table's catalog, or else its schema, is the answer.
 */
package TelnoLin;

final class DatabaseNameResolver {
   private final SessionContext session;
   private CommandInfo commandInfo;

   public DatabaseNameResolver(SessionContext session) {
      this.session = session;
   }

   public DatabaseNameResolver withCommandInfo(CommandInfo info) {
      this.commandInfo = info;
      return this;
   }

   public String getDatabaseName() {
      ParsedStatement pstmt = this.commandInfo.getStatement();
      // With no statement, or for OTHERS commands, the session database is used if it is
      // non-empty.
      if (pstmt != null && this.commandInfo.getType() != CommandType.OTHERS) {
         // DESCRIBE prefers the schema of the described object, then the non-empty session
         // database.
         if (this.commandInfo.getType() == CommandType.DESCRIBE) {
            return pstmt.getObjectName().getSchema() != null
               ? pstmt.getObjectName().getSchema()
               : (this.session.getDatabase() != null && this.session.getDatabase().length() > 0 ? this.session.getDatabase() : "INFORMATION_SCHEMA");
         } else {
            // USE without a name falls back to the session database only when hasDatabase is true,
            // and otherwise continues to the object-name checks.
            if (pstmt instanceof UseDatabaseStatement) {
               if (((UseDatabaseStatement)pstmt).getDatabaseName() != null) {
                  return ((UseDatabaseStatement)pstmt).getDatabaseName();
               }

               if (this.session.hasDatabase()) {
                  return this.session.getDatabase();
               }
            }

            if (pstmt.getObjectName() == null) {
               return "INFORMATION_SCHEMA";
            } else if (StringUtils.equalsIgnoreCase("DUAL", pstmt.getTableName())) {
               return "INFORMATION_SCHEMA";
            } else {
               TableNameList tables = new TableNameList<>();

               try {
                  // Collection errors are swallowed, leaving the empty list and so the session
                  // fallback.
                  tables = TableNames.collect(pstmt, new DatabaseNameResolver.SchemaCollector());
               } catch (Exception e) {
               }

               if (tables.size() == 0) {
                  // Unlike the other fallbacks, an empty session database string is returned as is
                  // here.
                  return this.session.getDatabase() != null ? this.session.getDatabase() : "INFORMATION_SCHEMA";
               } else {
                  // The catalog wins over the schema for the first collected table.
                  return ((SqlBuilder)tables.get(0)).getCatalog() != null ? ((SqlBuilder)tables.get(0)).getCatalog() : ((SqlBuilder)tables.get(0)).getSchema();
               }
            }
         }
      } else {
         return this.session.getDatabase() != null && this.session.getDatabase().length() > 0 ? this.session.getDatabase() : "INFORMATION_SCHEMA";
      }
   }

   class SchemaCollector implements TableVisitor {
      private SqlBuilder varStore;

      private SchemaCollector() {
      }

      @Override
      public SqlBuilder rewrite(SqlBuilder table, SqlSourceKind kind) {
         // Copies each visited table, and only the first copy is kept in varStore.
         SqlBuilder result = SqlBuilder.of(table.getCatalog(), table.getSchema(), table.getName()).withAlias(table.getAlias()).build();
         if (this.varStore == null) {
            this.varStore = result;
         }

         return result;
      }

      @Override
      public boolean accept(SqlBuilder table, SqlSourceKind kind) {
         // Once a table is stored, nothing more is accepted or descended into, so the walk stops
         // at the first qualified table.
         if (this.varStore != null) {
            return false;
         } else if (SqlSourceKind.SimpleTable == kind && (table.getSchema() != null || table.getCatalog() != null)) {
            return true;
         } else {
            return false;
         }
      }

      @Override
      public boolean descend(SqlBuilder table, SqlSourceKind kind) {
         if (this.varStore != null) {
            return false;
         } else if (SqlSourceKind.NestedQuery != kind) {
            // Only nested queries and simple tables are entered.
            return SqlSourceKind.SimpleTable == kind;
         } else {
            return true;
         }
      }
   }
}
