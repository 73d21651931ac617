package TelnoLin;

/**
 * A formatter that scripts apply to a value, [name | formatter(args)]. Formatters name their
 * method apply or evaluate (with the value, with the values, or with the arguments only); each
 * overrides one of these, and the others lead to it.
 */
public interface ScalarFunction {

    default String apply(String value, String[] args) throws ActionException {
        return evaluate(value, args);
    }

    default String evaluate(String value, String[] args) throws ActionException {
        return evaluate(new String[] { value }, args);
    }

    default String evaluate(String[] values, String[] args) throws ActionException {
        return evaluate(args);
    }

    default String evaluate(String[] args) throws ActionException {
        return apply(args.length > 0 ? args[0] : null, args.length > 1 ? java.util.Arrays.copyOfRange(args, 1, args.length) : new String[0]);
    }
}
