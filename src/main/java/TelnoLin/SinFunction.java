/*
 * Needs exactly one argument, parses it with NumberUtil.tryParse into a one-element array, and
 * returns Math.sin of it in radians as text.
 */
package TelnoLin;

/**
 * Implements the SIN sql function.
 */
public class SinFunction extends FunctionBase implements ScalarFunction {

    @Override
    public String evaluate(String[] parameters) throws ActionException {
        if (parameters.length != 1) {
            throw ErrorFactory.create("SIN", "You must set one parameter.");
        }
        double[] nums = new double[1];

        if (!NumberUtil.tryParse(parameters[0], nums))
            NumberUtil.invalidNumber("SIN", parameters[0]);

        double results = Math.sin(nums[0]);
        // An input of 0 returns the text "0.0".
        return new Double(results).toString();
    }
}
