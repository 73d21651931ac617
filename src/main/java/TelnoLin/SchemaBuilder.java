package TelnoLin;

/**
 * Builds the schema of a Parquet file that is written: a message of primitive fields, each with its
 * physical type, annotations and repetition, as the flat element list of the footer.
 */
public class SchemaBuilder
{
	public MessageBuilder newMessage()
	{
		return(new MessageBuilder());
	}

	public static class MessageBuilder
	{
		private final MessageSchema fields = new MessageSchema();

		public FieldBuilder field(PhysicalType type)
		{
			return(new FieldBuilder(this, type));
		}

		/**
		 * The message called name: its root element, then the fields in the order they were named.
		 */
		public MessageSchema build(String name)
		{
			SchemaElement root = new SchemaElement();
			root.name = name;
			root.numChildren = fields.size();
			MessageSchema schema = new MessageSchema();
			schema.add(root);
			schema.addAll(fields);
			return(schema);
		}
	}

	public static class FieldBuilder
	{
		private final MessageBuilder message;
		private final SchemaElement element = new SchemaElement();

		FieldBuilder(MessageBuilder message, PhysicalType type)
		{
			this.message = message;
			element.type = type;
			element.repetitionType = "OPTIONAL";
		}

		public FieldBuilder convertedType(ConvertedType type)
		{
			element.convertedType = type;
			return(this);
		}

		public FieldBuilder logicalType(LogicalType type)
		{
			element.logicalType = type;
			element.logicalKind = type.kind();
			return(this);
		}

		public FieldBuilder precision(int precision)
		{
			element.precision = precision;
			return(this);
		}

		public FieldBuilder scale(int scale)
		{
			element.scale = scale;
			return(this);
		}

		public FieldBuilder length(int length)
		{
			element.typeLength = length;
			return(this);
		}

		public FieldBuilder repetition(Repetition repetition)
		{
			element.repetitionType = repetition.name;
			return(this);
		}

		/**
		 * Adds the field, called name, to its message.
		 */
		public void named(String name)
		{
			element.name = name;
			message.fields.add(element);
		}
	}
}
