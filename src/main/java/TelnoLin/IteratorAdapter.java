/*
 * Adapts an Iterator to RowCursor: next advances and caches the element, and current returns the
 * cached element, or null before the first next.
 */
package TelnoLin;

import java.util.Iterator;

class IteratorAdapter implements RowCursor {

    private Iterator iterator = null;
    private Object current = null;

    IteratorAdapter(Iterator iterator) {
        this.iterator = iterator;
    }

    @Override
	public boolean next() {
        // At the end next returns false, and current keeps the last element.
        if (!iterator.hasNext()) {
            return false;
        }
        current = iterator.next();
        return true;
    }

    @Override
	public Object current() {
        return current;
    }
}
