/*
 * Works out the result type of a CAST call: argument 1 names the target type, optional arguments 2
 * and 3 are modifiers, and argument 0 is only inspected by isConstant. The type name is matched
 * case-insensitively to a java.sql.Types code. The modifiers are routed to length, precision or
 * scale according to that code. Sizes are then resolved through the connection's type mapper or
 * through TypeUtil, and the first result is cached for every later call.
 */
package TelnoLin;

import java.sql.Types;
import java.util.List;

public final class CastFunction extends BaseFunction {
	/**
	 * Set by the first successful evaluate; later calls return it without evaluating any argument
	 * again, so the type is fixed by the context passed first.
	 */
	private TypeInfo cachedTarget;

	public CastFunction(SqlFunction function, List<Expression> arguments) {
		super(function, "CAST", arguments);
	}

	@Override
	public TypeInfo evaluate(EvalContext context) throws Exception {
		if (cachedTarget != null) {
			return cachedTarget;
		}

		// With four or more arguments both modifiers are read, with three only the first, and
		// anything past the fourth argument is ignored; e.g. CAST(x, 'decimal', 10, 2) yields 10
		// and 2.
		int count = argCount();
		Object firstModifier = null, secondModifier = null;
		if (count >= 4) {
			firstModifier = getArgument(2).evaluate(context, null);
			secondModifier = getArgument(3).evaluate(context, null);
		} else if (count >= 3) {
			firstModifier = getArgument(2).evaluate(context, null);
		}

		if (count >= 2) {

			// The type argument must evaluate to a String; any other value fails here with a
			// ClassCastException.
			String typeString = (String) (getArgument(1).evaluate(context, null));
			// The modifiers become length, precision or scale depending on the target type
			Object lengthValue = null, precisionValue = null, scaleValue = null;
			int targetCode;

			if (StringUtils.equalsIgnoreCase(typeString, "varchar")) {
				targetCode = Types.VARCHAR;
				lengthValue = firstModifier;
			} else if (StringUtils.equalsIgnoreCase(typeString, "string")) {
				targetCode = Types.VARCHAR;
				lengthValue = firstModifier;
			} else if (StringUtils.equalsIgnoreCase(typeString, "nvarchar")) {
				targetCode = Types.VARCHAR;
				lengthValue = firstModifier;
			} else if (StringUtils.equalsIgnoreCase(typeString, "nchar")) {
				targetCode = Types.VARCHAR;
				lengthValue = firstModifier;
			} else if (StringUtils.equalsIgnoreCase(typeString, "char")) {
				targetCode = Types.VARCHAR;
				lengthValue = firstModifier;
			} else if (StringUtils.equalsIgnoreCase(typeString, "text")) {
				targetCode = Types.VARCHAR;
				lengthValue = firstModifier;
			} else if (StringUtils.equalsIgnoreCase(typeString, "ntext")) {
				targetCode = Types.VARCHAR;
				lengthValue = firstModifier;
			} else if (StringUtils.equalsIgnoreCase(typeString, "tinyint")) {
				targetCode = Types.TINYINT;
				precisionValue = firstModifier;
			} else if (StringUtils.equalsIgnoreCase(typeString, "short")) {
				targetCode = Types.SMALLINT;
				precisionValue = firstModifier;
			} else if (StringUtils.equalsIgnoreCase(typeString, "smallint")) {
				targetCode = Types.SMALLINT;
				precisionValue = firstModifier;
			} else if (StringUtils.equalsIgnoreCase(typeString, "int16")) {
				targetCode = Types.SMALLINT;
				precisionValue = firstModifier;
			} else if (StringUtils.equalsIgnoreCase("int", typeString)) {
				targetCode = Types.INTEGER;
				precisionValue = firstModifier;
			} else if (StringUtils.equalsIgnoreCase("integer", typeString)) {
				targetCode = Types.INTEGER;
				precisionValue = firstModifier;
			} else if (StringUtils.equalsIgnoreCase("int32", typeString)) {
				targetCode = Types.INTEGER;
				precisionValue = firstModifier;
			} else if (StringUtils.equalsIgnoreCase(typeString, "long")) {
				targetCode = Types.BIGINT;
				precisionValue = firstModifier;
			} else if (StringUtils.equalsIgnoreCase(typeString, "bigint")) {
				targetCode = Types.BIGINT;
				precisionValue = firstModifier;
			} else if (StringUtils.equalsIgnoreCase(typeString, "int64")) {
				targetCode = Types.BIGINT;
				precisionValue = firstModifier;
			} else if (StringUtils.equalsIgnoreCase(typeString, "real")) {
				targetCode = Types.FLOAT;
				precisionValue = firstModifier;
				scaleValue = secondModifier;
			} else if (StringUtils.equalsIgnoreCase(typeString, "double")) {
				targetCode = Types.DOUBLE;
				precisionValue = firstModifier;
				scaleValue = secondModifier;
			} else if (StringUtils.equalsIgnoreCase(typeString, "float")) {
				targetCode = Types.DOUBLE;
				precisionValue = firstModifier;
				scaleValue = secondModifier;
			} else if (StringUtils.equalsIgnoreCase(typeString, "decimal")) {
				targetCode = Types.DECIMAL;
				precisionValue = firstModifier;
				scaleValue = secondModifier;
			} else if (StringUtils.equalsIgnoreCase(typeString, "numeric")) {
				targetCode = Types.DECIMAL;
				precisionValue = firstModifier;
				scaleValue = secondModifier;
			} else if (StringUtils.equalsIgnoreCase(typeString, "number")) {
				targetCode = Types.DECIMAL;
				precisionValue = firstModifier;
				scaleValue = secondModifier;
			} else if (StringUtils.equalsIgnoreCase(typeString, "bool")) {
				targetCode = Types.BOOLEAN;
			} else if (StringUtils.equalsIgnoreCase(typeString, "boolean")) {
				targetCode = Types.BOOLEAN;
			} else if (StringUtils.equalsIgnoreCase(typeString, "bit")) {
				targetCode = Types.BOOLEAN;
			} else if (StringUtils.startsWith(StringUtils.normalizeName(typeString), "datetime", true)) {
				targetCode = Types.TIMESTAMP;
				scaleValue = firstModifier;
			} else if (StringUtils.equalsIgnoreCase(typeString, "timestamp")) {
				targetCode = Types.TIMESTAMP;
				scaleValue = firstModifier;
			} else if (StringUtils.startsWith(StringUtils.normalizeName(typeString), "date", true)) {
				targetCode = Types.DATE;
				scaleValue = firstModifier;
			} else if (StringUtils.equalsIgnoreCase(typeString, "time")) {
				targetCode = Types.TIME;
				scaleValue = firstModifier;
			} else if (StringUtils.equalsIgnoreCase(typeString, "guid")) {
				targetCode = 66647;
				lengthValue = firstModifier;
			} else if (StringUtils.equalsIgnoreCase(typeString, "uuid")) {
				targetCode = 66647;
				lengthValue = firstModifier;
			} else if (StringUtils.equalsIgnoreCase(typeString, "binary")) {
				targetCode = Types.BINARY;
				lengthValue = firstModifier;
			} else if (StringUtils.equalsIgnoreCase(typeString, "varbinary")) {
				targetCode = Types.VARBINARY;
				lengthValue = firstModifier;
			} else if (StringUtils.equalsIgnoreCase(typeString, "longvarbinary")) {
				// Recognized by name but rejected with its own message, so it does not reach the
				// unknown-type error.
				throw ErrorUtils.create(ErrorCategory.SQL, "{0} is not supported as a target type for CAST.", new Object[]{typeString});
			} else {
				throw ErrorUtils.create(ErrorCategory.SQL, "Unknown datatype: {0}.", new Object[]{typeString});
			}

			// A decimal with a precision but no scale gets scale 0
			if (targetCode == Types.DECIMAL && precisionValue != null && scaleValue == null) {
				scaleValue = 0;
			}

			// With a Connection as source, the mapper receives the raw modifier objects. Otherwise
			// they are turned into strings, with null kept as null, and TypeUtil returns size,
			// precision and scale in slots 0, 1 and 2. In both branches the type code is kept as
			// matched.
			PropertySource target = context.getSource();
			if (target instanceof Connection) {
				TypeInfo mapped = ((Connection) target).getTypeMapper().mapType(targetCode, lengthValue, precisionValue, scaleValue);
				cachedTarget = new TypeInfo(targetCode, mapped.size, mapped.precision, mapped.scale);
			} else {
				int[] sizes = TypeUtil.computeSizes(target, targetCode,
				    lengthValue == null ? null : ("" + lengthValue),
				    precisionValue == null ? null : ("" + precisionValue),
					scaleValue == null ? null : ("" + scaleValue), false);
				cachedTarget = new TypeInfo(targetCode, sizes[0], sizes[1], sizes[2]);
			}
		}

		// Still null only when fewer than two arguments were given, since every type-name branch
		// above either sets a code or throws.
		if (cachedTarget == null) {
			throw ErrorUtils.create(ErrorCategory.SQL, "Invalid CAST expression.");
		}

		return cachedTarget;
	}

	@Override
	public boolean isConstant() throws Exception {
		// A literal value matching "inf" or "-inf" makes the call non-constant, and every other
		// case defers to the base class; the literal is evaluated with null contexts and must
		// yield a String.
		if (argCount() >= 2 && (getArgument(0) instanceof Literal)) {
			String value = (String) ((Literal) getArgument(0)).evaluate(null, null);
			if (StringUtils.matchesLiteral(value, "inf") || StringUtils.matchesLiteral(value, "-inf")) {
				return false;
			}
		}
		return super.isConstant();
	}
}
