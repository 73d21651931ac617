package TelnoLin;

import java.util.ArrayList;
import java.util.List;

/**
 * The schema of a Parquet file in the footer's form: the root element (the message), then its
 * fields depth first.
 */
public class MessageSchema extends ArrayList<SchemaElement>
{
	public MessageSchema()
	{
	}

	/**
	 * The schema that a footer's element list spells.
	 */
	public MessageSchema(List<SchemaElement> elements)
	{
		super(elements);
	}

	/**
	 * The leaf columns (the elements that are no group), in order.
	 */
	public ArrayList<ColumnDescriptor> getColumns()
	{
		ArrayList<ColumnDescriptor> columns = new ArrayList<ColumnDescriptor>();
		for (int i = 1; i < size(); i++)
			if (get(i).numChildren == 0)
				columns.add(new ColumnDescriptor(get(i)));
		return(columns);
	}
}
