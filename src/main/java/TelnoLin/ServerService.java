package TelnoLin;

/**
 * A server a daemon runs: its settings, its licence check and its end.
 */
interface ServerService {

	void setOption(String key, Object value) throws Exception;

	void checkLicense(String category, String description) throws Exception;

	void stop() throws Exception;
}
