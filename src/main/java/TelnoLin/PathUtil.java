/*
 * Handles storage paths and URIs for the data sources: it finds the root prefix of a URI by
 * scheme, splits off leading segments, and joins, trims and resolves paths with either "/" or the
 * platform separator. configure fills a record from the connection properties in a fixed order,
 * resolving the connection URI once and caching it as "_URI", then the record's own URI, and
 * finally handing the record to the resolved SourceHandler and validating StorageBaseURL.
 * resolveUris normalizes each entry of a separator-delimited URI list and, when asked, probes
 * remote entries and marks folders with a trailing separator. The remaining helpers ask a
 * FileWriter whether a URI is a file, a folder or missing.
 */
package TelnoLin;

import java.io.File;

public class PathUtil {
    public static String stripRootPrefix(String p) {
        String rootPrefix = getRootPrefix(p);
        return p.substring(Math.min(rootPrefix.length(), p.length()));
    }

    public static String getRootPrefix(String p) {
        String ret = null;

        // Matching is done on the lowercased copy, so every prefix this returns is lowercase.
        String lpath = p.toLowerCase();
        if (lpath.startsWith("sp://https://") || lpath.startsWith("sp://http://")) {
            RegexMatcher matcher = new RegexMatcher("([a-zA-Z]+:\\/\\/[a-zA-Z]+:\\/\\/(?:[^\\/])+)(\\/.*){0,1}");
            if (matcher.matches(lpath) && matcher.match(lpath).group(1) != null) {
                ret = matcher.match(lpath).group(1) + '/';
            }
            
        } else if (lpath.startsWith("ftp://") || lpath.startsWith("ftps://") || lpath.startsWith("sftp://")
                || lpath.startsWith("webhdfs://") || lpath.startsWith("webhdfss://")) {
            RegexMatcher matcher = new RegexMatcher("([a-z]+:\\/\\/(?:[^\\/])+:[0-9]+)(\\/.*){0,1}");
            if (matcher.matches(lpath) && matcher.match(lpath).group(1) != null) {
                ret = matcher.match(lpath).group(1) + '/';
            } else {
                // try default port
                matcher = new RegexMatcher("([a-z]+:\\/\\/(?:[^\\/])+)(\\/.*){0,1}");
                if (matcher.matches(lpath) && matcher.match(lpath).group(1) != null) {
                    ret = matcher.match(lpath).group(1) + '/';
                }
            }
            
        } else if (lpath.startsWith("abfs")) {
            // A full endpoint host is preferred to a bare account name; either way everything
            // before the first "/" of the path is kept.
            RegexMatcher matcherEnd = new RegexMatcher("(abfs[s]{0,1}:\\/\\/[a-z0-9-]+@[a-z0-9]+\\.dfs\\.core\\.windows\\.net)(\\/.*){0,1}");
            RegexMatcher matcherAccount = new RegexMatcher("(abfs[s]{0,1}:\\/\\/[a-z0-9-]+)(\\/.*){0,1}");
            
            if (matcherEnd.matches(lpath)) {
                ret = matcherEnd.match(lpath).group(1) + '/';
            } else if (matcherAccount.matches(lpath)) {
                ret = matcherAccount.match(lpath).group(1) + '/';
            }
        } else if (lpath.startsWith("onelake")) {
            // The first two segments after the handler's root prefix form the filesystem name used
            // in the prefix.
            String filesystemName = getLeadingSegments(lpath, null, 2);
            ret = "onelake://" + filesystemName + '/';
            
        } else {
            boolean foundStandardSchema = false;
            String[] standardSchemas = {"s3://", "wasabi://", "os://", "gs://", "ibmobjectstorage://"};
            for (String schema : standardSchemas) {
                if (lpath.startsWith(schema)) {
                    String bucketName = getRelativePath(lpath, null);
                    ret = schema + (StringUtils.isEmpty(bucketName) ? "" : bucketName + '/');
                    foundStandardSchema = true;
                    break;
                }
            }

            if (!foundStandardSchema) {
                RegexMatcher matcher = new RegexMatcher("(^[a-z0-9]+:\\/\\/).*");
                if (matcher.matches(lpath)) {
                    ret = matcher.match(lpath).group(1);
                }
            }
        }

        // The empty string is returned when no branch set a prefix, so callers can take its length
        // without a null check.
        return StringUtils.firstNonEmpty(ret, "");
    }

