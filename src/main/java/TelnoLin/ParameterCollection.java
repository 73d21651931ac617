/*
 * Wraps a procedure's parameter list and reads it in place. A null list becomes an empty one, so
 * size() gives 0 instead of failing.
 */
package TelnoLin;

import java.util.ArrayList;
import java.util.List;

/**
 * The declared parameters of a procedure, as its metadata lists them.
 */
public class ParameterCollection {

    private final List<ParameterInfo> parameters;

    public ParameterCollection(List<ParameterInfo> parameters) {
        this.parameters = parameters == null ? new ArrayList<ParameterInfo>() : parameters;
    }

    public List<ParameterInfo> getParameters() {
        return parameters;
    }

    public int size() {
        return parameters.size();
    }

    public ParameterInfo get(int index) {
        return parameters.get(index);
    }
}
