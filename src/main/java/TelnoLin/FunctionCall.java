package TelnoLin;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A function call name(arguments), resolved through the engine's FunctionRegistry; a name it
 * doesn't know fails, naming the function. The aggregates COUNT, COUNT_BIG, SUM, AVG, MIN, MAX,
 * STRING_AGG, STDEVP and VARP (population standard deviation and variance) are computed over the
 * rows of the context's group and skip NULL values (and the rows the filter doesn't accept);
 * COUNT() with no argument (COUNT(*)) counts the rows. Over no values COUNT gives 0 and the
 * others NULL. Any other function gives the value of its SqlFunction, in the type of its
 * arguments when the function has none of its own. The call's alias is the one it was given,
 * else its text.
 */
public class FunctionCall extends Expression {
	private static final Set<String> AGGREGATES = Set.of("COUNT", "COUNT_BIG", "SUM", "AVG", "MIN", "MAX",
			"STRING_AGG", "STDEVP", "VARP");

	private final String name;
	private final NodeList<Expression> arguments;
	private final String alias;
	private final boolean hasAlias;
	private Expression filter;
	private boolean distinct;
	private SqlFunction function;
	private Object binding;

	public FunctionCall(String name, NodeList<Expression> arguments, boolean distinct) {
		this(name, null, arguments, false, null);
		this.distinct = distinct;
	}

	public FunctionCall(String name, NodeList<Expression> arguments) {
		this(name, null, arguments, false, null);
	}

	public FunctionCall(String name, String alias, NodeList<Expression> arguments) {
		this(name, alias, arguments, true, null);
	}