    public static String getRelativePath(String p, PropertySource props) {
        return getLeadingSegments(p, props, 1);
    }

    public static String getLeadingSegments(String p, PropertySource props, int numSegments) {
        // ret keeps the path as given, while the prefix test below runs on the normalized copy.
        String ret = p;

        if (StringUtils.isEmpty(p)) {
            return p;
        }

        p = StringUtils.normalize(p);
        SourceHandler handler = SourceResolver.resolve(p, props);
        String rootPrefix = handler.getRootPrefix();
        int rootPrefixLength = rootPrefix.length();
        if (!StringUtils.isEmpty(rootPrefix) && StringUtils.startsWith(p, rootPrefix, true)) {
            ret = ret.substring(rootPrefixLength);
        }

        String[] rest = StringUtils.split(ret, true, "/", true);
        // At most numSegments segments are joined: with segments a, b and c and numSegments 2 the
        // result is "a/b"; Math.min covers paths with fewer segments.
        return StringUtils.join("/", rest, 0, Math.min(numSegments, rest.length));
    }

    public static boolean isRemoteSource(String uri) {
        if (StringUtils.isEmpty(uri)) {
            return false;
        }

        SourceHandler handler = SourceResolver.resolve(uri, null);
        return FileSystemUtil.isUriBased(handler);
    }

    public static void configure(ActionContext context, ColumnRecord record, Connection connection) throws ActionException {
        configure(SourceHandlers.DEFAULT, context, record, connection);
    }

    public static void configure(SourceHandler handler, ActionContext context, ColumnRecord record,
        Connection connection) throws ActionException {
        // A separator set on the record wins over the one on the connection; when both are empty
        // each URI string is treated as a single entry.
        final String separator = StringUtils.firstNonEmpty(record.get("URISeparator"), connection.get("URISeparator"));

        // The connection URI is resolved only once, against an empty record with probing enabled,
        // and cached in "_URI" for later calls.
        if (StringUtils.isEmpty(connection.get("_URI"))) {
            ColumnRecord emptyRecord = ColumnRecordFactory.create();
            String connectionUri = buildUri(connection, null);
            connectionUri = resolveUris(connection, emptyRecord, connectionUri, separator, true);
            connection.put("_URI", connectionUri);
        }

        String uri = buildUri(connection, record);
        // A URI built from the connection alone is already resolved and stored in "_URI", so only
        // a URI set on the record itself needs resolving here.
        if (!StringUtils.isEmpty(record.get("URI"))) {
            uri = resolveUris(connection, record, uri, separator, false);
        }
        record.put("URI", uri);

        configureSource(uri, handler, record, connection, context);
    }

    /**
     * No URI is passed, so a DEFAULT handler is resolved with a null URI inside configureSource.
     */
    public static void configure(SourceHandler handler, ColumnRecord record, Connection connection,
            ActionContext context) throws ActionException {
        configureSource(null, handler, record, connection, context);
    }

