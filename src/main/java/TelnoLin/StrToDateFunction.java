package TelnoLin;

import java.sql.Types;

public class StrToDateFunction extends FunctionBase {
	public StrToDateFunction() {
        super("STRTODATE", Types.TIMESTAMP, 2, 2);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args) throws Exception {
        // Exactly two arguments are accepted, per the 2, 2 bounds given in the constructor.
        this.validateArgs(args);

        // First argument is the string
        if (isNull(args[0])) {
            return null;
        }
        String str = ValueConverter.asString(args[0], "");

        // Second argument is the format
        String format = ValueConverter.asString(args[1], "");

        // Any exception from parsing yields null instead of failing the evaluation.
        try {
            return DateTimeValue.parseWithFormat(str, format);
        } catch (Exception e) {
            // Return null on error
            return null;
        }
    }
}
