package TelnoLin;

/**
 * Infers the type of an expression's values with the sizes of the type: its java.sql.Types
 * type once resolved against the columns it names.
 */
public class TypeInferrer {

	public Inference infer(Expression expr) {
		return new Inference(expr);
	}

	public static class Inference {
		private final Expression expr;

		Inference(Expression expr) {
			this.expr = expr;
		}

		/**
		 * The type, with the precision and scale of the type; an expression not yet resolved is
		 * resolved against the columns of the source first.
		 */
		public TypeInfo resolve(ColumnSource source) throws ActionException {
			if (!expr.isResolved() && source instanceof EvalContext)
				expr.resolve((EvalContext) source);
			int type = TypeMapper.toSqlType(expr.getSqlType());
			int precision = TypeSizes.getPrecision(type);
			return new TypeInfo(type, precision, precision, TypeSizes.getScale(type, precision));
		}
	}
}
