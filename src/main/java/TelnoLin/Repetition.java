package TelnoLin;

/**
 * Whether a field of a written schema may hold nulls (OPTIONAL) or not (REQUIRED).
 */
public abstract class Repetition
{
	final String name;

	private Repetition(String name)
	{
		this.name = name;
	}

	public static class Optional extends Repetition
	{
		public Optional()
		{
			super("OPTIONAL");
		}
	}

	public static class Required extends Repetition
	{
		public Required()
		{
			super("REQUIRED");
		}
	}
}
