package TelnoLin;

/**
 * A condition: an expression whose value is TRUE, FALSE or NULL (unknown).
 */
public abstract class Condition extends Expression {

	@Override
	public int getSqlType() {
		return java.sql.Types.BOOLEAN;
	}
}
