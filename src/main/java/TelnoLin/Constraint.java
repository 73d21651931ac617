package TelnoLin;

/**
 * A table constraint of a CREATE or ALTER TABLE statement: its kind and its name (null when the
 * statement gives none).
 */
public abstract class Constraint {
	private final ConstraintType type;
	private final String name;

	protected Constraint(ConstraintType type, String name) {
		this.type = type;
		this.name = name;
	}

	public ConstraintType getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