    private static void configureSource(String uri, SourceHandler handler, ColumnRecord config,
            Connection props, ActionContext context) throws ActionException {
        // Every copy below fills a key only when the record has no value of its own, so settings
        // on the record always beat those on the connection.
        QueryUtils.applyQueryDefaults(config, props);

        copyIfMissing(props, config, "user");
        copyIfMissing(props, config, "password");
        copyIfMissing(props, config, "StorageBaseURL");

        // StorageBaseURL falls back to the connection's url and then to CustomURL.
        if (StringUtils.isEmpty(config.get("StorageBaseURL"))) {
            if (!StringUtils.isEmpty(props.get("url"))) {
                config.put("StorageBaseURL", props.get("url"));
            } else if (!StringUtils.isEmpty(props.get("CustomURL"))) {
                config.put("StorageBaseURL", props.get("CustomURL"));
            }
        }

        copyIfMissing(props, config, "IncludeFiles");
        copyIfMissing(props, config, "ExcludeFiles");
        if (StringUtils.isEmpty(config.get("IncludeSubdirectories"))) {
            // The double-underscore property is preferred to the plain IncludeSubdirectories
            // property.
            String includeSubdirectories =
                    StringUtils.firstNonEmpty(props.get("__IncludeSubdirectories"), props.get("IncludeSubdirectories"));
            if (!StringUtils.isEmpty(includeSubdirectories)) {
                config.put("IncludeSubdirectories", includeSubdirectories);
            }
        }

        copyIfMissing(props, config, "DirectoryRetrievalDepth");
        copyIfMissing(props, config, "OverrideCharset");

        copyIfMissing(props, config, "kerberostoken");

        copyIfMissing(props, config, "QuoteCharacter");
        copyIfMissing(props, config, "QuoteEscapeCharacter");

        if (StringUtils.isEmpty(config.get("authscheme"))) {
            String authScheme = props.get("authscheme");
            if (!StringUtils.isEmpty(authScheme)) {
                // KERBEROSDELEGATION is stored under the record as PROPRIETARY; any other scheme
                // is copied as given.
                if (StringUtils.equalsIgnoreCase(authScheme, "KERBEROSDELEGATION")) {
                    authScheme = "PROPRIETARY";
                }
                config.put("authscheme", authScheme);
            }
        }
        
        applyOAuthSettings(config, props);
        
        // A DEFAULT handler is replaced by one chosen from the URI, so apply always runs on a
        // handler resolved for this source.
        if (handler == SourceHandlers.DEFAULT) {
            handler = SourceResolver.resolve(uri, props);
        }

        // The handler may add or change settings, which is why StorageBaseURL is checked only
        // after this call.
        handler.apply(props, context, config);

        // Validate the storage base url
        validateStorageBaseUrl(config, (String)null);
    }

    public static void applyOAuthSettings(ColumnRecord config, PropertySource props) throws ActionException {
        // The record's OAuthVersion always wins; the connection's version is copied only when the
        // record has no version or "disabled" and the connection's own is not "disabled".
        if (!StringUtils.isEmpty(config.get("OAuthVersion"))) {
            config.put("version", config.get("OAuthVersion"));
        } else if ((StringUtils.isEmpty(config.get("version")) || config.get("version").toLowerCase().equals("disabled")) && !StringUtils.isEmpty(props.get("OAuthVersion")) && !props.get("OAuthVersion").toLowerCase().equals("disabled")) {
            config.put("version", props.get("OAuthVersion"));
        }

        // Unlike the keys below, an access token on the connection overwrites whatever token the
        // record already holds.
        if (!StringUtils.isEmpty(props.get("OAuthAccessToken"))) {
            config.put("token", props.get("OAuthAccessToken"));
            config.put("OAuthAccessToken", props.get("OAuthAccessToken"));
        }
        if (StringUtils.isEmpty(config.get("token_secret")) && !StringUtils.isEmpty(props.get("OAuthAccessTokenSecret"))) {
            config.put("token_secret", props.get("OAuthAccessTokenSecret"));
        }
        if (StringUtils.isEmpty(config.get("client_id")) && !StringUtils.isEmpty(props.get("OAuthClientId"))) {
            config.put("client_id", props.get("OAuthClientId"));
        }
        if (StringUtils.isEmpty(config.get("client_secret")) && !StringUtils.isEmpty(props.get("OAuthClientSecret"))) {
            config.put("client_secret", props.get("OAuthClientSecret"));
        }
        if (StringUtils.isEmpty(config.get("launch_browser_cmd")) && !StringUtils.isEmpty(props.get("OAuthLaunchBrowserCmd"))) {
            config.put("launch_browser_cmd", props.get("OAuthLaunchBrowserCmd"));
        }
    }

    public static void applyAwsSettings(ColumnRecord config, PropertySource props, String uri) throws ActionException {
        // The properties are cast to Connection, so the credential lookup requires a Connection at
        // runtime.
        AwsCredentialsResolver.resolveCredentials(config, (Connection) props);
        
        String region = props.get("Region");
        // The Region property wins; the uri argument is used only as its fallback value, and
        // Region is left unset when both are missing.
        if (uri != null || !StringUtils.isEmpty(region)) {
            config.put("Region", StringUtils.firstNonEmpty(region, uri));
        }

        if (StringUtils.isEmpty(config.get("UseVirtualHosting"))) {
            // UseVirtualHosting defaults to "true" when neither the record nor the connection sets
            // it.
            config.put("UseVirtualHosting", StringUtils.firstNonEmpty(props.get("UseVirtualHosting"), "true"));
        }
    }

