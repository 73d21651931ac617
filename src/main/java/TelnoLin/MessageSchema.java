package TelnoLin;

import java.util.ArrayList;

/**
 * The schema of a Parquet file in the footer's form: the root element (the message), then its
 * fields depth first.
 */
public class MessageSchema extends ArrayList<SchemaElement>
{
}
