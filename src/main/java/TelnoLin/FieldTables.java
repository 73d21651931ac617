/*
 * Builds and caches, in static fields, two lookup tables derived from base values that
 * initConstants fills: a 448-entry element sequence and a table of precomputed entries. Each init
 * method returns early when its value exists and otherwise builds it under its own lock object,
 * checking a second time inside the lock. initConstants must run before either builder, because
 * both start from baseElement or baseRowPoint. The precomputed build also creates seedState and
 * leaves its work buffer in scratchInts.
 */
package TelnoLin;

class FieldTables {

	public static int sizeParam;
	public static int rowParam;
	public static int depthParam;
	public static PrecomputedEntry[] precomputedTable = null;
	public static FieldElement[] fieldTable;
	public static int[] scratchInts;
	public static SeedConfig seedState = null;

	private static FieldContext fieldContext = new FieldContext();
	private static FieldElement baseElement = new FieldElement();
	private static FieldPoint baseRowPoint = new FieldPoint();
	private static final int[] seedConstants = { 1420278541, -595116691, 1916432554, -560775795, 1361693039, 1001465014, -2093622250 };
	/**
	 * Volatile so the first check, made without the lock, sees the value written inside it.
	 */
	private static volatile Boolean initialized = false;
	private static Object lockConstants = new Object();
	private static Object lockTable = new Object();
	private static Object lockFieldTable = new Object();

	public static void initConstants() throws TlsException {
		if (initialized) {
			return;
		}

		synchronized (lockConstants) {
			if (!initialized) {
				FieldMath.initContext(fieldContext);
				FieldMath.assign(baseElement, fieldContext);
				FieldMath.assign(baseRowPoint, baseElement);

				initialized = true;
			}
		}
	}

	public static void initTable() throws TlsException {
		if (precomputedTable != null && precomputedTable.length != 0) {
			return;
		}

		synchronized (lockTable) {
			if (precomputedTable == null || precomputedTable.length == 0) {
				sizeParam = 8;
				rowParam = 4;
				depthParam = 14;
				precomputedTable = buildPrecomputed(sizeParam, rowParam, depthParam); //8 * 4 * 14 = 448
			}
		}
	}

	public static void initFieldTable() throws TlsException {

		if (fieldTable != null && fieldTable.length != 0) {
			return;
		}
		
		synchronized (lockFieldTable) {
			if (fieldTable == null || fieldTable.length == 0) {
				fieldTable = buildFieldTable();
			}
		}
	}

	/**
	 * Element i is the base advanced i times: table[0] is the base itself and each later slot
	 * applies one more advance. Returns the cached table instead when one already exists.
	 */
	public static FieldElement[] buildFieldTable() throws TlsException {
		if (fieldTable != null && fieldTable.length != 0) {
			return fieldTable;
		}

		FieldElement tablePoint = new FieldElement();
		FieldMath.assign(tablePoint, baseElement);

		FieldElement[] table = new FieldElement[448];
		for (int index = 0; index < table.length; index++) {
			table[index] = new FieldElement();
		}

		FieldMath.assign(table[0], tablePoint);

		for (int index = 1; index <= table.length - 1; index++) {
			FieldMath.advance(tablePoint);
			FieldMath.assign(table[index], tablePoint);
		}

		return table;
	}