    public static void applyAzureSettings(ColumnRecord config, PropertySource props) throws ActionException {
        QueryUtils.applyQueryDefaults(config, props);

        // Keep the configured account, else fall back to the connection's AzureStorageAccount,
        // then AzureAccount, and finally the generic Account property.
        config.put("account", StringUtils.firstNonEmpty(config.get("account"), 
                        StringUtils.firstNonEmpty(props.get("AzureStorageAccount"), StringUtils.firstNonEmpty(props.get("AzureAccount"), props.get("Account")))));
        
        // AzureAccessKey is preferred to the generic accesskey property.
        if (StringUtils.isEmpty(config.get("accesskey"))) {
        		if (!StringUtils.isEmpty(props.get("AzureAccessKey"))) {
        			config.put("accesskey", props.get("AzureAccessKey"));
        		} else if (!StringUtils.isEmpty(props.get("accesskey"))) {
        			config.put("accesskey", props.get("accesskey"));
        		}
        }
    	    // The prefixed AzureSharedAccessSignature property is preferred to
    	    // SharedAccessSignature.
    	    if (StringUtils.isEmpty(config.get("AzureSharedAccessSignature"))) {
	        if (!StringUtils.isEmpty(props.get("AzureSharedAccessSignature"))) {
	        		config.put("AzureSharedAccessSignature", props.get("AzureSharedAccessSignature"));
	        } else if (!StringUtils.isEmpty(props.get("SharedAccessSignature"))) {
	        		config.put("AzureSharedAccessSignature", props.get("SharedAccessSignature"));
	        }
	    }
	    
		// This key is always overwritten from the connection, defaulting to GLOBAL, even if the
		// record held a value.
		config.put("AzureEnvironment", StringUtils.firstNonEmpty(props.get("AzureEnvironment"), "GLOBAL"));
    }

    public static void validateStorageBaseUrl(ColumnRecord record, String example) throws ActionException {
        String baseUrl = record.get("StorageBaseURL");

        // Only a missing key is skipped; any other value, compared without regard to case, must
        // start with an http or https scheme.
        if (baseUrl == null) {
            return;
        }

        baseUrl = baseUrl.toLowerCase();

        if (!baseUrl.startsWith("http://") && !baseUrl.startsWith("https://")) {
            String errorMessage = "StorageBaseURL must start with 'http://' or 'https://'.";

            if (example != null) {
                errorMessage += " Examples: " + example;
            }

            throw Messages.createError(errorMessage);
        }
    }

    private static void copyIfMissing(PropertySource props, ColumnRecord record, String key) throws ActionException {
        String value = props.get(key);
        if (StringUtils.isEmpty(record.get(key)) && !StringUtils.isEmpty(value)) {
            record.put(key, value);
        }
    }

