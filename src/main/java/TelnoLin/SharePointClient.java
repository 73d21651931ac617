package TelnoLin;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The raw writer of SharePoint on the REST API of the site StorageBaseURL: the names of its specs
 * are [library title]/[path] ("" below the library is its root folder, a path ending in "/" a
 * folder). A library is found by its title (its RootFolder), a folder's entries are its Files and
 * Folders, a file's content is its $value; uploads go to the folder's Files/add with the digest of
 * contextinfo, deletes are DELETEs. The Azure AD AuthSchemes send the bearer token
 * OAuthAccessToken, an SSO sign-in its cookies (SSOCookie), others HTTP Basic authentication with
 * User and Password.
 */
class SharePointClient extends RestFileWriter {

    private final Map<String, String> libraries = new HashMap<>();

    private String digest;

    SharePointClient(FileWriteJob job, JobContext context) {
        super(job, context);
    }

    private String api(String path) {
        return PathUtil.stripTrailingSlash(context.get("StorageBaseURL").trim()) + "/_api/web/" + path;
    }

    private static String quote(String value) {
        return "('" + StringUtils.urlEncode(value.replace("'", "''")) + "')";
    }

    @Override
    protected void prepare(SignedRequest request) throws ActionException {
        HttpRequestSettings settings = request.getSettings();
        settings.setAccept("application/json;odata=nometadata");
        settings.addErrorMessagePath("/json/odata.error/message/value");
        settings.addErrorMessagePath("/json/error/message/value");
        if (SourceHandler.signsIn(context.get("authscheme")))
            settings.setAuthorization("Bearer " + context.get("OAuthAccessToken"));
        else if (!StringUtils.isEmpty(context.get("SSOCookie")))
            request.addHeader("Cookie", context.get("SSOCookie"));
        else
            settings.setAuthorization("Basic " + StringUtils.encode((context.get("user") + ":" + context.get("password")).getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The server-relative URL of a key: the root folder of its library, then the rest.
     */
    private String serverUrl(String key) throws ActionException {
        String path = PathUtil.stripTrailingSlash(key);
        int slash = path.indexOf('/');
        String title = slash < 0 ? path : path.substring(0, slash);
        if (!libraries.containsKey(title))
            libraries.put(title, new JSONObject(send("GET", api("lists/GetByTitle" + quote(title) + "/RootFolder?$select=ServerRelativeUrl"), null))
                    .getString("ServerRelativeUrl"));
        return PathUtil.stripTrailingSlash(libraries.get(title)) + (slash < 0 ? "" : path.substring(slash));
    }

    /**
     * The digest that changes ask for, from contextinfo.
     */
    private String digest() throws ActionException {
        if (digest == null) {
            String url = PathUtil.stripTrailingSlash(context.get("StorageBaseURL").trim()) + "/_api/contextinfo";
            digest = new JSONObject(send("POST", url, null)).getString("FormDigestValue");
        }
        return digest;
    }

    @Override
    public FileStatus status(WriteSpec spec) throws ActionException {
        try {
            String url = serverUrl(spec.getName());
            if (!spec.getName().endsWith("/") && spec.getName().indexOf('/') > 0) {
                try {
                    send("GET", api("GetFileByServerRelativeUrl" + quote(url)), null);
                    return new FileStatus(FileStatus.Kind.FILE);
                } catch (WriteErrorException e) {
                    // not a file: a folder, or nothing
                }
            }
            JSONObject folder = new JSONObject(send("GET", api("GetFolderByServerRelativeUrl" + quote(url) + "?$select=Exists"), null));
            return new FileStatus(folder.optBoolean("Exists", true) ? FileStatus.Kind.DIRECTORY : FileStatus.Kind.NOT_FOUND);
        } catch (WriteErrorException e) {
            return new FileStatus(FileStatus.Kind.NOT_FOUND);
        }
    }

    /**
     * The files and folders of a folder, and with recursive those of its folders.
     */
    @Override
    protected void list(String key, boolean recursive, FileResult result) throws ActionException {
        String prefix = key.isEmpty() || key.endsWith("/") ? key : key + "/";
        String folder = api("GetFolderByServerRelativeUrl" + quote(serverUrl(prefix)));
        JSONArray files = new JSONObject(send("GET", folder + "/Files", null)).getJSONArray("value");
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            WriteSpec entry = new WriteSpec(job.getType(), prefix + file.getString("Name"), file.getString("Name"), true);
            entry.setSize(file.optLong("Length", -1));
            String modified = file.optString("TimeLastModified", null);
            entry.setTimes(modified == null ? -1 : Instant.parse(modified).getEpochSecond(), -1);
            result.add(entry);
        }
        JSONArray folders = new JSONObject(send("GET", folder + "/Folders", null)).getJSONArray("value");
        for (int i = 0; i < folders.length(); i++) {
            String sub = prefix + folders.getJSONObject(i).getString("Name") + "/";
            result.add(new WriteSpec(job.getType(), sub, folders.getJSONObject(i).getString("Name"), false));
            if (recursive)
                list(sub, true, result);
        }
    }

    @Override
    public void write(WriteSpec spec) throws ActionException {
        download(api("GetFileByServerRelativeUrl" + quote(serverUrl(spec.getName())) + "/$value"));
    }

    /**
     * Adds the content to the file's folder under its name, replacing the file that is there.
     */
    @Override
    public void write(WriteSpec spec, InputStream content) throws ActionException {
        String key = spec.getName();
        String folder = serverUrl(key.substring(0, key.lastIndexOf('/') + 1));
        String add = "Files/add(url='" + StringUtils.urlEncode(StringUtils.getFileName(key).replace("'", "''")) + "',overwrite=true)";
        String digest = digest();
        send("POST", api("GetFolderByServerRelativeUrl" + quote(folder) + "/" + add), request -> {
            request.addHeader("X-RequestDigest", digest);
            request.setPayload(content);
        });
    }

    @Override
    protected void delete(WriteSpec spec) throws ActionException {
        String digest = digest();
        send("DELETE", api((spec.isFolder() ? "GetFolderByServerRelativeUrl" : "GetFileByServerRelativeUrl") + quote(serverUrl(spec.getName()))), request -> {
            request.addHeader("X-RequestDigest", digest);
            request.addHeader("IF-MATCH", "*");
        });
    }
}
