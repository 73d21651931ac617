package TelnoLin;

/**
 * Told of each change a rule of the rewrite pass makes to a query.
 */
public interface OptimizerObserver {

	void changed(SqlNode before, SqlNode after);
}
