/*
 * Returns the mean of the column values as a decimal string: each value is parsed with zero as its
 * fallback, and the sum is divided with 34-digit DECIMAL128 precision.
 */
package TelnoLin;

import java.math.BigDecimal;
import java.math.MathContext;

public class AverageFunction implements ScalarFunction {

  @Override
  public String evaluate(String[] columns, String[] args) throws ActionException {

    BigDecimal sum = BigDecimal.ZERO;

    for (int i = 0; i < columns.length; i++)
      sum = sum.add(NumberUtil.parseDecimal(columns[i], BigDecimal.ZERO));

    return NumberUtil.formatDecimal(sum.divide(BigDecimal.valueOf(columns.length), MathContext.DECIMAL128));
  }

}
