package TelnoLin;

import java.util.Hashtable;
import java.util.Map;

/**
 * Gathers a data request's script inputs: the values gathered for the request and its named
 * parameters, as text. Inputs are required unless the resolver is made lenient (setFlag(true)):
 * then a parameter without a value is left out instead of failing.
 */
public class ParameterResolver {

    private boolean lenient;

    /**
     * For a request on the given connection.
     */
    public ParameterResolver(Connection connection) {
    }

    public void setFlag(boolean lenient) {
        this.lenient = lenient;
    }

    public Hashtable resolve(RequestInfo info, ParameterSet args) throws ActionException {
        Hashtable inputs = new Hashtable();
        if (info != null && info.getParams() != null)
            for (Map.Entry<String, Object> e : info.getParams().entrySet())
                inputs.put(e.getKey(), e.getValue());
        if (args != null)
            for (ParameterValue arg : args) {
                if (arg.getName() == null)
                    continue;
                String name = TableNames.normalizeName(arg.getName());
                if (arg.getValue() != null)
                    inputs.put(name, arg.getValue() instanceof String[] ? arg.getValue() : String.valueOf(arg.getValue()));
                else if (!lenient)
                    throw ErrorUtils.createException(ErrorSource.RSB, "The parameter [{0}] is required to have a value.", new Object[] { name });
            }
        return inputs;
    }
}
