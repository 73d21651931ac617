/*
 * Rounds args[0] through NumberOps.round, passing args[1] with the fixed extra arguments "1" and
 * "0"; any argument count other than two throws.
 */
package TelnoLin;

public class NumberFunction extends FunctionBase implements ScalarFunction {

  private static final NumberOps ops = new NumberOps();

  @Override
  public String evaluate(String[] args) throws ActionException {

    if (args.length != 2)
      throw ErrorFactory.create(StringUtils.getClassName(this), "Two parameters are required.");

    return ops.round(args[0], new String[] {args[1], "1", "0"});
  }

}