	/**
	 * A call whose alias (when hasAlias is false, one made for it) is given, with the filter of
	 * the rows an aggregate takes (null for all).
	 */
	public FunctionCall(String name, String alias, NodeList<Expression> arguments, boolean hasAlias, Expression filter) {
		this.name = name;
		this.alias = alias;
		this.arguments = arguments;
		this.hasAlias = hasAlias;
		this.filter = filter;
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

	@Override
	public String getAlias() {
		return alias != null ? alias : toString();
	}

	@Override
	public boolean hasAlias() {
		return hasAlias;
	}

	public Expression getFilter() {
		return filter;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public boolean isAggregate() {
		return function != null ? function.isAggregate() : AGGREGATES.contains(name.toUpperCase());
	}

	/**
	 * What the function keeps for this call (SqlFunction.bind), null before resolve.
	 */
	public Object getBinding() {
		return binding;
	}

	@Override
	public List<Expression> getChildren() {
		if (filter == null)
			return arguments;
		List<Expression> children = new ArrayList<Expression>(arguments);
		children.add(filter);
		return children;
	}

	@Override
	public void replaceChild(Expression oldChild, Expression newChild) {
		if (filter == oldChild)
			filter = newChild;
		super.replaceChild(oldChild, newChild);
	}

	@Override
	public boolean isConstant() {
		return !isAggregate() && super.isConstant();
	}

	@Override
	public void resolve(EvalContext ctx) throws ActionException {
		super.resolve(ctx);
		try {
			function = ctx.getFunctions().resolve(this, false);
			if (function == null)
				throw SqlParser.error("The function [{0}] is not supported.", name);
			if (function.isAggregate()) {
				String fn = name.toUpperCase();
				int min = fn.startsWith("COUNT") ? 0 : 1, max = fn.equals("STRING_AGG") ? 2 : 1;
				if (arguments.size() < min || arguments.size() > max)
					throw SqlParser.error("The function [{0}] takes {1} argument(s), not {2}.", name,
							min == max ? String.valueOf(max) : min + " or " + max, arguments.size());
			} else {
				binding = function.bind(this, ctx);
			}
		} catch (ActionException e) {
			throw e;
		} catch (Exception e) {
			throw ExceptionWrapper.wrap(e);
		}
	}

	@Override
	public Object evaluate(EvalContext ctx) throws ActionException {
		if (function == null)
			resolve(ctx);
		if (isAggregate())
			return aggregate(ctx);
		try {
			Object v = function.call(ctx, this);
			return v == null || function.getDataType(null) != -99 ? v
					: ctx.getSettings().getConverter().convert(v, getSqlType(), -1, ctx.getRowMetadata());
		} catch (ActionException e) {
			throw e;
		} catch (Exception e) {
			throw ExceptionWrapper.wrap(e);
		}
	}

	private Object aggregate(EvalContext ctx) throws ActionException {
		List<Object[]> group = ctx.getGroup();
		if (group == null)
			throw SqlParser.error("The aggregate [{0}] is not allowed here.", name);
		String fn = name.toUpperCase();
		Object[] saved = ctx.getRow();
		Set<Object> seen = distinct ? new HashSet<Object>() : null;
		List<Object> values = new ArrayList<Object>();
		try {
			for (Object[] row : group) {
				ctx.setRow(row);
				if (filter != null && !Boolean.TRUE.equals(ValueComparator.toBoolean(filter.evaluate(ctx))))
					continue;
				Object v = arguments.isEmpty() ? Boolean.TRUE : arguments.get(0).evaluate(ctx);
				if (v != null && (seen == null || seen.add(ValueComparator.groupKey(v))))
					values.add(v);
			}
			if (fn.startsWith("COUNT"))
				return Long.valueOf(values.size());
			if (fn.equals("STRING_AGG")) {
				if (values.isEmpty())
					return null;
				Object separator = arguments.size() > 1 ? arguments.get(1).evaluate(ctx) : ",";
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < values.size(); i++)
					sb.append(i == 0 ? "" : ValueConverter.asString(separator, "")).append(ValueConverter.asString(values.get(i), ""));
				return sb.toString();
			}
		} finally {
			ctx.setRow(saved);
		}
		Object result = null;
		for (Object v : values) {
			if (fn.equals("MIN") || fn.equals("MAX")) {
				int c = result == null ? 0 : ValueComparator.compareValues(v, result);
				if (result == null || (fn.equals("MIN") ? c < 0 : c > 0))
					result = v;
			} else {
				result = add(result, v);
			}
		}
		if (result == null || fn.equals("SUM") || fn.equals("MIN") || fn.equals("MAX"))
			return result;
		if (fn.equals("AVG")) {
			if (result instanceof BigDecimal)
				return ((BigDecimal) result).divide(BigDecimal.valueOf(values.size()), MathContext.DECIMAL64);
			return Double.valueOf(((Number) result).doubleValue() / values.size());
		}
		// STDEVP and VARP: the mean of the squared deviations from the mean
		double mean = ((Number) result).doubleValue() / values.size(), squares = 0;
		for (Object v : values) {
			double d = ((Number) (v instanceof Number ? v : add(null, v))).doubleValue() - mean;
			squares += d * d;
		}
		double variance = squares / values.size();
		return Double.valueOf(fn.equals("VARP") ? variance : Math.sqrt(variance));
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
		if (!isAggregate())
			return function != null ? function.getResultType(this) : Types.VARCHAR;
		String fn = name.toUpperCase();
		int t = arguments.isEmpty() ? Types.BIGINT : arguments.get(0).getSqlType();
		boolean whole = t == Types.INTEGER || t == Types.BIGINT || t == Types.SMALLINT || t == Types.TINYINT;
		boolean floating = t == Types.DOUBLE || t == Types.REAL || t == Types.FLOAT;
		switch (fn) {
		case "COUNT":
		case "COUNT_BIG":
			return Types.BIGINT;
		case "SUM":
			return whole ? Types.BIGINT : floating ? Types.DOUBLE : Types.DECIMAL;
		case "AVG":
			return whole || floating ? Types.DOUBLE : Types.DECIMAL;
		case "STDEVP":
		case "VARP":
			return Types.DOUBLE;
		case "STRING_AGG":
			return Types.VARCHAR;
		default:
			return t;
		}
	}

	/**
	 * The type that holds the values of every expression: the widest number type when they are
	 * all numbers, their type when they share one, else VARCHAR (NULL counts for none).
	 */
	public static int commonType(List<Expression> expressions) {
		int result = Types.NULL;
		for (Expression e : expressions) {
			int t = e.getSqlType();
			if (t == Types.NULL || t == result)
				continue;
			int a = numericRank(result), b = numericRank(t);
			result = result == Types.NULL ? t : a > 0 && b > 0 ? (b > a ? t : result) : Types.VARCHAR;
		}
		return result == Types.NULL ? Types.VARCHAR : result;
	}

	private static int numericRank(int type) {
		int i = java.util.Arrays.asList(Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.NUMERIC,
				Types.DECIMAL, Types.REAL, Types.FLOAT, Types.DOUBLE).indexOf(type);
		return i + 1;
	}

	/**
	 * Keeps the state of the call that its rewrites keep: DISTINCT.
	 */
	@Override
	protected void copyFrom(AbstractQueryNode node) {
		distinct = ((FunctionCall) node).distinct;
	}

	@Override
	public Object clone() {
		FunctionCall c = new FunctionCall(name, alias, arguments.clone(), hasAlias, copy(filter));
		c.copyFrom(this);
		return c;
	}

	@Override
	public String toString() {
		String fn = name.toUpperCase();
		if (fn.equals("CASE") && !arguments.isEmpty()) {
			StringBuilder sb = new StringBuilder("CASE");
			if (arguments.get(0) != CellValues.EMPTY)
				sb.append(' ').append(arguments.get(0));
			for (int i = 1; i < arguments.size(); i += 2)
				sb.append(i + 1 < arguments.size() ? " WHEN " + arguments.get(i) + " THEN " + arguments.get(i + 1)
						: " ELSE " + arguments.get(i));
			return sb.append(" END").toString();
		}
		if (fn.equals("CAST") && arguments.size() >= 2 && arguments.get(1) instanceof Literal) {
			String type = ((Literal) arguments.get(1)).getText();
			List<Expression> modifiers = arguments.subList(2, arguments.size());
			return "CAST(" + arguments.get(0) + " AS " + type + (modifiers.isEmpty() ? "" : "(" + SqlParser.join(modifiers) + ")") + ")";
		}
		return name + "(" + (distinct ? "DISTINCT " : "")
				+ (arguments.isEmpty() && fn.startsWith("COUNT") ? "*" : SqlParser.join(arguments)) + ")";
	}
}
