package TelnoLin;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * Counts how often keys were added in fixed memory (a count-min sketch). A count is never below
 * the true one; with probability 1 - delta it exceeds it by at most epsilon times the number of
 * keys added.
 */
class CountingFilter {

	private final int[][] counts;

	CountingFilter(double delta, double epsilon) {
		int depth = (int) Math.ceil(Math.log(1 / delta));
		int width = (int) Math.ceil(Math.E / epsilon);
		this.counts = new int[depth][width];
	}

	private int slot(int row, byte[] key) {
		CRC32 crc = new CRC32();
		crc.update(row);
		crc.update(key);
		return (int) (crc.getValue() % counts[row].length);
	}

	public void add(String key) {
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		for (int row = 0; row < counts.length; row++)
			counts[row][slot(row, k)]++;
	}

	public int count(String key) {
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		int min = Integer.MAX_VALUE;
		for (int row = 0; row < counts.length; row++)
			min = Math.min(min, counts[row][slot(row, k)]);
		return min;
	}
}
