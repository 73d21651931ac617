package TelnoLin;

/**
 * A node of a file's schema tree, as JsonPageWriter.addSchemaChildren builds it from the footer:
 * element is the footer's SchemaElement of the node.
 */
public class RowGroup extends PlanNode
{
	public SchemaElement element;
}
