package TelnoLin;

/**
 * Names of AWS signed requests: the setting and value that make an STS error answer fail with its
 * own message (HttpRequestSettings.applyRetryAndErrorSettings reads the setting), and the
 * AuthScheme of settings whose user and password are the keys a request is signed with.
 */
final class SignConstants {

    static final String ALGORITHM = "errormessagepath";

    static final String VERSION = "/ErrorResponse/Error/Message";

    static final String SCHEME = "AWS4-HMAC-SHA256";

    private SignConstants() {
    }
}
