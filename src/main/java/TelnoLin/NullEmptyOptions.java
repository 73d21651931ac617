/*
 * Turns a comma-separated list of option names into one int of bit flags, with read options in
 * bits 16 to 23, update options in bits 8 to 15 and insert options in bits 0 to 7. parseNull and
 * parseEmpty parse the text, fill any empty group with their own default, and return the shared
 * default object when a group names two options. The two static maps translate between names and
 * bits in each direction.
 */
package TelnoLin;

import java.util.Hashtable;

public class NullEmptyOptions {

	private static final Hashtable<String, Integer> nameToFlag =
		new Hashtable<String, Integer>();
	private static final Hashtable<Integer, String> flagToName =
		new Hashtable<Integer, String>();

	// READASNULL | UPDATETONULL | INSERTASNULL
	public static final NullEmptyOptions nullOptions =
		new NullEmptyOptions(65536 | 256 | 1);
	// READASEMPTY | UPDATETOEMPTY | INSERTASEMPTY
	public static final NullEmptyOptions emptyOptions =
		new NullEmptyOptions(
			131072 | 512 | 2);

	/**
	 * Three separate byte groups; for example, READASNULL, IGNOREINUPDATE and INSERTASNULL give
	 * 65536 | 1024 | 1.
	 */
	int flags;

	static {
		nameToFlag.put("READASNULL", 65536);
		nameToFlag.put("READASEMPTY", 131072);
		nameToFlag.put("UPDATETONULL", 256);
		nameToFlag.put("UPDATETOEMPTY", 512);
		nameToFlag.put("IGNOREINUPDATE", 1024);
		nameToFlag.put("INSERTASNULL", 1);
		nameToFlag.put("INSERTASEMPTY", 2);
		nameToFlag.put("IGNOREININSERT", 4);

		flagToName.put(65536, "READASNULL");
		flagToName.put(131072, "READASEMPTY");
		flagToName.put(256, "UPDATETONULL");
		flagToName.put(512, "UPDATETOEMPTY");
		flagToName.put(1024, "IGNOREINUPDATE");
		flagToName.put(1, "INSERTASNULL");
		flagToName.put(2, "INSERTASEMPTY");
		flagToName.put(4, "IGNOREININSERT");
	}

	private NullEmptyOptions(int flags) {
		this.flags = flags;
	}

	/**
	 * Null or empty text returns the shared emptyOptions instance itself, not a copy.
	 */
	public static NullEmptyOptions parseEmpty(String options) {
		if (options == null || options.length() <= 0) {
			return emptyOptions;
		}

		return parseWithDefaults(options, emptyOptions,
			new int[] {nameToFlag.get("READASEMPTY").intValue(), nameToFlag.get("UPDATETOEMPTY").intValue(),
			nameToFlag.get("INSERTASEMPTY").intValue()});
	}

	public static NullEmptyOptions parseNull(String options) {
		if (options == null || options.length() <= 0) {
			return nullOptions;
		}

		return parseWithDefaults(options, nullOptions,
			new int[] {nameToFlag.get("READASNULL").intValue(), nameToFlag.get("UPDATETONULL").intValue(),
			nameToFlag.get("INSERTASNULL").intValue()});
	}

	/**
	 * Example with parseNull: "READASNULL,IGNOREINUPDATE" gives read 1 and update 4, and the empty
	 * insert group gets INSERTASNULL. "INSERTASNULL,INSERTASEMPTY" gives insert 3, which has two
	 * bits, so nullOptions is returned whole.
	 */
	private static NullEmptyOptions parseWithDefaults(String options,
		NullEmptyOptions defaultOptions, int[] defaults) {
		NullEmptyOptions res = new NullEmptyOptions(0);
		res.parseFlags(options);

		int read = res.getReadFlag();
		if (read == 0) {
			res.flags |= defaults[0];
		} else if (countBits(read) > 1) {
			return defaultOptions;
		}

		int update = res.getUpdateFlag();
		if (update == 0) {
			res.flags |= defaults[1];
		} else if (countBits(update) > 1) {
			return defaultOptions;
		}

		int insert = res.getInsertFlag();
		if (insert == 0) {
			res.flags |= defaults[2];
		} else if (countBits(insert) > 1) {
			return defaultOptions;
		}

		return res;
	}

	/**
	 * Each pass clears the lowest set bit, so the loop runs once per set bit; 3 goes to 2 and then
	 * 0, giving 2.
	 */
	private static int countBits(int flag) {
		int res = 0;
		while (flag != 0) {
			res++;
			flag = flag & (flag - 1);
		}
		return res;
	}

	public void parseFlags(String encoding) {
		String[] strings = StringUtils.split(encoding, true, ',');

		for (String one : strings) {
			one = one.toUpperCase();
			// Names are upper-cased before the lookup, so case doesn't matter; unknown names are
			// skipped without error.
			if (nameToFlag.containsKey(one)) {
				this.flags |= nameToFlag.get(one);
			}
		}
	}

	private int getReadFlag() {
		return (this.flags >> 16) & 0xFF;
	}

	private int getUpdateFlag() {
		return (this.flags >> 8) & 0xFF;
	}

	private int getInsertFlag() {
		return this.flags & 0xFF;
	}

	public String getUpdateOption() {
		// The masked value must be exactly one known flag; 0 or any other mix finds no key and
		// returns null.
		return flagToName.get(this.flags & 0xFF00);
	}

	public String getInsertOption() {
		return flagToName.get(this.flags & 0xFF);
	}
}
