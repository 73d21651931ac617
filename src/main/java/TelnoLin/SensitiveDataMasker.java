/*
 * Masks sensitive content in text. For each registered field name, and then any extra names, a
 * MaskRule keyed by content format and field is built on first use, cached, and applied in turn.
 * Literal value replacements run last, in the order they were added. The format comes from the
 * normalized content type and falls back to HTTP header.
 */
package TelnoLin;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bundles a list of key-value fields to hide and a list of value replacements
 */
public class SensitiveDataMasker {

	public static final String defaultMask = null;
	public static final String[] oauthTokenKeys = { "access_token","refresh_token" };
	public static final String[] headerNames = { "oauth_token","Authorization"};
	public static final String[] oauthAttributeNames = { "OAuthRefreshToken", "OAuthAccessToken", "OAuthVerifier", "PKCEVerifier" };
	
	/**
	 * One cached rule per format-and-field key, created lazily by getMasker. hasMasker therefore
	 * sees only the rules that an earlier mask call has already created.
	 */
	private HashMap<String, MaskRule> maskersByKey = new HashMap();
	private ArrayList<String> fieldNames = new ArrayList();
	private ArrayList<MaskRule> replacements = new ArrayList();

	public SensitiveDataMasker() {
	}
	
	/**
	 * Duplicate names are ignored, so each field is masked once, in the order it was first added.
	 */
	public void addFieldName(String name) {
		if (fieldNames.contains(name))
			return;
		fieldNames.add(name);
	}

	public void addFieldNames(ArrayList<String> names) {
		for (int i = 0; i < names.size(); i++) {
			addFieldName(names.get(i));
		}
	}

	public void addReplacement(String value,String replace) {
		replacements.add(new MaskRule(value, replace));		
	}

	private MaskRule getMasker(ContentFormat format,String field) {
		String key = MaskRule.keyFor(format, field);
		if (!maskersByKey.containsKey(key)) {
			MaskRule p = new MaskRule(format, field);
			maskersByKey.put(key, p);
			return p;
		} else {
			return maskersByKey.get(key);
		}
	}
	
	public String mask(String value, String contentType) {
		return maskWithExtraNames(value,contentType,null);
	}

	public String maskWithExtraNames(String value, String contentType,String[] extraNames) {
		// Empty input returns an empty string without applying any rule.
		if (StringUtils.isEmpty(value)) return "";
		ContentFormat defaultFormat = detectFormat(StringUtils.normalize(contentType));
		for (int i = 0; i < fieldNames.size(); i++) {
			MaskRule p = getMasker(defaultFormat, fieldNames.get(i));
			value = p.apply(value);
		}
		if (extraNames!=null) {
			for (int i = 0; i < extraNames.length; i++) {
				MaskRule p = getMasker(defaultFormat, extraNames[i]);
				value = p.apply(value);
			}
		}
		for (int i = 0; i < replacements.size(); i++) {
			MaskRule r = replacements.get(i);
			value = r.apply(value);
		}
		return value;
	}

	public boolean hasMasker(String contentType, String field) {
		ContentFormat defaultFormat = detectFormat(StringUtils.normalize(contentType));
		return maskersByKey.containsKey(MaskRule.keyFor(defaultFormat, field));
	}

	/**
	 * Exact matches come first and ignore case: key_value, then parameter. Next come substring
	 * checks, which are case-sensitive: json or javascript gives JSON, then xml gives XML. For
	 * example application/xml gives XML, while text/plain or an empty type gives HTTP_HEADER.
	 */
	static public ContentFormat detectFormat(String normalizedContentType) {
		if (!StringUtils.isEmpty(normalizedContentType)) {
			if (normalizedContentType.equalsIgnoreCase("key_value")) {
				return ContentFormat.KEY_VALUE;
			} else if (normalizedContentType.equalsIgnoreCase("parameter")) {
						return ContentFormat.PARAMETER;
					} else if (normalizedContentType.contains("json")
							|| normalizedContentType.contains("javascript")) {
						return ContentFormat.JSON;
					} else if (normalizedContentType.contains("xml")) {
						return ContentFormat.XML;
					}
		}
		return ContentFormat.HTTP_HEADER;
	}
}
