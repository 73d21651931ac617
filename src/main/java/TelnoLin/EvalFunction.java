/*
 * Evaluates the value in the current environment with the optional first argument and returns the
 * result as text. Any failure is rethrown as an ActionException named after this function.
 */
package TelnoLin;

public class EvalFunction extends FunctionBase implements ScalarFunction { 
  @Override
  public String evaluate(String value, String[] args) throws ActionException {
    try {
      String eval = null;
      if (args != null && args.length > 0)
        eval = args[0]; 
      return StringUtils.toText(StringUtils.evaluateWith(value, Environment.current(), eval).getResult());
    } catch (Exception e) {
      throw new ActionException(StringUtils.functionName(this), StringUtils.messageOf(e));
    } 
  }
}
