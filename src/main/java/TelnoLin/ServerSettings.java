package TelnoLin;

import java.util.Map;
import java.util.TreeMap;

/**
 * The settings of a server that its sessions read (SessionOptions.properties), by key without
 * regard to case; only the keys it holds can be set. The log's Logfile and Verbosity are those of
 * the engine's logger.
 */
class ServerSettings {

	static final String MAX_CONNECTIONS = "max_connections";
	static final String MAX_SESSIONS = "max_sessions";
	static final String SSL_ENABLED = "ssl_enabled";
	static final String COMPRESSION_ENABLED = "compression_enabled";

	private final Map<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private final SettingsListener listener;

	ServerSettings(SettingsListener listener) {
		this.listener = listener;
		values.put(MAX_CONNECTIONS, "25");
		values.put(MAX_SESSIONS, "25");
		values.put(SSL_ENABLED, "true");
		values.put(COMPRESSION_ENABLED, "false");
		values.put("Logfile", "");
		values.put("Verbosity", "1");
	}

	synchronized void set(String key, String value) {
		values.put(key, value);
		listener.onEvent(key, value);
	}

	synchronized boolean has(String key) {
		return values.containsKey(key);
	}

	synchronized boolean getBoolean(String key, boolean defaultValue) {
		String v = values.get(key);
		return StringUtils.isEmpty(v) ? defaultValue : Boolean.parseBoolean(v.trim());
	}

	/**
	 * A copy of the settings.
	 */
	synchronized Map<String, String> getProperties() {
		return new TreeMap<String, String>(values);
	}
}
