package TelnoLin;

/**
 * The scale and precision of a decimal column.
 */
public interface DecimalInfo
{
	int getScale();

	int getPrecision();
}
