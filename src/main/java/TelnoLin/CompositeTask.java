package TelnoLin;

/** A task that runs its child tasks in order and sums their totals. */
final class CompositeTask implements Task {
	private final Task[] children;
	private long total;

	public CompositeTask(Task[] children) {
		this.children = children;
		this.total = 0;
	}

	@Override
	public void execute() throws RuntimeException {
		// total is never reset, so a second execute adds to it; an exception from a child stops
		// the loop and keeps the partial sum.
		for (Task t : children) {
			t.execute();
			total += t.getTotal();
		}
	}

	@Override
	public long getTotal() {
		return total;
	}
}