    public static String resolveUris(Connection connection, ColumnRecord config, String urisString, String separator, boolean unsafe) throws ActionException {
        ActionContext context = new ActionContextBuilder().build();
        context.set("connection", connection);

        String[] uris;
        if (StringUtils.isEmpty(separator)) {
            uris = new String[] { StringUtils.trim(urisString) };
        } else {
            uris = StringUtils.split(urisString, true, separator, true);
        }

        StringBuilder result = new StringBuilder();

        for (int i = 0; i < uris.length; ++i) {
            String uri = uris[i];
            if (StringUtils.isEmpty(uri)) {
                continue;
            }

            // The separator goes in only between kept entries, so skipped empties leave no doubled
            // separators.
            if (result.length() > 0) {
                result.append(separator);
            }

            SourceResolver.prepareUri(connection, config, uri);

            SourceHandler srcHandler = SourceResolver.resolve(uri, connection); 

            String currentSeparator = getSeparator(srcHandler);

            // The check runs only when the whole string resolves to DEFAULT, and skips wildcards,
            // entries starting with "{", network paths and inline content; a missing file or
            // folder becomes a user-facing error.
            if (SourceResolver.resolve(urisString, connection) == SourceHandlers.DEFAULT) {
                if (uri.indexOf('*') < 0 && !uri.startsWith("{") && !StringUtils.isNetworkPath(uri) && !StringUtils.isInlineContent(uri)) {
                    try {
                        StringUtils.checkAccessible(uri, StringUtils.getRootDir(uri));
                    } catch (Exception e) {
                        throw Messages.createError("The specified data source '{0}' is not valid, please make sure the file or folder exists.",
                                uri);
                    }
                }
            }

            String normalizedUri;

            if (srcHandler == SourceHandlers.LOCAL_FILE) {
                normalizedUri = FileSystemUtil.toUriPath(stripRootPrefix(uri));
            } else {
                normalizedUri = StringUtils.replace(uri, File.separator, "/");

                if (srcHandler == SourceHandlers.SHAREPOINT) {
                    // A bare SharePoint scheme with no path is mapped to the Documents library
                    // root.
                    if (normalizedUri.endsWith("://")) {
                        normalizedUri = "sp://Documents/";
                    }
                }
            }

            // Entries that already end with the separator, or with the separator and "*", are
            // taken as folders and not probed.
            if (unsafe && srcHandler != SourceHandlers.DEFAULT && !normalizedUri.endsWith(currentSeparator) && !normalizedUri.endsWith(currentSeparator + "*")) {
                // Probe with a copy of the record so the check does not alter the caller's settings
                ColumnRecord copy = ColumnRecordFactory.copy(config);
                copy.put("URI", normalizedUri);

                configureSource(normalizedUri, srcHandler, copy, connection, context);

                WriteSpec.Kind kind = getSourceKind(normalizedUri, context, copy);
                if (kind == WriteSpec.Kind.DIRECTORY) {
                    normalizedUri += currentSeparator;
                }
            }
        
            result.append(normalizedUri);
        }

        return result.toString();
    }

    /**
     * The URI is taken from the first non-empty source in this order: the record's URI, the cached
     * "_URI", URI, DataSource, ExcelFile, and finally "".
     */
    public static String buildUri(PropertySource props, ColumnRecord config) throws ActionException {
        String uri = "";

        if (config != null) {
            uri = config.get("URI");
        }

        uri = StringUtils.firstNonEmpty(uri, props.get("_URI"));
        uri = StringUtils.firstNonEmpty(uri, props.get("URI"));
        uri = StringUtils.firstNonEmpty(uri, props.get("DataSource"));
        uri = StringUtils.firstNonEmpty(uri, props.get("ExcelFile"));
        uri = StringUtils.firstNonEmpty(uri, "");

        SourceResolver.prepareUri(props, config, uri);

        return uri;
    }

    public static WriteSpec.Kind getSourceKind(String uri, ActionContext context, ColumnRecord config) throws ActionException {
        uri = StringUtils.trim(uri);

        FileWriteJob job = new FileWriteJob(context, config, uri);
        SourceHandler handler = job.getSourceKind();
        WriteSpec spec = new WriteSpec(handler, job.getOptions());
        
        // A handler that reports a local file is treated as a file without any status check.
        if (handler.isLocalFile()) {
            return WriteSpec.Kind.FILE;
        }

        // For this handler a status lookup that finds nothing or fails falls through to the
        // separator and status checks below.
        if (handler == SourceHandlers.LOCAL_FILE) {
            FileWriter writer = job.getFileWriter();
            try {
                FileStatus status = writer.status(spec);
                switch (status.kind) {
                case FILE:
                    return WriteSpec.Kind.FILE;
                case DIRECTORY:
                    return WriteSpec.Kind.DIRECTORY;
                case NOT_FOUND:
                    break;
                default:
                    break;
                }
            } catch (Exception exc) {
                job.getLogger().log(1, ErrorCodes.GENERAL_ERROR, exc);
            } finally {
                writer.close();
            }
        }

        String separator = getSeparator(handler);
        // An empty URI or one ending with the handler's separator counts as a folder without
        // asking the writer.
        if (StringUtils.isEmpty(uri) || StringUtils.endsWith(uri, separator, false)) {
            return WriteSpec.Kind.DIRECTORY;
        }

        FileWriter writer = job.getFileWriter();
        try {
            FileStatus status = writer.status(spec);

            switch (status.kind) {
            case FILE:
                return WriteSpec.Kind.FILE;
            case DIRECTORY:
                return WriteSpec.Kind.DIRECTORY;
            case NOT_FOUND:
                return WriteSpec.Kind.UNKNOWN;
            default:
                return WriteSpec.Kind.UNKNOWN;
            }
        } catch (Exception exc) {
            job.getLogger().log(1, ErrorCodes.GENERAL_ERROR, exc);
        } finally {
            writer.close();
        }

        return WriteSpec.Kind.UNKNOWN;
    }

