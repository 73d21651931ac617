package TelnoLin;

import java.util.HashMap;

class AzureDataLakeGen2 extends FileStorageProvider implements UriProvider {

	// Global instance
	public final static AzureDataLakeGen2 INSTANCE = new AzureDataLakeGen2();

	private AzureDataLakeGen2() {
		super("azure data lake storage gen2", "abfs://", false, false, false, false);
	}

	@Override
	public HashMap<String, String> parseUri(String aURI) throws QueryException {
		String filesystem = "", account = "", path = "";
		Regex regex1 = new Regex ("abfs[s]{0,1}:\\/\\/([a-z0-9-]+)@([a-z0-9]+)\\.dfs\\.core\\.windows\\.net(\\/.*){0,1}");
		Regex regex2 = new Regex ("abfs[s]{0,1}:\\/\\/([a-z0-9-]+)(\\/.*){0,1}");

		if (regex1.matches(aURI)) {
			RegexMatch m = regex1.match(aURI);
			filesystem = m.group(1);
			account = m.group(2);
			// With no path after the host, the path defaults to the root "/".
			path = StringUtils.coalesce(m.group(3), "/");
		} else if (regex2.matches(aURI)) {
			RegexMatch m = regex2.match(aURI);
			filesystem = m.group(1);
			path = StringUtils.coalesce(m.group(2), "/");
		}

		// Check the filesystem isn't empty
		if (StringUtils.isNullOrEmpty(filesystem)) throw Messages.createException("Please specify the filesystem for the URI (e.g. abfss://myfilesystem/myuri)");

		// Store the path in the connection properties
		HashMap<String, String> params = new HashMap <String, String>();
		// A URI that matches neither pattern leaves the filesystem empty and is rejected above.
		// The account may still be empty here.
		params.put("cdata_internal_absolute_path", PathUtil.normalize(path));
		params.put("ADLGen2FileSystem", filesystem);
		params.put("ADLGen2Account", account);

		return params;
	}

	@Override
	public void applyProperties(PropertySource props, ActionContext context, ColumnRecord rec) throws QueryException {
		// Store the root path information
		PathUtil.applyRootPath(rec, props);

		// A generation already on the record wins. Otherwise AzureDataLakeStoreGeneration is
		// preferred over generation, and the value stays unset if both are empty.
		if (StringUtils.isNullOrEmpty(rec.get("generation"))) {
			if (!StringUtils.isNullOrEmpty(props.get("AzureDataLakeStoreGeneration"))) {
				rec.set("generation", props.get("AzureDataLakeStoreGeneration"));
			} else if (!StringUtils.isNullOrEmpty(props.get("generation"))) {
				rec.set("generation", props.get("generation"));
			}
		}

		// The same precedence as generation: the record value, then AzureFileSystem, then
		// filesystem.
		if (StringUtils.isNullOrEmpty(rec.get("filesystem"))) {
			if (!StringUtils.isNullOrEmpty(props.get("AzureFileSystem"))) {
				rec.set("filesystem", props.get("AzureFileSystem"));
			} else if (!StringUtils.isNullOrEmpty(props.get("filesystem"))) {
				rec.set("filesystem", props.get("filesystem"));
			}
		}

		// The OAuth version is always forced to 2.0, overwriting any value on the record.
		rec.set("OAuthVersion", "2.0");

		// GrantType is taken from grant_type, falling back to oauthgranttype
		rec.set("GrantType", StringUtils.coalesce(rec.get("grant_type"), rec.get("oauthgranttype")));
	}

	@Override
	protected FileWriter createOperations(FileWriteJob settings, StorageConfig storage) throws QueryException {
		return new ManagedFileWriter(new AzureDataLakeGen2Writer(settings, storage), settings);
	}

	@Override
	public AuthHandler getAuthHandler(PropertySource props, ColumnRecord rec) throws QueryException {
		return new Callbacks();
	}

	// Auth handler
	static class Callbacks implements AuthHandler {
		private Callbacks() {
		}

		@Override
		public void applyProperties(PropertySource props, ActionContext context, ColumnRecord rec) throws QueryException {
			// Delegates to the shared instance, so auth resolves properties exactly as the
			// provider does.
			INSTANCE.applyProperties(props, context, rec);
		}

		@Override
		public void readRows(PropertySource props, ActionContext context, ColumnRecord rec, ResultCallback callback) throws QueryException {
			context.run(new ReadRowsAction(), rec, callback);
		}

		@Override
		public void readSchema(PropertySource props, ActionContext context, ColumnRecord rec, ResultCallback callback) throws QueryException {
			context.run(new ReadSchemaAction(), rec, callback);
		}

		@Override
		public void readSchemaCompat(PropertySource props, ActionContext context, ColumnRecord rec, ResultCallback callback) throws QueryException {
			// The compatibility schema read is identical to the normal one.
			this.readSchema(props, context, rec, callback);
		}
	}
}
