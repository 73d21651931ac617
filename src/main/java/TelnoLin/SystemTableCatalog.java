/*
 * Holds, for each data provider, a fixed set of script texts keyed by upper-case file name, along
 * with a list of string-array rows. Both are built once in the static initializer. Only the
 * Parquet provider is registered: its script map goes into catalogs and its row list into
 * rowsByProvider, both under the key PARQUET. forProvider and getDefault return fresh instances
 * that point at those shared structures, and findScript, hasScript and getScriptNames then read
 * them case-insensitively. Each script is an XML document whose info block declares inputs,
 * outputs or columns, and whose remaining tags set attributes and push to a named operation.
 */
package TelnoLin;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class SystemTableCatalog {
	/**
	 * Maps an upper-case provider key to its map of upper-case script name to script text. Both
	 * static maps sit above the static block because static initializers run in textual order;
	 * moved below it, they would still be null when the block runs.
	 */
	private static Hashtable<String, Hashtable<String,String>> catalogs = new Hashtable<String, Hashtable<String,String>>();
	/**
	 * Maps a provider key to the rows that getRows returns. It is filled by initRowsByProvider
	 * before catalogs gets its first entry.
	 */
	private static Hashtable<String,List<String[]>> rowsByProvider = new Hashtable<String, List<String[]>>();

	
	static {
		// Runs first, so rowsByProvider has its PARQUET entry before any script map exists. The
		// two maps are filled independently, so a provider needs the same upper-case key in both
		// for forProvider to find its rows and scripts together.
		initRowsByProvider();
		{
			// The inner block only scopes catalog and text. Another provider would need its own
			// map registered under its own upper-case key.
			Hashtable<String,String> catalog;
			catalog = new Hashtable<String,String>();
			// The map is registered before it is filled. Because catalogs stores it by reference,
			// the puts below land in the map already reachable under PARQUET.
			catalogs.put("Parquet".toUpperCase(), catalog);
			// One variable is reused for every script; each put stores the current string before
			// the next assignment replaces it.
			String text = null;
					
// Keys ending in .RSD hold table-style scripts, and keys ending in .RSB hold operations with input
// and output parameters. This entry, SYS_SPPARAMS and SYS_SPS share one pattern: set
// operationName, then push the same generic caller operation, so the name alone selects what runs.
text = "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\"><rsb:info title=\"sys_call\" description=\"This is a system table which allows you call a stored procedure. Normally you do not use this table directly.\"><input name=\"*\" description=\"The query we want to execute.\" /><output name=\"*\" description=\"The query result.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"CallProcedure\" /><rsb:push op=\"utiladoFileBasedOperationCaller\" /></rsb:script>";
catalog.put("SYS_CALL.RSD", text);
text = "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\"><rsb:info title=\"Sys_Connect\" description=\"This is a system table that allows you to test a connection.\"></rsb:info><rsb:push op=\"parquetadoTestConnection\" /></rsb:script>";
catalog.put("SYS_CONNECT.RSD", text);
// Branches on request method. GET pushes the data-listing operation with the caller's input, and
// POST pushes the creation operation and sends its result to toout.
text = "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\"><rsb:info title=\"sys_data\" description=\"This is a system table that provides data from parquet files. Normally you do not use this table directly.\"><input name=\"*\" desc=\"Input varies depending on the table.\" /></rsb:info><rsb:script method=\"GET\"><rsb:push op=\"parquetadoListData\" input=\"_input\" /></rsb:script><rsb:script method=\"POST\"><rsb:push op=\"parquetadoCreateParquet\" out=\"toout\" /></rsb:script></rsb:script>";
catalog.put("SYS_DATA.RSD", text);
// Declares the columns each index row carries, with IsUnique and IsPrimary typed as boolean, and
// takes TableName as its input.
text = "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\"><rsb:info title=\"Sys_Indexes\" description=\"This is a system table that lists the indexes of the table.\"><attr name=\"IndexName\" desc=\"The name of the index.\" /><attr name=\"ColumnName\" desc=\"The name of the column.\" /><attr name=\"CatalogName\" desc=\"The name of the catalog.\" /><attr name=\"SchemaName\" desc=\"The name of the schema.\" /><attr name=\"TableName\" desc=\"The name of the table.\" /><attr name=\"IsUnique\" xs:type=\"boolean\" desc=\"Indicates whether the index value is unique.\" /><attr name=\"IsPrimary\" xs:type=\"boolean\" desc=\"Indicates whether the column is primary key.\" /><attr name=\"Type\" desc=\"The type of the column.\" /><attr name=\"SortOrder\" desc=\"The order used in the collation of the index.\" /><input name=\"TableName\" desc=\"The name of the table to list indexes for.\" /></rsb:info><rsb:push op=\"coreListIndexes\" /></rsb:script>";
catalog.put("SYS_INDEXES.RSD", text);
// Input names ending in # take multiple values; here they are the page tokens and iterator ids to
// release when a result set closes.
text = "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\"><rsb:info title=\"sys_resultset_close\" description=\"It's invoked when the ResultSet is closed.\"><input name=\"pagetoken#\" desc=\"The page tokens of the resultset.\" /><input name=\"iteratorid#\" desc=\"The query iterator ids of the resultset.\" /></rsb:info><rsb:push op=\"parquetadoCloseResultSet\" /></rsb:script>";
catalog.put("SYS_RESULTSET_CLOSE.RSD", text);
text = "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\"><rsb:info title=\"Sys_ProcedureParameters\" description=\"This is a system table that provides a list of available parameters for a specified procedure.\"></rsb:info><rsb:set attr=\"operationName\" value=\"ListProcedureParams\" /><rsb:push op=\"utiladoFileBasedOperationCaller\" /></rsb:script>";
catalog.put("SYS_SPPARAMS.RSD", text);
text = "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\"><rsb:info title=\"sys_sps\" description=\"This lists the available procedures.\"><input name=\"procedureName\" description=\"The name of procedures\" /><output name=\"*\" description=\"The parameter of procedures.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"ListProcedures\" /><rsb:push op=\"utiladoFileBasedOperationCaller\" /></rsb:script>";
catalog.put("SYS_SPS.RSD", text);
// Has only a GET branch, which passes the caller's input to the column-listing operation.
text = "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\"><rsb:info title=\"sys_tablecolumns\" description=\"This is a system table that provides data from parquet files. Normally you do not use this table directly.\"><input name=\"*\" desc=\"sys_tablecolumns.\" /><input name=\"TableName\" desc=\"The name of the table.\" /></rsb:info><rsb:script method=\"GET\"><rsb:push op=\"parquetadoListColumns\" input=\"_input\" /></rsb:script></rsb:script>";
catalog.put("SYS_TABLECOLUMNS.RSD", text);
// Has three method branches: GET lists tables, POST creates one and DELETE drops one. The DELETE
// branch passes no _input.
text = "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\"><rsb:info title=\"sys_tables\" description=\"This is a system table that provides data from parquet files. Normally you do not use this table directly.\"><input name=\"*\" desc=\"sys_tables\" /></rsb:info><rsb:script method=\"GET\"><rsb:push op=\"parquetadoListTables\" input=\"_input\" /></rsb:script><rsb:script method=\"POST\"><rsb:push op=\"parquetadoCreateTable\" input=\"_input\" /></rsb:script><rsb:script method=\"DELETE\"><rsb:push op=\"parquetadoDropTable\" /></rsb:script></rsb:script>";
catalog.put("SYS_TABLES.RSD", text);
// Each rsb:check copies an input into an OAuthParam: attribute only when the caller supplied it,
// so an absent AccessType, Scope or AccessToken adds nothing. AccessToken is not declared, but it
// reaches the script through the wildcard input. The call then runs the OAuth operation with
// operation set to GetOAuthAccessToken and pushes each output item.
text = "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\"><rsb:info title=\"GetOAuthAccessToken\" description=\"Obtains the OAuth access token to be used for authentication with data sources using OAuth.\"><input name=\"Other_Options\" description=\"Other options to control behavior of OAuth.\" /><input name=\"Cert\" description=\"Path for a personal certificate .pfx file. Only available for OAuth 1.0.\" /><input name=\"Cert_Password\" description=\"Personal certificate password. Only available for OAuth 1.0.\" /><input name=\"AuthToken\" description=\"The request token returned by GetOAuthAuthorizationUrl. Available only for OAuth 1.0.\" /><input name=\"AuthKey\" description=\"The request secret key returned by GetOAuthAuthorizationUrl. Available only for OAuth 1.0.\" /><input name=\"AuthSecret\" description=\"TThe legacy name for AuthKey, included for compatibility.\" /><input name=\"Sign_Method\" description=\"The signature method used to calculate the signature for OAuth 1.0.\" values=\"HMAC-SHA1,PLAINTEXT\" default=\"HMAC-SHA1\" /><input name=\"GrantType\" description=\"Authorization grant type. Only available for OAuth 2.0.\" values=\"CODE,PASSWORD,CLIENT,REFRESH\" /><input name=\"Post_Data\" description=\"The post data to submit, if any.\" /><input name=\"AuthMode\" desc=\"The type of authentication mode to use.\" values=\"APP, WEB\" default=\"WEB\" /><input name=\"Verifier\" desc=\"The verifier code returned by the data source after permission for the app to connect has been granted.  WEB AuthMode only.\" /><input name=\"Scope\" desc=\"The scope of access to the APIs.  By default, access to all APIs used by this data provider will be specified.\" /><input name=\"CallbackURL\" desc=\"This field determines where the response is sent. \" /><input name=\"Prompt\" desc=\"This field indicates the prompt to present the user. It accepts one of the following values: NONE, CONSENT, SELECT ACCOUNT. The default is SELECT_ACCOUNT, so a given user will be prompted to select the account to connect to. If it is set to CONSENT, the user will see a consent page every time, even if they have previously given consent to the application for a given set of scopes. Lastly, if it is set to NONE, no authentication or consent screens will be displayed to the user.\" default=\"SELECT_ACCOUNT\" /><input name=\"AccessType\" desc=\"This field indicates if your application needs to access a Google API when the user is not present at the browser. This parameter defaults to ONLINE. If your application needs to refresh access tokens when the user is not present at the browser, then use OFFLINE. This will result in your application obtaining a refresh token the first time your application exchanges an authorization code for a user.\" /><input name=\"State\" desc=\"This field indicates any state that may be useful to your application upon receipt of the response. Your application receives the same value it sent, as this parameter makes a round-trip to Google authorization server and back. Uses include redirecting the user to the correct resource in your site, using nonces, and mitigating cross-site request forgery.\" /><input name=\"*\" /><output name=\"OAuthAccessToken\" desc=\"The authentication token returned from Google. This can be used in subsequent calls to other operations for this particular service.\" /><output name=\"OAuthAccessTokenSecret\" description=\"The OAuth access token secret.\" /><output name=\"OAuthRefreshToken\" desc=\"A token that may be used to obtain a new access token.\" /><output name=\"ExpiresIn\" desc=\"The remaining lifetime on the access token.\" /><output name=\"*\" description=\"Other outputs that may be returned by the data source.\" /></rsb:info><rsb:check attr=\"_input.AccessType\"><rsb:set attr=\"OAuthParam:access_type\" value=\"[_input.AccessType]\" /></rsb:check><rsb:check attr=\"_input.Scope\"><rsb:set attr=\"OAuthParam:scope\" value=\"[_input.Scope]\" /></rsb:check><rsb:check attr=\"_input.AccessToken\"><rsb:set attr=\"OAuthParam:access_token\" value=\"[_input.AccessToken]\" /></rsb:check><rsb:set attr=\"operation\" value=\"GetOAuthAccessToken\" /><rsb:call op=\"utiladoCloudOAuth\" out=\"toout\" ignoreprefix=\"ggl\"><rsb:push item=\"toout\" /></rsb:call></rsb:script>";
catalog.put("GETOAUTHACCESSTOKEN.RSB", text);
// Follows the same flow as the access-token script, without the AccessToken check. response_type
// is fixed to CODE and Operation is set to GetOAuthAuthorizationURL.
text = "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\"><rsb:info title=\"GetOAuthAuthorizationURL\" description=\"Obtains the OAuth authorization URL used for authentication with data sources using OAuth.\"><input name=\"Cert\" desc=\"Path for a personal certificate .pfx file. Only available for OAuth 1.0.\" /><input name=\"Cert_Password\" desc=\"Personal certificate password. Only available for OAuth 1.0.\" /><input name=\"Sign_Method\" desc=\"The signature method used to calculate the signature for OAuth 1.0.\" values=\"HMAC-SHA1,PLAINTEXT\" default=\"HMAC-SHA1\" /><input name=\"Scope\" desc=\"The scope of access to the APIs.  By default, access to all APIs used by this data provider will be specified.\" /><input name=\"CallbackURL\" desc=\"The URL the user will be redirected to after authorizing your application.\" /><input name=\"Prompt\" desc=\"This field indicates the prompt to present the user. It accepts one of the following values: NONE, CONSENT, SELECT ACCOUNT. The default is SELECT_ACCOUNT, so a given user will be prompted to select the account to connect to. If it is set to CONSENT, the user will see a consent page every time, even if they have previously given consent to the application for a given set of scopes. Lastly, if it is set to NONE, no authentication or consent screens will be displayed to the user.\" default=\"SELECT_ACCOUNT\" /><input name=\"AccessType\" desc=\"This field indicates if your application needs to access a Google API when the user is not present at the browser. This parameter defaults to ONLINE. If your application needs to refresh access tokens when the user is not present at the browser, then use OFFLINE. This will result in your application obtaining a refresh token the first time your application exchanges an authorization code for a user.\" /><input name=\"State\" desc=\"This field indicates any state that may be useful to your application upon receipt of the response. Your application receives the same value it sent, as this parameter makes a round-trip to the Google authorization server and back. Possible uses include redirecting the user to the correct resource in your site, using nonces, and mitigating cross-site request forgery.\" /><input name=\"Other_Options\" desc=\"Other options to control the behavior of OAuth.\" /><input name=\"*\" /><output name=\"AuthToken\" desc=\"The authorization token, passed into the GetOAuthAccessToken stored procedure.\" /><output name=\"AuthKey\" desc=\"The authorization secret token, passed into the GetOAuthAccessToken stored procedure.\" /><output name=\"AuthSecret\" desc=\"A legacy name used for AuthKey, accepted for compatibility.\" /><output name=\"URL\" desc=\"The URL to complete user authentication.\" /></rsb:info><rsb:check attr=\"_input.AccessType\"><rsb:set attr=\"OAuthParam:access_type\" value=\"[_input.AccessType]\" /></rsb:check><rsb:check attr=\"_input.Scope\"><rsb:set attr=\"OAuthParam:scope\" value=\"[_input.Scope]\" /></rsb:check><rsb:set attr=\"response_type\" value=\"CODE\" /><rsb:set attr=\"Operation\" value=\"GetOAuthAuthorizationURL\" /><rsb:call op=\"utiladoCloudOAuth\" out=\"toout\" ignoreprefix=\"ggl\"><rsb:push item=\"toout\" /></rsb:call></rsb:script>";
catalog.put("GETOAUTHAUTHORIZATIONURL.RSB", text);
// Returns file rows with names, timestamps and URI; CreatedAt is -1 when the storage has no
// creation time.
text = "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\"><rsb:info title=\"ListFiles\" desc=\"List all Parquet files stored in a local or cloud-based directory.\"><input name=\"Mask\" xs:type=\"string\" desc=\"Filter mask value. Ex: '*.parquet'\" /><input name=\"Path\" xs:type=\"string\" desc=\"The path to list files from. Relative to the URI provided in the connection.\" /><output name=\"FileName\" xs:type=\"string\" desc=\"Returns the file name.\" /><output name=\"TableName\" xs:type=\"string\" desc=\"Returns the table name for the specified file.\" /><output name=\"LastModified\" xs:type=\"long\" desc=\"Returns the unix timestamp when this file was last modified.\" /><output name=\"CreatedAt\" xs:type=\"long\" desc=\"Returns the unix timestamp when this file was created. Returns -1 when the storage does not support this field.\" /><output name=\"URI\" xs:type=\"string\" desc=\"Returns the URI.\" /></rsb:info><rsb:push op=\"parquetadoListFiles\" /></rsb:script>";
catalog.put("LISTFILES.RSB", text);
// Reuses the GetOAuthAccessToken operation, forcing grant_type REFRESH and authmode WEB, so the
// only input the caller must give is OAuthRefreshToken.
text = "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\"><rsb:info title=\"RefreshOAuthAccessToken\" description=\"Exchanges a refresh token for a new access token.\"><input name=\"OAuthRefreshToken\" desc=\"The refresh token returned from the original authorization code exchange.\" required=\"true\" /><input name=\"*\" /><output name=\"OAuthAccessToken\" desc=\"The authentication token returned from the data source. This can be used in subsequent calls to other operations for this particular service.\" /><output name=\"OAuthRefreshToken\" desc=\"The authentication token returned from the data source. This can be used in subsequent calls to other operations for this particular service.\" /><output name=\"ExpiresIn\" desc=\"The remaining lifetime on the access token.\" /></rsb:info><rsb:set attr=\"grant_type\" value=\"REFRESH\" /><rsb:set attr=\"authmode\" value=\"WEB\" /><rsb:set attr=\"Operation\" value=\"GetOAuthAccessToken\" /><rsb:call op=\"utiladoCloudOAuth\" out=\"toout\" ignoreprefix=\"ggl\"><rsb:push item=\"toout\" /></rsb:call></rsb:script>";
catalog.put("REFRESHOAUTHACCESSTOKEN.RSB", text);
// This script and SYS_INSTALLTRIALLICENSE push the same operation and differ only in their
// required inputs. Both are marked hidden.
text = "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\"><rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\"><input name=\"ProductKey\" required=\"true\" desc=\"The product key to be activated.\" /><input name=\"FileLocation\" required=\"true\" desc=\"The location to store the license file.\" /></rsb:info><rsb:push op=\"coreInstallLicense\" /></rsb:script>";
catalog.put("SYS_ACTIVATELICENSE.RSB", text);
// CacheType is limited to the listed values, and Name narrows the clearing to one table or
// procedure.
text = "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\"><rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\"><input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" /><input name=\"Name\" desc=\"The table or procedure name.\" /></rsb:info><rsb:push op=\"coreClearMetadataCache\" /></rsb:script>";
catalog.put("SYS_CLEARMETADATACACHE.RSB", text);
text = "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\"><rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\"><input name=\"Name\" required=\"true\" desc=\"The user name.\" /><input name=\"Email\" required=\"true\" desc=\"The user email address.\" /><input name=\"FileLocation\" required=\"true\" desc=\"The location to store the license file.\" /></rsb:info><rsb:push op=\"coreInstallLicense\" /></rsb:script>";
catalog.put("SYS_INSTALLTRIALLICENSE.RSB", text);
// Contains no operation, only a column definition: NextPageToken, flagged as an api_call extension
// inside a script marked internal.
text = "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\"><rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\"><attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" /></rsb:info></rsb:script>";
catalog.put("SYS_EXTENSIONCOLUMNS.RSD", text);
// Run by ScriptedConnection.generateSchemaFile: writes the schema file of TableName to FileName.
text = "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\"><rsb:info title=\"CreateSchema\" description=\"Writes the schema file (.rsd) of a table.\" other:ishidden=\"true\"><input name=\"TableName\" required=\"true\" desc=\"The table.\" /><input name=\"FileName\" required=\"true\" desc=\"The schema file to write.\" /><input name=\"CatalogName\" desc=\"The catalog of the table.\" /><input name=\"SchemaName\" desc=\"The schema of the table.\" /><output name=\"FileName\" desc=\"The schema file written.\" /></rsb:info><rsb:push op=\"coreCreateSchema\" /></rsb:script>";
// Stored under CREATESCHEMA.RSB; findScript accepts the name in any case because it upper-cases it
// before the lookup.
catalog.put("CREATESCHEMA.RSB", text);

		}
		
	}

	/**
	 * Points at a shared map from catalogs when the provider is known, and otherwise at the
	 * constructor's own empty map.
	 */
	private Hashtable<String,String> scripts;
	/**
	 * Points at the provider's list in rowsByProvider when the provider is known, and otherwise at
	 * the constructor's own empty list.
	 */
	private List<String[]> rows;

	/**
	 * The constructor is private, so instances come only from forProvider or getDefault. The empty
	 * defaults mean an unknown provider yields a catalog with no scripts and no rows, rather than
	 * null fields.
	 */
	private SystemTableCatalog() {
		this.scripts = new Hashtable<String,String>();
		this.rows = new ArrayList<String[]>();
	}

	/**
	 * Upper-cases the name before the lookup, so sys_tables.rsd finds SYS_TABLES.RSD. A null or
	 * empty name returns null without touching the map, and so does a name that is not present.
	 */
	public String findScript(String name) {
		String result = null;
		if (name != null && name.length() > 0) {
			name = name.toUpperCase();
			if (scripts.containsKey(name)) {
				result = scripts.get(name);
			}
		}
		return result;
	}

	/**
	 * Returns the list itself, not a copy. For Parquet this is the single list in rowsByProvider,
	 * so a change made through one instance shows in every other.
	 */
	public List<String[]> getRows() {
		return rows;
	}
	 
	/**
	 * True exactly when findScript finds text, so the same case-insensitive matching and null or
	 * empty handling apply.
	 */
	public boolean hasScript(String name) {
		return findScript(name) != null;
	}
	
	/**
	 * Copies the keys into an array sized from size(). The order follows Hashtable enumeration,
	 * not the order of the puts in the static block, and the names come back upper case.
	 */
	public String[] getScriptNames() {
		Enumeration<String> keys = this.scripts.keys();
		String[] result = new String[this.scripts.size()];
		int index = 0;
		while (keys.hasMoreElements()) {
			result[index++] = keys.nextElement();
		}
		return result;
	}


	/**
	 * Each call builds a new instance, but all of them share the Parquet script map and row list.
	 */
	public static SystemTableCatalog getDefault() throws QueryException {
		return forProvider("Parquet");
	}
	
	/**
	 * Matching is case-insensitive: parquet and Parquet both match PARQUET. A null prefix throws
	 * NullPointerException from toUpperCase.
	 */
	public static boolean hasProvider(String prefix) {
		prefix = prefix.toUpperCase();
		return catalogs.containsKey(prefix);
	}

	/**
	 * An unknown prefix is not an error: the result keeps its empty defaults, so findScript
	 * returns null for every name. A null prefix throws NullPointerException from toUpperCase.
	 */
	public static SystemTableCatalog forProvider(String prefix) throws QueryException {
		prefix = prefix.toUpperCase();
		SystemTableCatalog result = new SystemTableCatalog();
		if (catalogs.containsKey(prefix)) {
			// Assigns the static map itself rather than a copy, so every instance for this
			// provider reads the same entries.
			result.scripts = catalogs.get(prefix);
			// Taken from rowsByProvider under the same upper-case key, so the result holds
			// whatever list initRowsByProvider registered for this prefix.
			result.rows = rowsByProvider.get(prefix);
		}
		return result;	
	}
	
	/**
	 * Creates the Parquet row list and registers it before populating it, so the list is reachable
	 * under PARQUET whatever populateRows adds.
	 */
	private static void initRowsByProvider() {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		rowsByProvider.put("Parquet".toUpperCase(), rows);
		populateRows(rows);
	}
	
	/**
	 * Adds rows to the given list in place. It runs during class initialization, before the script
	 * maps are built.
	 */
	private static void populateRows(List<String[]> rows) {
	}

}
