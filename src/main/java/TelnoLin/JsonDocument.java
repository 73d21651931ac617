package TelnoLin;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A JSON answer read as XPathDocument reads XML: the value is the element "json", each member an
 * element of its name (each item of an array member one more), so "/json/Credentials/AccessKeyId"
 * selects a member of a member. Members whose names can't name an element are left out.
 */
class JsonDocument extends XPathDocument {

    private Element top;

    JsonDocument() throws QueryException {
        super(null);
    }

    @Override
    public void load(String json) throws QueryException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            top = doc.createElement("json");
            doc.appendChild(top);
            add(doc, top, new JSONTokener(json).nextValue());
        } catch (Exception e) {
            top = null;
            if (!isLenient())
                throw ExceptionWrapper.wrapWithMessage(e, "The answer is no valid JSON: " + StringUtils.describe(e));
        }
        prepare();
    }

    /**
     * Selects the value again.
     */
    public void prepare() {
        setRoot(top);
    }

    private static void add(Document doc, Element into, Object value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (String key : object.keySet()) {
                Object member = object.get(key);
                for (Object item : member instanceof JSONArray ? ((JSONArray) member).toList().toArray() : new Object[] { member }) {
                    Element child;
                    try {
                        child = doc.createElement(key);
                    } catch (RuntimeException e) {
                        continue;
                    }
                    into.appendChild(child);
                    add(doc, child, item instanceof java.util.Map ? new JSONObject((java.util.Map<?, ?>) item) : item);
                }
            }
        } else if (value != null && value != JSONObject.NULL) {
            into.setTextContent(String.valueOf(value));
        }
    }
}
