package TelnoLin;

/**
 * Receives the items that a command run by ActionContext.execute commits, such as the token an
 * OAuth action got.
 */
interface ExecutionCallback {

    void onResult(ColumnRecord item) throws ActionException;
}
