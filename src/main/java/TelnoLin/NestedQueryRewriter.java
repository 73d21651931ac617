/*
 * Walks a query tree: unions are split into their two sides, and each select spec has its
 * subqueries visited first. Its where and having conditions are then rewritten in place. Finally
 * its from-clause join chain is rebuilt, only where a join condition or a nested join changed.
 */
package TelnoLin;

import java.util.List;

/**
 * Rewrites the where and having conditions of query specs and the conditions
 * of their nested joins.
 */
class NestedQueryRewriter extends QueryRewriter {
	
	public NestedQueryRewriter(QueryRewriter parent, List<Exception> exceptions) {
		super(parent, exceptions);		
	}
	
	@Override
	public void visit(SqlNode nextNode, RewriteContext context, RewriteContext options)
		throws Exception {

		// ignore everything that is not a query expression
		if (!(nextNode instanceof QueryExpression)) {
			return;
		}
		
		// process unions and return
		if (nextNode instanceof UnionQuery) {
			// Both sides of a union are visited with the same contexts, and unions nested inside
			// them are split again.
			visit(((UnionQuery) nextNode).getLeft(), context, options);
			visit(((UnionQuery) nextNode).getRight(), context, options);

			return;
		}
		
		// Every query expression that is not a union is treated as a select spec here.
		SelectNode querySpec = (SelectNode) nextNode;
		
		// Subqueries are handled before this spec's own conditions.
		SubqueryVisitor visitor = 
			new SubqueryVisitor(
				this, exceptions, context, options);
		visitor.visitQuerySpec(querySpec);
		
		ConditionRewriter rewriter = 
			new ConditionRewriter();

		Condition where = 
			querySpec.getWhere();
		
		// One rewriter serves both clauses. Its result replaces the where or having clause even
		// when nothing changed.
		if (where != null) {
			rewriter.rewrite(where);
			querySpec.setWhere((Condition) rewriter.getResult());
		}

		Condition having = querySpec.getHaving();
		if (having != null) {
			rewriter.rewrite(having);
			querySpec.setHaving((Condition) rewriter.getResult());
		}

		SqlBuilder sb = querySpec.getFromClause();
		if ((sb != null) && (sb.getJoin() != null)) {
			JoinSpec newJSB = rewriteSubquery(sb.getJoin());
			if (newJSB != null) {
				querySpec.setFromClause(SqlBuilder.builder(sb).setJoin(newJSB).build());
			}
		}
	}
	
	/**
	 * Rewrites the condition of the join and of its nested joins. Returns null
	 * when nothing changed.
	 */
	private JoinSpec rewriteSubquery(JoinSpec join)
	throws Exception {
		// Recurses into the join's source first, so rewriting starts with the innermost join.
		boolean somethingChanged = false;
		boolean nestedChanged = false;
		JoinSpec retval = null;
		SqlBuilder sb = null;
		Condition where = null;
		ConditionRewriter rewriter = null;

		if (join != null) {
			sb = join.getSource();
			
			if ((sb != null) && (sb.getJoin() != null)) {
				JoinSpec newJSB = rewriteSubquery(sb.getJoin());
				if (newJSB != null) {
					nestedChanged = true;
					sb = SqlBuilder.builder(sb).setJoin(newJSB).build();
				}
			}
			
			if (join.getCondition() != null) {
				rewriter = 
					new ConditionRewriter();
				somethingChanged = rewriter.rewrite(join.getCondition());
			}
			
			// A new JoinSpec keeps the table, join type and alias and swaps in the rewritten
			// condition, the rebuilt source, or both. When neither changed, null tells the caller
			// to keep the old join.
			if (somethingChanged) {
				where = (Condition) rewriter.getResult();
				retval = new JoinSpec(join.getTable(), sb, where, join.getJoinType(), 
						join.getAlias());
			} else if (nestedChanged) {
				retval = new JoinSpec(join.getTable(), sb, join.getCondition(), join.getJoinType(), 
						join.getAlias());
			}
		}
		
		return retval;
	}
}