    public static boolean exists(String uri, ActionContext context, ColumnRecord config) throws ActionException {
        FileWriteJob job = new FileWriteJob(context, config, uri);

        FileWriter writer = job.getFileWriter();
        try {
            WriteSpec spec = new WriteSpec(job.getSourceKind(), job.getOptions());
            FileStatus status = writer.status(spec);
            // Any status other than NOT_FOUND counts as present; errors from the lookup propagate
            // to the caller.
            return status.kind != FileStatus.Kind.NOT_FOUND;
        } finally {
            writer.close();
        }
    }

	public static String getParentPath(String path) {
		if (StringUtils.isEmpty(path)) {
			return null;
		}
		String rootPath = getRootPrefix(path);
		if (path.length() <= rootPath.length()) {
			return null;
		}
		char lastChar = path.charAt(path.length() - 1);
		if (lastChar == '/' || lastChar == '\\') {
			path = path.substring(0, path.length() - 1);
		}
		int sepIndex = Math.max(path.lastIndexOf("/"), path.lastIndexOf("\\"));
		if (sepIndex == -1) {
			return null;
		}
		return path.substring(0, sepIndex + 1);
	}

    /**
     * Whether the path names a folder: one that ends with a separator, or a local folder that is
     * there.
     */
    public static boolean isDirectory(String path) {
        // && binds tighter than ||, so the local folder check runs only for paths without a
        // trailing separator, and never for remote sources.
        return endsWithSeparator(path) || !isRemoteSource(path) && new java.io.File(path).isDirectory();
    }

    public static boolean endsWithSeparator(String s) {
        if (StringUtils.isEmpty(s)) {
            return false;
        }
        // Both "/" and the platform separator count, so on Windows either "\\" or "/" ends a
        // folder path.
        return StringUtils.endsWith(s, "/", false) || StringUtils.endsWith(s, File.separator, false);
    }

    public static boolean startsWithSeparator(String s) {
        if (StringUtils.isEmpty(s)) {
            return false;
        }
        return StringUtils.startsWith(s, "/", false) || StringUtils.startsWith(s, File.separator, false);
    }

    public static String stripLeadingSlash(String s) {
        if (!StringUtils.isEmpty(s) && StringUtils.startsWith(s, "/", false)) {
            return s.substring(1);
        }
        return s;
    }

    /**
     * A path under an Azure filesystem as its keys name it: without the leading slash, "" for the
     * filesystem itself.
     */
    public static String normalize(String path) {
        return stripLeadingSlash(path);
    }

    public static String stripTrailingSlash(String s) {
        if (!StringUtils.isEmpty(s) && StringUtils.endsWith(s, "/", false)) {
            return s.substring(0, s.length() - 1);
        }
        return s;
    }

    public static String trailingSlashOrEmpty(String path) {
        return ensureTrailingSlash(path, "");
    }

    /**
     * An existing "/" or platform separator is kept; otherwise "/" is appended, and an empty path
     * gives defaultValue.
     */
    public static String ensureTrailingSlash(String path, String defaultValue) {
        if (StringUtils.isEmpty(path)) {
            return defaultValue;
        }
        
        if (!endsWithSeparator(path)) {
            return path + "/";
        }
        return path;
    }

    public static String getSeparator(SourceHandler handler) {
        // URI-based sources always use "/", while local paths use the platform separator.
        return FileSystemUtil.isUriBased(handler) ? "/" : File.separator;
    }

    public static String joinWithSlash(String prefix, String path) {
        return joinPath(prefix, path, "/");
    }

