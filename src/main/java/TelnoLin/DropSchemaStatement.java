/*
 * Drops the schema named by catalog and schema through the provider. When ResetSchemaCacheOnDDL is
 * on, it then clears the schema cache, logging a failure at level 3 instead of throwing, and
 * returns the provider's result.
 */
package TelnoLin;

class DropSchemaStatement extends BaseStatement {

	@Override
	public StatementResult execute() throws Exception {
		target = resolveTarget(getProvider(), new ObjectName(catalog, schema, null, null));

		StatementResult result = getProvider().dropSchema(target, connection, options);

		if (context.getBoolean(SettingKey.ResetSchemaCacheOnDDL, false)) {
			try {
				resetSchemaCache();
			} catch (Exception ex) {
				context.log(3, ErrorCodes.GENERAL, "Resetting cache in DROP SCHEMA statement is failed. Error: "
						+ StringUtils.errorText(ex));
			}
		}

		return result;
	}

	@Override
	public void beforeRun() throws Exception {
		super.beforeRun();

		if (logStatements) {
			log(1, "DROP SCHEMA");
		}
	}

}
