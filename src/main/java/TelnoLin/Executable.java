package TelnoLin;

/**
 * The handler of a script element that runs. Handlers name their method run, accept or traverse;
 * each handler overrides one of the three, and the other two lead to it. accept reports any error
 * as a QueryException (with the error's code and message), as the handlers that call it expect.
 */
public interface Executable {

    default void run(ScriptContext context) throws ActionException {
        accept(context);
    }

    default void accept(ScriptContext context) throws QueryException {
        try {
            traverse(context);
        } catch (QueryException ex) {
            throw ex;
        } catch (ActionException ex) {
            throw new QueryException(ex.getCode(), ex.getMessage(), ex);
        }
    }

    default void traverse(ScriptContext context) throws ActionException {
        run(context);
    }
}
