package TelnoLin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A comparator over a list of items, each of which has a sort key.
 */
public abstract class KeyedComparator implements Comparator<Object> {

	protected final List<Object> items;

	protected KeyedComparator(Object[] initialItems) {
		this.items = new ArrayList<Object>(Arrays.asList(initialItems));
	}

	/**
	 * The sort key of an item, or null when it has none.
	 */
	protected abstract String keyOf(Object item);
}
