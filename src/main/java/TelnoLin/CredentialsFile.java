/*
 * Reads an AWS credentials or config file into named profiles. The constructor reads the whole
 * file once: each section header makes its profile current, and each key line after it goes into
 * that profile. CredentialsProfile.getValue maps the names the code uses to the file's keys and,
 * for the web identity token, reads the file that key points to.
 */
package TelnoLin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * An AWS credentials (or config) file: profiles "[name]" (or "[profile name]") of "key = value"
 * lines; "#" and ";" start comments.
 */
class CredentialsFile {

    /**
     * The file's keys of the names the code reads.
     */
    private static final String[][] KEYS = { { "AccessKey", "aws_access_key_id" }, { "SecretKey", "aws_secret_access_key" },
            { "SecurityToken", "aws_session_token" }, { "AwsSessionToken", "aws_session_token" }, { "Region", "region" },
            { "RoleARN", "role_arn" }, { "AWSRoleARN", "role_arn" }, { "MfaSerialNumber", "mfa_serial" },
            { "AwsExternalId", "external_id" }, { "TemporaryTokenDuration", "duration_seconds" },
            { "AWSWebIdentityToken", "web_identity_token_file" } };

    /**
     * Profiles keep the order of their first header. A header seen twice reuses the same profile,
     * so later lines add to it or replace its values.
     */
    private final Map<String, CredentialsProfile> profiles = new LinkedHashMap<>();

    CredentialsFile(String path) throws ActionException {
        CredentialsProfile profile = null;
        try {
            for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#") || line.startsWith(";"))
                    continue;
                if (line.startsWith("[") && line.endsWith("]")) {
                    String name = line.substring(1, line.length() - 1).trim();
                    // A leading "profile " is dropped, so [profile dev] and [dev] both fill the
                    // profile dev.
                    name = name.startsWith("profile ") ? name.substring(8).trim() : name;
                    profile = profiles.computeIfAbsent(name, n -> new CredentialsProfile());
                } else if (profile != null && line.indexOf('=') > 0) {
                    profile.values.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
                }
            }
        } catch (IOException e) {
            throw ExceptionWrapper.wrapWithMessage(e, "The AWS credentials file " + path + " could not be read: " + StringUtils.describe(e));
        }
    }

    public Map<String, CredentialsProfile> getProfiles() {
        return profiles;
    }

    static class CredentialsProfile {

        /**
         * Keys match without regard to case, so AWS_ACCESS_KEY_ID and aws_access_key_id are the
         * same entry.
         */
        private final Map<String, String> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        /**
         * The value of a name the code reads (AccessKey is aws_access_key_id ...), else of the
         * key of that name; null when the profile has neither. AWSWebIdentityToken is the text of
         * the web_identity_token_file.
         */
        public String getValue(String name) {
            // Several names can share one file key; for example, SecurityToken and AwsSessionToken
            // both read aws_session_token. When a name's key is absent, the loop moves on and the
            // name is looked up directly below.
            for (String[] key : KEYS) {
                String value = values.get(key[1]);
                if (key[0].equalsIgnoreCase(name) && value != null) {
                    if (!key[1].equals("web_identity_token_file"))
                        return value;
                    try {
                        // The token file is read as UTF-8 and trimmed. A read failure returns null
                        // instead of throwing.
                        return new String(Files.readAllBytes(Paths.get(value)), StandardCharsets.UTF_8).trim();
                    } catch (IOException e) {
                        return null;
                    }
                }
            }
            return values.get(name);
        }
    }
}
