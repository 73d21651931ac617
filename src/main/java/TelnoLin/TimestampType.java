package TelnoLin;

/**
 * TIMESTAMP logical type: the unit of the values and whether they are instants (UTC-adjusted).
 */
public class TimestampType extends LogicalType {

	TimestampType() {
		super(LogicalTypeKind.TIMESTAMP);
	}

	public LogicalType.TimeUnit getUnit() {
		return unit;
	}

	public boolean isAdjustedToUTC() {
		return adjustedToUTC;
	}
}
