package TelnoLin;

/**
 * Greatest Function.
 * Returns the maximum value of the arguments.
 */
public class GreatestFunction extends FunctionBase {

	public GreatestFunction() {
		super("GREATEST", -99, 1, -1);
	}

	@Override
	public Object evaluate(EvalContext value,Object[] arguments) throws Exception {
	    checkArguments(arguments);

	    // no need to compare, if there is only 1 argument
	    if (arguments.length == 1) {
	        // A lone argument is returned as is, even when null.
	        return arguments[0];
	    }

	    Object max = arguments[0];
	    if (max == null) {
	        return null;
	    }
	    ValueComparator comparator = value.getComparator();
	    
	    for (int i = 1; i < arguments.length; i++) {
	        Object item = arguments[i];
	        // Any null argument makes the whole result null.
	        if (isNull(item)) {
	            return null;
	        }
	        Boolean bigger = comparator.compare(item, max, ComparisonOperator.BIGGER);
	        // A null comparison leaves max unchanged, so values that cannot be ordered are
	        // skipped.
	        if (bigger != null) {
	            if (bigger) max = item;
	        }
	    }
		return max;
	}
}
