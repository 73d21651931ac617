/*
 * Instances come only from the static factories, because the constructor is private. Each factory
 * fixes the error code passed to QueryException: Credentials, or Configuration for a settings
 * problem.
 */
package TelnoLin;

/**
 * A failure to get AWS credentials.
 */
class CredentialException extends QueryException {

    private static final long serialVersionUID = 1L;

    private CredentialException(String code, String message) {
        super(code, message);
    }

    static CredentialException create(String message) {
        return new CredentialException("Credentials", message);
    }

    static CredentialException create(String pattern, Object[] args) {
        // The args are filled into the pattern by Messages.format before the message reaches
        // create.
        return create(Messages.format(pattern, args));
    }

    /**
     * The connection's settings can't give credentials.
     */
    static CredentialException createConfigError(String message) {
        return new CredentialException("Configuration", message);
    }
}
