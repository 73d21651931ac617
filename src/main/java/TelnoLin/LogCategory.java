package TelnoLin;

/**
 * The category a log line is written under: a dotted name below ROOT, and the id of the
 * connection or component that logs, when one is set. Log filters select categories by name.
 */
public final class LogCategory {

	public static final LogCategory ROOT = new LogCategory("", null);
	public static final LogCategory MESSAGE = ROOT.child("Message");
	public static final LogCategory EXCEPTION = ROOT.child("Exception");

	private final String name;
	private final String id;

	private LogCategory(String name, String id) {
		this.name = name;
		this.id = id;
	}

	/**
	 * The category named below this one ("Engine" below ROOT, "Engine.Cache" below Engine).
	 */
	public LogCategory child(String childName) {
		return new LogCategory(name.length() == 0 ? childName : name + "." + childName, id);
	}

	public String getName() {
		return name;
	}

	/**
	 * The name as log filters store it (see StringUtils.toKey).
	 */
	public String getKey() {
		return StringUtils.toKey(name);
	}

	public LogCategory withName(String newName) {
		return new LogCategory(newName, id);
	}

	public String getId() {
		return id;
	}

	public LogCategory withId(String newId) {
		return new LogCategory(name, newId);
	}

	/**
	 * Writes "id [name] " (without the id when there is none) before a message.
	 */
	public void appendTo(StringBuilder sb) {
		if (id != null)
			sb.append(id).append(' ');
		sb.append('[').append(name).append("] ");
	}

	@Override
	public String toString() {
		return name;
	}
}
