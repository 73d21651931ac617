package TelnoLin;

/**
 * A column of the other table of a join, the value a join key is compared with.
 */
public class JoinOperand extends ConstraintOperand {

	public JoinOperand(SqlBuilder table, String columnName, int position) {
		super(table, columnName, position);
	}
}