    public static String joinPath(String left, String right, SourceHandler handler) {
        return joinPath(left, right, getSeparator(handler));
    }

    public static String joinPath(String left, String right, String separator) {
        if (StringUtils.isEmpty(left) && StringUtils.isEmpty(right)) {
            return "";
        }

        if (StringUtils.isEmpty(left)) {
            return right;
        }

        if (StringUtils.isEmpty(right)) {
            return left;
        }

        // Only one side needs a separator to join directly: ("a/", "b") gives "a/b", while ("a",
        // "b") with "/" gives "a/b".
        if (endsWithSeparator(left) || startsWithSeparator(right)) {
            return left + right;
        }
        return left + separator + right;
    }

    public static String getTempFolder(Connection props) {
        // TemporaryLocalFolder wins over Location; with neither set, a folder under the
        // application data directory is used.
        String tempFolder = StringUtils.firstNonEmpty(props.get("TemporaryLocalFolder"), props.get("Location"));
        if (StringUtils.isEmpty(tempFolder)) {
        	tempFolder = StringUtils.joinPath(StringUtils.getAppDataDir(), "SampleVendor/Parquet");
        }

        // The folder is made absolute and created if needed, so callers always get an existing
        // absolute path.
        tempFolder = new File(tempFolder).getAbsolutePath();
        StringUtils.ensureDirectory(tempFolder);

        return tempFolder;
    }

    public static boolean isRecursive(FileWriteJob job) throws ActionException {
        // recursion requires IncludeSubdirectories to be true and a DirectoryRetrievalDepth other than 0.
        return job.getBoolean("IncludeSubdirectories", false) && job.getInt("DirectoryRetrievalDepth", -1) != 0;
    }

    public static FileResult getFileInfo(FileWriter writer, WriteSpec spec) throws ActionException {
        try {
            return writer.statFile(spec);
        } catch (WriteErrorException e) {
            int errorCode = e.getErrorCode();
            // These five error codes are reported as a not-found result instead of an error; any
            // other write error is rethrown.
            if (errorCode == 524290 ||
                errorCode == 524294 ||
                errorCode == 524289 ||
                errorCode == 524291 ||
                errorCode == 524292)
            {
                return FileSystemUtil.notFound();
            }

            throw e;
        }
    }

    public static ParseOptions createParseOptions(String tcp) {
        ParseOptions options = new ParseOptions();
        options.setEnabled(true);
        options.addOption("StringProcessingOptions=3");
        options.setValue(tcp);
        // finish() is called last, after the option and the value are set.
        options.finish();
        return options;
    }

    public static String resolvePath(String href, String baseUri) {
        if (StringUtils.isEmpty(href)) {
            return href;
        }

        if (StringUtils.startsWith(href, "file://", true)) {
            href = href.substring("file://".length());
            return resolvePath(href, baseUri);
        }

        if (isAbsolutePath(href)) {
            return href;
        }

        // Any other URI with a scheme is returned unchanged and is never joined to the base.
        if (href.contains("://")) {
            return href;
        }

        if (StringUtils.isEmpty(baseUri)) {
            return href;
        }

        String dirPrefix = getDirectoryPrefix(baseUri);
        if (StringUtils.isEmpty(dirPrefix)) {
            return href;
        }

        return dirPrefix + href;
    }

    public static boolean isAbsolutePath(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }

        if (path.charAt(0) == '/' || path.charAt(0) == '\\') {
            return true;
        }

        // A drive letter followed by a colon, as in "C:", also counts as absolute.
        if (path.length() >= 2 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':') {
            return true;
        }

        return false;
    }

    public static String getDirectoryPrefix(String baseUri) {
        if (StringUtils.isEmpty(baseUri)) {
            return "";
        }

        if (baseUri.endsWith("/") || baseUri.endsWith("\\")) {
            return baseUri;
        }

        // Everything up to and including the last separator is kept; a base with no separator
        // gives "", and the href is then left as it is.
        int index = Math.max(baseUri.lastIndexOf('/'), baseUri.lastIndexOf('\\'));
        if (index >= 0) {
            return baseUri.substring(0, index + 1);
        }

        return "";
    }
}
