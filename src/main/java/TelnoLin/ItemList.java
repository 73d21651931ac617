/*
 * Holds items tagged with an integer id, with lookup by id and a length-prefixed binary form.
 * toBytes writes a total length followed by an id, a length and data for each item, and readFrom
 * reads that same layout back and appends to the list.
 */
package TelnoLin;

import java.util.Vector;

class ItemList {
	public Vector items = new Vector();

	public void addItem(Item item)
	{
		items.add(item);
	}

	public int size()
	{
		return items.size();
	}

	public Item get(int index)
	{
		return (Item)items.get(index);
	}


	/**
	 * Linear scan returning the first match, so with duplicate ids the later items are never found
	 * here.
	 */
	public Item findById(int id)
	{
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item) items.get(i);
			if (item.id == id) {
				return item;
			}
		}
		return null;
	}
	/**
	 * Returns null when the id is absent and create is false; otherwise a new Item is appended and
	 * given the id.
	 */
	public Item getOrCreate(int id, boolean create) {
		Item item = findById(id);
		if (item == null && create) {
			items.add(new Item());
			item = (Item) items.get(items.size() - 1);
			item.id = id;
		}
		return item;
	}

	public boolean containsId(int id) {
		return findById(id) != null;
	}

	/**
	 * Items are appended without clearing the list first.
	 */
	public void readFrom(PacketBuffer buf) {
		int total = buf.readInt();
		while (total > 0) {
			Item item = new Item();
			item.id = buf.readInt();
			int len = buf.readInt();
			// Each item costs 4 bytes of header plus its data; for example total 10 allows len up
			// to 6, after which total drops to 0 and the loop ends.
			if (len < 0 || len > total - 2 - 2) {
				throw new IllegalArgumentException("Invalid item length: " + len);
			}
			byte[] data = buf.readBytes(len);
			item.data = data;
			items.add(item);
			total = total - 2 - 2 - item.data.length;
		}
	}

	public byte[] toBytes() {
		PacketBuffer buf = new PacketBuffer();
		// Length of the items that follow, each costing 2 + 2 plus its data.
		int total = 0;
		for (int i = 0; i < items.size(); i++) {
			total = total + 2 + 2 + ((Item) items.get(i)).data.length;
		}
		buf.writeInt(total);
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item) items.get(i);
			buf.writeInt(item.id);
			buf.writeInt(item.data.length);
			if (item.data.length > 0) {
				buf.writeBytes(item.data);
			}
		}
		return buf.toByteArray();
	}
}
