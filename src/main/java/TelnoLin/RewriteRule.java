package TelnoLin;

import java.util.ArrayList;
import java.util.List;

/**
 * A rule of the rewrite pass that runs before a SELECT executes: its type, the pass's context and
 * the list its failures go to (the names rules give these: context, options; errors, exceptions,
 * notices). The pass asks canRewrite(node) and then has the rule rewrite(node, phase). A rule
 * overrides one of rewrite, apply and run, and one of canRewrite, appliesTo and isApplicable; the
 * others lead to those.
 */
public abstract class RewriteRule {
	protected final RewriteRuleType type;
	protected final RewriteContext context;
	protected final RewriteContext options;
	protected final List<Exception> errors;
	protected final List<Exception> exceptions;
	protected final List<Exception> notices;

	protected RewriteRule(RewriteRuleType type, RewriteContext context, List<Exception> errors) {
		this.type = type;
		this.context = context;
		this.options = context;
		this.errors = errors;
		this.exceptions = errors;
		this.notices = errors;
	}

	public RewriteRuleType getType() {
		return type;
	}

	public void rewrite(SqlNode node, SelectPhase phase) throws Exception {
		apply(node, context);
	}

	public void apply(SqlNode node, RewriteContext options) throws Exception {
		run(node, options.getObserver());
	}

	public void run(SqlNode node, OptimizerObserver observer) throws Exception {
		rewrite(node, SelectPhase.Full);
	}

	protected boolean canRewrite(SqlNode node) {
		return appliesTo(node);
	}

	protected boolean appliesTo(SqlNode node) {
		return isApplicable(node);
	}

	protected boolean isApplicable(SqlNode node) {
		return test(node);
	}

	protected boolean test(SqlNode node) {
		return matches(node);
	}

	protected boolean matches(SqlNode node) {
		return isEnabledFor(node);
	}

	/**
	 * The rewrite pass over a SELECT of the connection, whose table has the columns, before it
	 * executes: function aliases (STDDEV ...) and CAST type names (an expression a rule can't
	 * rewrite stays as it is), then the rules: catalog qualifiers of columns, aliases in the select
	 * list, formula aliases in GROUP BY and HAVING, which reshape queries of data, not those that
	 * name a system table or column (QueryFlagTracker). A rule's failure fails the query. Each change
	 * is logged (verbosity 3). Items without an alias that are no column are named Column0, Column1
	 * ... (ColumnNamer), and labels made for function calls are cut to 128 characters
	 * (StringLengthLimiter). The query to run is given: a SELECT that mixes items using no column
	 * with others becomes a SELECT over a query nested in it (NoTableSelectTransformer).
	 */
	public static SelectNode runPass(Connection conn, SelectNode query, ColumnInfo[] columns) throws Exception {
		RewriteContext context = new RewriteContext(conn, query, columns);
		context.setObserver((before, after) -> conn.log(3, LogCategory.ROOT.child("Engine"), "Rewrote " + before + " as " + after));
		List<Exception> errors = new ArrayList<Exception>();
		for (ExpressionRewriteRule rule : new ExpressionRewriteRule[] { new VarianceAliasMapper(), new CastRewriter() })
			query.rewrite(e -> {
				try {
					Expression r = rule.canRewrite(e) ? rule.rewrite(e) : e;
					if (r != e && r instanceof FunctionCall && e instanceof FunctionCall)
						r.copyFrom(e);
					if (r != e)
						context.getObserver().changed(e, r);
					return r;
				} catch (Exception x) {
					return e;
				}
			});
		QueryFlagTracker flags = new QueryFlagTracker();
		flags.visit(query);
		for (RewriteRuleType type : RewriteRuleType.values())
			context.setDisabled(type, !flags.isClean());
		for (RewriteRule rule : new RewriteRule[] { new RemoveCatalogColumnQualifier(context, errors),
				new AliasReplacementRule(context, errors), new FormulaAliasRule(context, errors), new AlwaysTrueFilter(context, errors) })
			if (rule.canRewrite(query))
				rule.rewrite(query, SelectPhase.SelectListItem);
		new ColumnNamer(null, errors).visit(query, context, SelectPhase.Full);
		new StringLengthLimiter(null, errors).rewrite(query, context, context);
		if (!errors.isEmpty())
			throw errors.get(0);
		// a source that can't answer items without a column has them answered over a nested query
		if (query.getFrom() != null && !(query instanceof EvviLor.NestedSelect)
				&& !new EngineContext(conn).getBoolean(EvviLor.DriverOption.SupportNoTableQuery, false))
			return new EvviLor.NoTableSelectTransformer(new RewriteContext(conn, query, columns)).rewrite();
		return query;
	}

	/**
	 * Whether the rule runs on the node: a SELECT, unless the context turned the rule's type off.
	 */
	protected boolean isEnabledFor(SqlNode node) {
		return node instanceof SelectNode && !context.isDisabled(type);
	}
}
