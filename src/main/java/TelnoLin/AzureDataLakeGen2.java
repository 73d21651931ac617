/*
 * Turns abfs and abfss URIs into filesystem, account and path parameters, fills OAuth settings on
 * a column record, and builds file writers for this connection type. One shared INSTANCE serves
 * all callers, and the nested Callbacks handler uses it: prepare calls INSTANCE.applyAuth, while
 * authorize, exchangeCode and refresh hand a new read action and the caller's callback to the
 * ActionContext. parseUrl and applyAuth share no state, so they can be called in any order.
 */
package TelnoLin;

import java.util.HashMap;
import java.util.regex.Matcher;

class AzureDataLakeGen2 extends SourceHandler implements ConnectionTypeSupport {

	// Global instance
	public final static AzureDataLakeGen2 INSTANCE = new AzureDataLakeGen2();

	private AzureDataLakeGen2() {
		super("azure data lake storage gen2", "abfs://", false, false, false, false);
	}

	@Override
	public HashMap<String, String> parseUrl(String aURI) throws ActionException {
		String filesystem = "", account = "", path = "";
		RegexMatcher regex1 = new RegexMatcher ("abfs[s]{0,1}:\\/\\/([a-z0-9-]+)@([a-z0-9]+)\\.dfs\\.core\\.windows\\.net(\\/.*){0,1}");
		RegexMatcher regex2 = new RegexMatcher ("abfs[s]{0,1}:\\/\\/([a-z0-9-]+)(\\/.*){0,1}");

		if (regex1.matches(aURI)) {
			Matcher m = regex1.match(aURI);
			filesystem = m.group(1);
			account = m.group(2);
			path = StringUtils.coalesce(m.group(3), "/");
		} else if (regex2.matches(aURI)) {
			Matcher m = regex2.match(aURI);
			filesystem = m.group(1);
			path = StringUtils.coalesce(m.group(2), "/");
		}

		// Check the filesystem isn't empty
		if (StringUtils.isNullOrEmpty(filesystem)) throw Messages.create("Please specify the filesystem for the URI (e.g. abfss://myfilesystem/myuri)");

		// Store the path in the connection properties
		HashMap<String, String> params = new HashMap <String, String>();
		// The path is normalized before storing; the account is stored even when it is empty, as
		// in the short form.
		params.put("cdata_internal_absolute_path", PathUtil.normalize(path));
		params.put("ADLGen2FileSystem", filesystem);
		params.put("ADLGen2Account", account);

		return params;
	}

	@Override
	public void applyAuth(PropertySource props, ActionContext context, ColumnRecord rec) throws ActionException {
		// Store the root path information
		PathUtil.applyAzureSettings(rec, props);

		// A generation already on the record wins; otherwise the first non-empty of the two
		// property names is copied, and if both are empty the record is left alone.
		if (StringUtils.isNullOrEmpty(rec.get("generation"))) {
			if (!StringUtils.isNullOrEmpty(props.get("AzureDataLakeStoreGeneration"))) {
				rec.set("generation", props.get("AzureDataLakeStoreGeneration"));
			} else if (!StringUtils.isNullOrEmpty(props.get("generation"))) {
				rec.set("generation", props.get("generation"));
			}
		}

		// Same precedence as for generation: the record's value first, then AzureFileSystem, then
		// filesystem.
		if (StringUtils.isNullOrEmpty(rec.get("filesystem"))) {
			if (!StringUtils.isNullOrEmpty(props.get("AzureFileSystem"))) {
				rec.set("filesystem", props.get("AzureFileSystem"));
			} else if (!StringUtils.isNullOrEmpty(props.get("filesystem"))) {
				rec.set("filesystem", props.get("filesystem"));
			}
		}

		// The OAuth version is overwritten with "2.0" on every call, whatever the record held.
		rec.set("OAuthVersion", "2.0");

		// GrantType is taken from grant_type, falling back to oauthgranttype
		rec.set("GrantType", StringUtils.coalesce(rec.get("grant_type"), rec.get("oauthgranttype")));
	}

	@Override
	protected FileWriter createConnection(FileWriteJob settings, JobContext storage) throws ActionException {
		// The provider-specific writer is wrapped in a ProviderFileWriter that gets the same
		// settings.
		return new ProviderFileWriter(new AzureDataLakeGen2Writer(settings, storage), settings);
	}

	@Override
	public OAuthAuthenticator createOAuthHandler(PropertySource props, ColumnRecord rec) throws ActionException {
		// Each call returns a new handler; props and rec are not used to build it.
		return new Callbacks();
	}

	// Auth handler
	static class Callbacks implements OAuthAuthenticator {
		/**
		 * A private constructor, so only code in the outer class creates handlers.
		 */
		private Callbacks() {
		}

		@Override
		public void prepare(PropertySource props, ActionContext context, ColumnRecord rec) throws ActionException {
			INSTANCE.applyAuth(props, context, rec);
		}

		@Override
		public void authorize(PropertySource props, ActionContext context, ColumnRecord rec, ExecutionCallback callback) throws ActionException {
			// Authorization runs a row-read action on the record and reports through the given
			// callback.
			context.execute(new ReadRowsAction(), rec, callback);
		}

		@Override
		public void exchangeCode(PropertySource props, ActionContext context, ColumnRecord rec, ExecutionCallback callback) throws ActionException {
			// Code exchange runs a schema-read action instead of the row read used by authorize.
			context.execute(new ReadSchemaAction(), rec, callback);
		}

		@Override
		public void refresh(PropertySource props, ActionContext context, ColumnRecord rec, ExecutionCallback callback) throws ActionException {
			// Refresh runs exactly the same schema-read path as exchangeCode.
			this.exchangeCode(props, context, rec, callback);
		}
	}
}
