package TelnoLin;

/**
 * The base of the script formatters; the registry (ScriptExpression) knows each by the name its
 * class gives (StringUtils.nameOf).
 */
public abstract class FunctionBase implements ScalarFunction {
}
