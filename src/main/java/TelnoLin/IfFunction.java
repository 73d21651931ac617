package TelnoLin;

import java.math.BigDecimal;

/**
 * The SQL if function that checks whether Field is equal Value, if it is then evaluate ThenValue otherwise evaluate ElseValue.
 */
public class IfFunction extends FunctionBase implements ScalarFunction {
  @Override
  public String evaluate(String p1, String[] args) throws QueryException {
    if (args.length < 1) {
      throw new QueryException(StringUtils.nameOf(this), "You must set one parameter.");
    }
    String thenValue = "true";
    if (args != null && args.length > 1) {
      thenValue = args[1];
    }
    String elseValue = "false";
    if (args != null && args.length > 2) {
      elseValue = args[2];
    }

    // Both sides are compared as decimals, and unparsable text counts as zero. So "abc" equals
    // "0", and "1.0" equals "1" because compareTo ignores scale.
    BigDecimal val1 = NumberUtil.parseDecimal(p1, BigDecimal.ZERO);
    BigDecimal val2 = NumberUtil.parseDecimal(args[0], BigDecimal.ZERO);

    if (val1.compareTo(val2) == 0) {
      return thenValue;
    } else {
      return elseValue;
    }
  }
}
