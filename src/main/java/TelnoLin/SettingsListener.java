package TelnoLin;

/**
 * Told of each setting a ServerSettings takes: its key and the value given.
 */
interface SettingsListener {

	void onEvent(String key, String message);
}
