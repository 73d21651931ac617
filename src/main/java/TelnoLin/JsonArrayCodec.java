/*
 * Converts array column values to and from JSON array text. formatValues writes a bracketed,
 * comma-separated list. It writes null as the literal null, quotes booleans through QueryUtils,
 * leaves numeric SQL types unquoted, and quotes everything else. parseValues feeds the text to the
 * reader that readAll creates and collects each element's text through ElementCollector. It
 * rethrows any error the handler reported, then converts every raw element. readAll must run
 * before parseValues, because it is the only place that creates the reader.
 */
package TelnoLin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Json array reader/writer.
 *
 */
class JsonArrayCodec extends ArrayValueReader {
	private JsonReader jsonParser;

	protected JsonArrayCodec(ColumnInfo column, ArrayOwner owner, ValueParser parser, ValueConverter converter) {
		super(column, owner, parser, converter);
		// Fixed date, time and timestamp patterns, so formatted and parsed temporal values use the
		// same layout.
		this.converter.setDateTimeFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		this.converter.setDateFormat("yyyy-MM-dd");
		this.converter.setTimeFormat("HH:mm:ss");
	}

	@Override
	public void readAll() throws Exception {
        jsonParser = new DefaultJsonReader();
        jsonParser.setValidating(false);
        jsonParser.setConfig("CacheContent=false");
        jsonParser.setConfig("FireEventsOnBrackets=false");
        jsonParser.setConfig("StringProcessingOptions=3");
	}

	@Override
	public String formatValues(List<Object> values) throws Exception {
		StringBuilder buffer = new StringBuilder();
		buffer.append('[');
		int type = getOwner().getType();
		int len = values.size();
		for (int i = 0; i < len; i++) {
			Object value = values.get(i);
			if (i > 0) { // not first item
				buffer.append(',');
			}
			if (value == null) { // add null string
				buffer.append("null");
			} else if (type == Types.BOOLEAN) {
				buffer.append(QueryUtils.quote(converter.format(value), Types.BOOLEAN, "word"));
			} else if (type == Types.INTEGER || type == Types.DECIMAL ||
					type == Types.NUMERIC || type == Types.TINYINT ||
					type == Types.DOUBLE || type == Types.FLOAT ||
					type == Types.BIGINT || type == Types.SMALLINT) {
				// The false flag writes numeric values without quotes; the true flag below quotes
				// other types.
				StringUtils.appendJsonValue(converter.format(value), false, buffer);
			} else {
				StringUtils.appendJsonValue(converter.format(value), true, buffer);
			}
		}
		buffer.append(']');
		return buffer.toString();
	}

	@Override
	public List<Object> parseValues(String value) throws Exception {
        try {
                ElementCollector collector = new ElementCollector();
                // The reader is reused across calls, so it is reset and given a fresh collector
                // each time.
                jsonParser.reset(); // reset reader
                jsonParser.setHandler(collector); // set json handler
                jsonParser.parse(value);  // parse the item text
                jsonParser.flush();
                // Parse errors arrive through the handler instead of being thrown, so they are
                // checked after flush.
                Exception e = collector.getException();
                if (e != null) {
                	throw e;
                }
                return convertAll(collector.getTokens()); // convert the collected json elements
        } catch (Exception e) {
                // Every failure, including one the handler reported, is wrapped in one core error.
                throw ErrorUtils.wrap(ErrorDomain.CORE, e,
                                "Build array elements failed", new Object[0]);
        }
	}

	private List<Object> convertAll(List<String> rawElements) throws Exception {
		List<Object> list = new ArrayList<Object>(rawElements.size());
		for (int i = 0; i < rawElements.size(); i++) {
			list.add(convertElement(rawElements.get(i)));
		}
		return list;
	}

	private Object convertElement(String rawElement) throws Exception {
		// The schema takes precedence when it supports the owner's type; otherwise the value
		// parser converts the text.
		if (schema != null && schema.supports(owner, owner.getType())) {
			return schema.convert(rawElement, owner, owner.getType());
		}
		return parser.parse(rawElement, owner.getType(), owner.getSubType());
	}

	// Json handler
	class ElementCollector implements JsonHandler {

		/**
		 * tokens keeps element texts in document order; buffer gathers the characters of the
		 * current element.
		 */
		private final List<String> tokens = new ArrayList<String>();
		private final StringBuilder buffer = new StringBuilder(100);
		private Exception e;

		public ElementCollector() {
			super();
		}

		public Exception getException() {
			return e;
		}

		public List<String> getTokens() {
			return tokens;
		}

		@Override
		public void startDocument() {
			// ignore
		}

		@Override
		public void endDocument() {
			// ignore
		}

		@Override
		public void startElement(String value) {
	        // Elements named json, in any case, act as wrappers and leave the buffer alone; any
	        // other element starts a fresh buffer.
	        if (!StringUtils.equalsIgnoreCase("json", value)) { // start to collect data
	        	buffer.setLength(0);
	        }
		}

		@Override
		public void endElement(String value) {
			if (!StringUtils.equalsIgnoreCase("json", value)) { // if json, ignore
				tokens.add(buffer.toString());
				buffer.setLength(0);
			}
		}

		@Override
		public void characters(String value) {
			buffer.append(value);
		}

		@Override
		public void beginArray(String value) {
			//ignore
		}

		@Override
		public void error(int row, String value) {
			// Only the most recent error is kept, and parseValues throws it.
			e = new Exception(value);
		}

		@Override
		public void endArray(String value) {
			//ignore
		}
	}
}
