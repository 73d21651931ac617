/*
 * Gives typed access to the inherited items list, casting entries to ListElement.
 */
package TelnoLin;

class ElementList extends ItemList {

	public ListElement getElement(int index) {
		return (ListElement)items.get(index);
	}
}
