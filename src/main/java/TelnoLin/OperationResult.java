package TelnoLin;

/**
 * The outcome of a FileWriter's delete: success, or the error that stopped it.
 */
class OperationResult {

    final boolean success;

    final QueryException error;

    private OperationResult(boolean success, QueryException error) {
        this.success = success;
        this.error = error;
    }

    static OperationResult ok() {
        return new OperationResult(true, null);
    }

    static OperationResult failed(Exception e) {
        return new OperationResult(false, e instanceof QueryException ? (QueryException) e : ExceptionWrapper.wrap(e));
    }
}
