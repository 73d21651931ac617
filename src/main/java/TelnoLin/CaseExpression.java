package TelnoLin;

import java.util.List;

/**
 * Represents a CASE ... WHEN ... THEN ... ELSE ... END expression.
 */
class CaseExpression extends OperatorExpression {
  /**
   * Constructor
   *
   * @param expected The function call node
   * @param settings The evaluator settings
   * @param debugInfo The row schema
   * @param xqtable The column source
   */
  public CaseExpression(final FunctionCall expected, final EvaluatorSettings settings,
                        final RowSchema debugInfo, final ColumnSource xqtable) {
    super(expected, settings, "CASE", debugInfo, xqtable);
  }

  /**
   * Evaluate this expression.
   *
   * @param currentContext    The evaluation context.
   * @param targetType The target type of the result.
   * @param catalog    The evaluation flag passed to the operands.
   * @return The result value of this expression.
   * @throws Exception If error occurs
   */
  @Override
  protected Cell evaluate(final EvalContext currentContext,
                                     final TypeInfo targetType,
                                     final boolean catalog) throws Exception {
    List exprList = getOperands();
    int listSize = exprList.size();

    boolean isTrue = false;
    int i = 0;

    // Operand 0 is the CASE value. EMPTY marks a searched CASE, where each WHEN is compared with
    // TRUE instead.
    Cell caseValue = evaluateOperand((Expression) exprList.get(0), currentContext, catalog);

    boolean hasCaseValue = caseValue != CellValues.EMPTY;
    RowMetadata metaData = getRowMetadata();
    Object result = null;


    // The remaining operands are WHEN/THEN pairs with an optional trailing ELSE. For [v, w1, t1,
    // w2, t2, e], w1 and w2 are tested, then the loop exits with i = 5 and e is evaluated. Without
    // e, i = 5 equals the size and the result stays null. Only the matching THEN is evaluated.
    for (i = 1; i + 1 < listSize; ++i) {
      Cell val2 = evaluateOperand((Expression) exprList.get(i), currentContext, catalog);
      i++; /* advance past WHEN expression */

      if (hasCaseValue) {
        isTrue = caseValue.compare(val2, metaData) == 0;
      } else {
        isTrue = val2.compare(BooleanValues.TRUE, metaData) == 0;
      }

      if (isTrue) {
        result = evaluateOperand((Expression) exprList.get(i), currentContext, catalog).getValue();
        break;
      }
    }

    if (!isTrue && i < listSize) {
      result = evaluateOperand((Expression) exprList.get(i), currentContext, catalog).getValue();
    }

    //If result is not null, cast it to target type.
    if (null != result) {
      result = getSettings().getConverter().convert(result, targetType.getSqlType(), targetType.getScale(), null);
    }
    
    // A null result is kept as null, typed as the target SQL type.
    return new ValueCell(result, targetType.getSqlType(), metaData.getCollation());
  }
}
