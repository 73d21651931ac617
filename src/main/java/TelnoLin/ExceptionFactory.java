package TelnoLin;

/**
 * Raises the errors of answers that lack what they must hold.
 */
final class ExceptionFactory {

    private ExceptionFactory() {
    }

    static QueryException create(String message) {
        return new QueryException("", message);
    }
}
