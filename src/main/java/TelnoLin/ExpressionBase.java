package TelnoLin;

/**
 * Base of the evaluator's expression nodes, which compute a Cell (eval): an operator id, the
 * place of the node (its RowSchema), and the metadata of the rows it was bound to (accept).
 */
public abstract class ExpressionBase extends Expression {
	private final String id;
	private final RowSchema schema;
	private RowMetadata metadata;

	protected ExpressionBase(String id, RowSchema schema) {
		this.id = id;
		this.schema = schema;
	}

	public String getId() {
		return id;
	}

	public RowSchema getSchema() {
		return schema;
	}

	@Override
	public abstract Cell eval(EvalContext ctx) throws Exception;

	@Override
	public Object evaluate(EvalContext ctx) throws ActionException {
		try {
			return eval(ctx).getValue();
		} catch (ActionException e) {
			throw e;
		} catch (Exception e) {
			throw ExceptionWrapper.wrap(e);
		}
	}

	@Override
	public void accept(RowMetadata meta) throws Exception {
		metadata = meta;
		super.accept(meta);
	}

	/**
	 * The metadata the node was bound to, null before accept.
	 */
	protected RowMetadata getRowMetadata() {
		return metadata;
	}
}
