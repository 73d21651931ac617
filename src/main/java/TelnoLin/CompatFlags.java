package TelnoLin;

import java.util.BitSet;

/**
 * Numbered compatibility switches of the script engine; all are off until set.
 */
final class CompatFlags {

	private static final BitSet flags = new BitSet();

	private CompatFlags() {
	}

	static synchronized boolean isEnabled(int flag) {
		return flags.get(flag);
	}

	static synchronized void setEnabled(int flag, boolean enabled) {
		flags.set(flag, enabled);
	}
}
