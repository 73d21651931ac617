package TelnoLin;

/**
 * TIME logical type: the unit of the values and whether they are in UTC.
 */
public class TimeType extends LogicalType {

	TimeType() {
		super(LogicalTypeKind.TIME);
	}

	public LogicalType.TimeUnit getUnit() {
		return unit;
	}
}
