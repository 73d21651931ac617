package TelnoLin;

/**
 * A throwable that marks a condition (such as a full page) in an exception's cause chain, where
 * ExceptionWrapper.findCause looks for it; it carries no message or stack of its own.
 */
abstract class MarkerBase extends RuntimeException
{
	protected MarkerBase()
	{
		super(null, null, false, false);
	}
}
