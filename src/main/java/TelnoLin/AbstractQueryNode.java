/*
 * Abstract query element that reports resolution, exposes a plan value and copies state for
 * cloning.
 */
package TelnoLin;

public abstract class AbstractQueryNode implements QueryElement {

	public abstract boolean isResolved();

	public abstract ValueData getPlan();

	@Override
	public abstract Object clone();

	protected abstract void copyFrom(AbstractQueryNode node);

}
