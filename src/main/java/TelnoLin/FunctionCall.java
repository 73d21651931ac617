package TelnoLin;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Types;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A function call name(arguments). The aggregates COUNT, SUM, AVG, MIN and MAX are computed over
 * the rows of the context's group and skip NULL values; COUNT() with no argument (COUNT(*))
 * counts the rows. Over no values COUNT gives 0 and the others NULL.
 */
public class FunctionCall extends Expression {
	private static final Set<String> AGGREGATES = Set.of("COUNT", "SUM", "AVG", "MIN", "MAX");

	private final String name;
	private final NodeList<Expression> arguments;
	private final boolean distinct;

	public FunctionCall(String name, NodeList<Expression> arguments, boolean distinct) {
		this.name = name;
		this.arguments = arguments;
		this.distinct = distinct;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getFunctionName() {
		return name;
	}

	public NodeList<Expression> getArguments() {
		return arguments;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public boolean isAggregate() {
		return AGGREGATES.contains(name.toUpperCase());
	}

	@Override
	public List<Expression> getChildren() {
		return arguments;
	}

	@Override
	public void resolve(EvalContext ctx) throws ActionException {
		if (!isAggregate())
			throw SqlParser.error("The function [{0}] is not supported.", name);
		if (arguments.size() > 1 || arguments.isEmpty() && !name.equalsIgnoreCase("COUNT"))
			throw SqlParser.error("The function [{0}] takes one argument.", name);
		super.resolve(ctx);
	}

	@Override
	public Object evaluate(EvalContext ctx) throws ActionException {
		List<Object[]> group = ctx.getGroup();
		if (group == null)
			throw SqlParser.error("The aggregate [{0}] is not allowed here.", name);
		String fn = name.toUpperCase();
		if (arguments.isEmpty())
			return Long.valueOf(group.size());
		Object[] saved = ctx.getRow();
		Set<Object> seen = distinct ? new HashSet<Object>() : null;
		long count = 0;
		Object result = null;
		try {
			for (Object[] row : group) {
				ctx.setRow(row);
				Object v = arguments.get(0).evaluate(ctx);
				if (v == null || seen != null && !seen.add(ValueComparator.groupKey(v)))
					continue;
				count++;
				if (fn.equals("MIN") || fn.equals("MAX")) {
					int c = result == null ? 0 : ValueComparator.compareValues(v, result);
					if (result == null || (fn.equals("MIN") ? c < 0 : c > 0))
						result = v;
				} else if (!fn.equals("COUNT")) {
					result = add(result, v);
				}
			}
		} finally {
			ctx.setRow(saved);
		}
		if (fn.equals("COUNT"))
			return Long.valueOf(count);
		if (fn.equals("AVG") && result != null) {
			if (result instanceof BigDecimal)
				return ((BigDecimal) result).divide(BigDecimal.valueOf(count), MathContext.DECIMAL64);
			return Double.valueOf(((Number) result).doubleValue() / count);
		}
		return result;
	}

	/**
	 * sum + v: Long for whole numbers, BigDecimal once a decimal is added, else Double.
	 */
	private Object add(Object sum, Object v) throws ActionException {
		if (!(v instanceof Number)) {
			try {
				v = new BigDecimal(v.toString().trim());
			} catch (NumberFormatException e) {
				throw SqlParser.error("The function [{0}] needs numbers, not '{1}'.", name, v);
			}
		}
		Number a = sum == null ? Long.valueOf(0) : (Number) sum, b = (Number) v;
		if (a instanceof Double || b instanceof Double || a instanceof Float || b instanceof Float)
			return Double.valueOf(a.doubleValue() + b.doubleValue());
		if (a instanceof BigDecimal || b instanceof BigDecimal || b instanceof java.math.BigInteger)
			return ValueComparator.toDecimal(a).add(ValueComparator.toDecimal(b));
		return Long.valueOf(a.longValue() + b.longValue());
	}

	@Override
	public int getSqlType() {
		String fn = name.toUpperCase();
		int t = arguments.isEmpty() ? Types.BIGINT : arguments.get(0).getSqlType();
		boolean whole = t == Types.INTEGER || t == Types.BIGINT || t == Types.SMALLINT || t == Types.TINYINT;
		boolean floating = t == Types.DOUBLE || t == Types.REAL || t == Types.FLOAT;
		switch (fn) {
		case "COUNT":
			return Types.BIGINT;
		case "SUM":
			return whole ? Types.BIGINT : floating ? Types.DOUBLE : Types.DECIMAL;
		case "AVG":
			return whole || floating ? Types.DOUBLE : Types.DECIMAL;
		default:
			return t;
		}
	}

	@Override
	public Object clone() {
		return new FunctionCall(name, arguments.clone(), distinct);
	}

	@Override
	public String toString() {
		return name + "(" + (distinct ? "DISTINCT " : "") + (arguments.isEmpty() && name.equalsIgnoreCase("COUNT") ? "*" : SqlParser.join(arguments)) + ")";
	}
}
