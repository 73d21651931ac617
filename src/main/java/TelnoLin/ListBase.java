package TelnoLin;

import java.util.ArrayList;

/**
 * The base of typed lists: the values, in order.
 */
class ListBase {
	protected final ArrayList<Object> values = new ArrayList<Object>();
}
