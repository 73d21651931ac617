package TelnoLin;

import java.io.InputStream;
import java.net.URI;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The raw writer of SharePoint on Microsoft Graph, with the bearer token OAuthAccessToken: the
 * names of its specs are [library name]/[path]. The site is StorageBaseURL's (its host and path),
 * a library the site's drive of that name; a folder's entries are its children, a file's content
 * is read and written whole. Graph's host is fixed. AuthorizeStep and TokenStep are the steps of
 * its Azure AD sign-in, as SharePointRestDriver's, for a token of Graph.
 */
class SharepointAuth extends RestFileWriter {

    static final String GRAPH = "https://graph.microsoft.com";

    private final Map<String, String> drives = new HashMap<>();

    private String site;

    SharepointAuth(FileWriteJob job, JobContext context) {
        super(job, context);
    }

    @Override
    protected void prepare(SignedRequest request) {
        request.getSettings().setAccept("application/json");
        request.getSettings().addErrorMessagePath("/json/error/message");
        request.getSettings().setAuthorization("Bearer " + context.get("OAuthAccessToken"));
    }

    private JSONObject get(String url) throws ActionException {
        return new JSONObject(send("GET", url.startsWith("https://") ? url : GRAPH + "/v1.0" + url, null));
    }

    /**
     * The Graph path of a key's item: /drives/[id]/root, or /drives/[id]/root:/[path]:.
     */
    private String item(String key) throws ActionException {
        String path = PathUtil.stripTrailingSlash(key);
        int slash = path.indexOf('/');
        String name = slash < 0 ? path : path.substring(0, slash);
        if (site == null) {
            URI base = URI.create(new UrlBuilder(context.get("StorageBaseURL")).normalize().toString());
            site = get("/sites/" + base.getHost() + (StringUtils.isEmpty(base.getRawPath()) ? "" : ":" + base.getRawPath())).getString("id");
        }
        if (!drives.containsKey(name)) {
            JSONArray list = get("/sites/" + site + "/drives").getJSONArray("value");
            for (int i = 0; i < list.length(); i++)
                drives.putIfAbsent(list.getJSONObject(i).getString("name"), list.getJSONObject(i).getString("id"));
            if (!drives.containsKey(name))
                throw new WriteErrorException(NOT_FOUND, "The site has no library " + name + ".");
        }
        String drive = "/drives/" + drives.get(name) + "/root";
        return slash < 0 || slash == path.length() - 1 ? drive : drive + ":/" + encodePath(path.substring(slash + 1)) + ":";
    }

    @Override
    public FileStatus status(WriteSpec spec) throws ActionException {
        try {
            return new FileStatus(get(item(spec.getName())).has("folder") ? FileStatus.Kind.DIRECTORY : FileStatus.Kind.FILE);
        } catch (WriteErrorException e) {
            return new FileStatus(FileStatus.Kind.NOT_FOUND);
        }
    }

    /**
     * The children of a folder, page by page, and with recursive those of its folders.
     */
    @Override
    protected void list(String key, boolean recursive, FileResult result) throws ActionException {
        String prefix = key.isEmpty() || key.endsWith("/") ? key : key + "/";
        String next = item(prefix) + "/children";
        while (next != null) {
            JSONObject page = get(next);
            JSONArray children = page.getJSONArray("value");
            for (int i = 0; i < children.length(); i++) {
                JSONObject child = children.getJSONObject(i);
                boolean folder = child.has("folder");
                String name = child.getString("name");
                WriteSpec entry = new WriteSpec(job.getType(), prefix + name + (folder ? "/" : ""), name, !folder);
                entry.setSize(child.optLong("size", -1));
                String modified = child.optString("lastModifiedDateTime", null);
                entry.setTimes(modified == null ? -1 : Instant.parse(modified).getEpochSecond(), -1);
                result.add(entry);
                if (folder && recursive)
                    list(entry.getName(), true, result);
            }
            next = page.optString("@odata.nextLink", null);
        }
    }

    @Override
    public void write(WriteSpec spec) throws ActionException {
        download(GRAPH + "/v1.0" + item(spec.getName()) + "/content");
    }

    @Override
    public void write(WriteSpec spec, InputStream content) throws ActionException {
        send("PUT", GRAPH + "/v1.0" + item(spec.getName()) + "/content", request -> request.setPayload(content));
    }

    @Override
    protected void delete(WriteSpec spec) throws ActionException {
        send("DELETE", GRAPH + "/v1.0" + item(spec.getName()), null);
    }

    /**
     * The authorization step of the Graph sign-in.
     */
    class AuthorizeStep extends AzureOAuthAuthenticator {

        @Override
        public void execute(ActionContext context) throws ActionException {
            authenticate(context, new AuthHelper(GRAPH));
        }
    }

    /**
     * The token step of the Graph sign-in.
     */
    class TokenStep extends TokenAuthenticator {

        @Override
        public void execute(ActionContext context) throws ActionException {
            authenticate(context, new AuthHelper(GRAPH));
        }
    }
}
