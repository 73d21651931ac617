package TelnoLin;

class TextUtil
{
	/**
	 * Delegates to StringUtils.combinePath without changing either argument.
	 */
	public static String combine(final String combine1, final String combine2)
	{
		return StringUtils.combinePath(combine1, combine2);
	}
}
