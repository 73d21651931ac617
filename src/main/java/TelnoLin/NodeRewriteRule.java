package TelnoLin;

/**
 * A rule of QueryRewriter.rewrite: which nodes of a condition it replaces, and by what.
 */
public interface NodeRewriteRule {

	boolean matches(AbstractQueryNode node, AbstractQueryNode parenthood);

	AbstractQueryNode rewrite(AbstractQueryNode node, AbstractQueryNode parenthood);
}
