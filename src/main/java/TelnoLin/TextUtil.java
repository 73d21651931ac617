package TelnoLin;

class TextUtil
{
	/**
	 * Delegates to CoreUtil.combine without changing either argument.
	 */
	public static String combine(final String combine1, final String combine2)
	{
		return CoreUtil.combine(combine1, combine2);
	}
}
