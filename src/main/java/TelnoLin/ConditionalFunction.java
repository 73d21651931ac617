/*
 * Maps a column value to one of two strings. args[0] (default "true") is returned when the value
 * is non-empty, numeric and accepted by isTrueValue; args[1] (default "false") is returned
 * otherwise.
 */
package TelnoLin;

public class ConditionalFunction extends FunctionBase implements ScalarFunction {

  @Override
  public String evaluate(String columnValue, String[] args) throws ActionException {

    String argFalse = "true";
    if (args != null && args.length > 0)
      argFalse = args[0];

    String argTrue = "false";
    if (args != null && args.length > 1)
      argTrue = args[1];

    if (!StringUtils.isEmpty(columnValue) && StringUtils.isNumeric(columnValue)) {

      if (StringUtils.isTrueValue(columnValue))
        return argFalse;
    }

    return argTrue;
  }

}
