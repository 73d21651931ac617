/*
 * Walks a query tree and gives each unaliased select column of certain kinds a generated name. A
 * union is split and both sides are visited, left first; for any other query, a NodeWalker walks
 * the node with this same visitor before the outer column list is rebuilt. The name counter lives
 * in the instance, so one ColumnNamer never hands out the same generated name twice.
 */
package TelnoLin;

import java.util.List;

/**
 * For columns without aliases, assigns unique default aliases.
 */
public class ColumnNamer extends NodeVisitor {
    /**
     * Number appended to "Column" for the next generated name; it is never reset, so it keeps
     * rising across every visit.
     */
    private int nextColumnIndex;
    
    public ColumnNamer(final NodeVisitor ctx1, final List<Exception> errs) {
    	super(ctx1, errs);
    	nextColumnIndex = 0;
    }
    
    @Override
    public void visit(final SqlNode node, final RewriteContext st, final SelectPhase phase) throws Exception {
        // Nodes that are not query expressions are ignored.
        if (node instanceof QueryExpression) {
        	if(node instanceof UnionQuery) {
        		final UnionQuery setOp = (UnionQuery)node;
                visit(setOp.getLeft(), st, phase);
                visit(setOp.getRight(), st, phase);
                return;
        	}
            // Any query expression other than a union is cast to SelectNode; another kind would
            // fail here.
            final SelectNode select = (SelectNode)node;
            final NodeWalker walker = new NodeWalker(this, errors, st, phase);
            walker.walk(node);
            
            final NodeList columns = select.getColumns();
            // An empty column list is left untouched.
            if (columns.size() > 0) {
                // A new list replaces the old one so each column keeps its position; columns that
                // already have an alias go in as the same objects.
                final NodeList newColumns = new NodeList<>();
                for (int i = 0; i < columns.size(); ++i) {
                    SelectItem column = (SelectItem)columns.get(i);
                    if (column instanceof LiteralColumn) {
						LiteralColumn col = (LiteralColumn)column;
						String alias = null;
                        if ((alias = column.getAlias()) == null) {
							final VariableDetector detector = new VariableDetector();
                            // Variable-like literals take a name from their own text instead of
                            // using up a counter value.
                            if (detector.isVariable(column)) {
                                // a detected variable is aliased by its text without the two-character prefix
                                final String name = ((Literal)column.getExpression()).getText();
                                alias = name.substring(2);
							} else {
								alias = this.nextColumnName();
							}
							// A new column is built carrying the alias rather than setting the
							// alias on the old one.
							column = new LiteralColumn(alias, (Literal)col.getExpression());
                        }
                    } else if (column instanceof ExpressionColumn) {
						final ExpressionColumn col = (ExpressionColumn)column;
                        String alias = null;
                        if ((alias = column.getAlias()) == null) {
							alias = this.nextColumnName();
							column = new ExpressionColumn(alias, col.getExpression());
                        }
                    } else if (column instanceof FunctionColumn) {
                        final FunctionColumn col = (FunctionColumn)column;
                        String alias = null;
                        if ((alias = column.getAlias()) == null) {
							alias = this.nextColumnName();
							// The rebuilt column keeps the function's name, arguments, qualifier
							// and extension; only the alias is new.
							column = new FunctionColumn(col.getName(), alias, col.getArguments(), col.getQualifier(), col.getExtension());
                        }
                    } else if (column instanceof QueryColumn) {
                        final QueryColumn col = (QueryColumn)column;
                        String alias = null;
                        if ((alias = column.getAlias()) == null) {
							alias = this.nextColumnName();
							column = new QueryColumn(alias, (SubqueryExpression)col.getExpression());
                        }
                    }
                    // Columns of any other kind go through as they are, even without an alias.
                    newColumns.add(column);
                }
                select.setColumns(newColumns);
            }
        }
    }
    
    private String nextColumnName() {
        // Post-increment returns the current number before advancing, so the first name is
        // Column0, then Column1.
        return "Column" + this.nextColumnIndex++;
    }
}
