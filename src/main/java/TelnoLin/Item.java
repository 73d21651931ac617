package TelnoLin;

/**
 * An entry of an ItemList: its id and its data.
 */
class Item {
	int id;
	byte[] data;
}
