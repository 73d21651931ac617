package TelnoLin;

/**
 * Last N weeks.
 */
class LastNWeeksRange extends RelativeDateFilter {

	public LastNWeeksRange(FilterColumn column) {
		super(column);
	}

	@Override
	public String getName() {
		return "LAST_N_WEEKS";
	}

	/**
	 * Goes back getDayOfWeek + 7*count days, which is 7*count days before getEnd's day. With count
	 * 2 that is 14 days, giving N whole weeks before the current one.
	 */
	@Override
	public TypedValue getStart() {
		// beginning of this week, moved back N weeks
	    DateTime tmp = new DateTime();
		tmp.addDays(-1 * (tmp.getDayOfWeek()+(7*count)));

		// we erase the time of day and use the beginning of that day
		DateTime date = new DateTime(tmp.getYear(),tmp.getMonth(),tmp.getDay(),0,0,0);
		return new TypedValue(ValueType.DATETIME,
				column.getDateFormatter().format(date));
	}

	@Override
	public TypedValue getEnd() {
		// beginning of this week
	    DateTime tmp = new DateTime();
		// Ends at midnight of the current week's first day, so the current week is excluded.
		tmp.addDays(-1 * tmp.getDayOfWeek());
		// we erase the time of day and use the beginning of that day
		DateTime date = new DateTime(tmp.getYear(),tmp.getMonth(),tmp.getDay(),0,0,0);
		return new TypedValue(ValueType.DATETIME,
				column.getDateFormatter().format(date));
	}
}
