package TelnoLin;

/**
 * The select list of a query.
 */
public class SelectList extends NodeList<SelectItem> {

	@Override
	public SelectList clone() {
		return (SelectList) super.clone();
	}
}