	private static PrecomputedEntry[] buildPrecomputed(int size, int row, int depth) throws TlsException {

		// With the fixed parameters 8, 4 and 14 the product is 448, so the build goes ahead. Any
		// parameter below 1, or a product under 446, yields null, which leaves precomputedTable
		// null so the next initTable call builds again.
		if (size < 1 || row < 1 || depth < 1 || size * row * depth < 446) {
			return null;
		}

		FieldPoint rowBase = new FieldPoint();

		FieldPoint baseBase = new FieldPoint();
		PointPair pair = new PointPair();

		int[] ints16 = new int[16];

		if (seedState == null) {
			initSeedState();
		}

		FieldMath.assign(rowBase, baseRowPoint);

		PointPair[] rowTable = new PointPair[row - 1];
		for (int i = 0; i < rowTable.length; i++) {
			rowTable[i] = new PointPair();
		}
		
		// size << row - 1 parses as size << (row - 1), since subtraction binds tighter than shift;
		// with 8 and 4 that is 8 << 3 = 64 entries, 8 per block.
		int[][] table1 = new int[size << row - 1][];
		int[][] table2 = new int[size << row - 1][];

		PrecomputedEntry[] result = new PrecomputedEntry[size << row - 1];
		for (int i = 0; i < result.length; i++) {
			result[i] = new PrecomputedEntry();
		}
		
		for (int i = 0; i < table1.length; i++) {
			table1[i] = new int[16];
			table2[i] = new int[16];
		}

		int[] shiftWork = new int[28];
		// With the fixed parameters this is 448 / 32 + 1 = 15 words, which passes the check below.
		int wordsNeeded = (size * row * depth / 32) + 1;
		if (wordsNeeded < 14) {
			throw new TlsException("Should not happen.");
		}
		int[] shiftReg = new int[wordsNeeded];
		int fill = -1;
		for (int j = 0; j < wordsNeeded; j++) {
			shiftReg[j] = fill;
		}
		// Every word starts as -1, all ones. The last word then gains 1 << (448 % 32) = 1, which
		// wraps it to 0 in the low 32 bits, leaving 14 all-ones words followed by a zero word.
		shiftReg[wordsNeeded - 1] = (int) ((shiftReg[wordsNeeded - 1] & 0xFFFFFFFFL) + (1 << (size * row * depth % 32) & 0xFFFFFFFFL));

		FieldMath.shiftRegister(shiftReg, wordsNeeded, 0, seedState);

		// The low bit of word 0 picks which half of the 28-word buffer receives the first 14
		// register words: offset 14 when the bit is 1, else 0. flag2 names the other half, which
		// xorLinear is pointed at next.
		int flag = 14 * (shiftReg[0] & 1);
		int flag2 = 14 * ((~shiftReg[0]) & 1);

		for (int word = 0; word <= 13; word++) {
			shiftWork[flag + word] = shiftReg[word];
		}

		FieldMath.xorLinear(shiftWork, flag2, shiftReg, 14, seedState.feedbackSource, seedState.feedbackWords, -1);

		if (seedState.extraBits > 0) {
			shiftWork[flag2 + seedState.offset - 1] = (int) ((shiftWork[flag2 + seedState.offset - 1] & 0xFFFFFFFFL) + ((1 << seedState.extraBits) & 0XFFFFFFFFL));
		}

		scratchInts = shiftWork;

		// Per row, rowBase is doubled depth times in total, and the point after the first doubling
		// is saved as rowTable[tooth] for all but the last row. baseBase ends as rowBase stood at
		// the start of the last row. For the last row of the last block the loop stops before
		// doubling.
		for (int block = 0; block <= size - 1; block++) {

			for (int tooth = 0; tooth <= row - 1; tooth++) {
				if (tooth > 0) {
					FieldMath.assign(pair, rowBase);
					FieldMath.assign(baseBase, pair);
				} else {
					FieldMath.assign(baseBase, rowBase);
				}

				if (tooth == row - 1 && block == size - 1) {
					break;
				}

				FieldMath.doubleStep(rowBase);

				if (tooth < row - 1) {
					FieldMath.assign(rowTable[tooth], rowBase);
				}

				for (int k = 0; k <= depth - 2; k++) {
					FieldMath.doubleStep(rowBase);
				}
			}

			// Walk the entries of this block in Gray-code order, changing one row term per step
			int step = 0;
			do {
				int gray = step ^ step >>> 1;
				// Precedence makes this (((block + 1) << 3) - 1) ^ gray, so block 0 fills slots 7
				// ^ gray, covering 0..7, block 1 fills 8..15, and each block writes only its own 8
				// slots.
				int slot = ((block + 1) << row - 1) - 1 ^ gray;

				FieldMath.assign(pair, baseBase);
				FieldMath.assign(result[slot], pair.element);
				FieldMath.assign(table1[slot], pair.scratch);

				// Stops after 1 << 3 = 8 entries, at step 7, before any further add or subtract.
				if (step >= (1 << row - 1) - 1) {
					break;
				}

				// Consecutive Gray codes differ in exactly one bit, which the loop below locates.
				// E.g. step 1 has gray 1 and step 2 has gray 3, so changed is 2 and bit is 1; gray
				// 1 lacks bit 1, so rowTable[1] is subtracted.
				int changed = step + 1 ^ step + 1 >>> 1 ^ gray;

				int bit = 0;
				while (changed > 1) {
					changed >>>= 1;
					bit++;
				}

				if ((gray & (1 << bit)) > 0) {

					FieldMath.add(baseBase, rowTable[bit]);
				} else {

					FieldMath.subtract(baseBase, rowTable[bit]);
				}

				step++;
			} while (true);
		}
		
		FieldMath.copyPoints(table2, table1, size << row - 1);

		for (int entry = 0; entry <= (size << row - 1) - 1; entry++) {

			FieldMath.multiplyInto(ints16, result[entry].x, table2[entry]);

			FieldMath.reduce(ints16);
			FieldMath.assign(result[entry].x, ints16);

			FieldMath.multiplyInto(ints16, result[entry].y, table2[entry]);

			FieldMath.reduce(ints16);
			FieldMath.assign(result[entry].y, ints16);

			FieldMath.multiplyInto(ints16, result[entry].z, table2[entry]);

			FieldMath.reduce(ints16);
			FieldMath.assign(result[entry].z, ints16);
		}

		// Checked after table2 has served all 64 entries; a nonzero result from checkZero on its
		// first slot aborts the build.
		if (FieldMath.checkZero(table2[0]) != 0) {
			throw new TlsException("Should not happen.");
		}

		return result;
	}

	public static void initSeedState() {

		// Built only while still null, so later calls keep the first SeedConfig; in this class it
		// is reached from buildPrecomputed while lockTable is held.
		if (seedState == null) {
			int offset = 14;
			int places = 30;
			int cnt = seedConstants.length; // 7
			seedState = new SeedConfig(offset, places, cnt, seedConstants);
		}
	}
}
