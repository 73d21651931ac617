package TelnoLin;

/**
 * A row of cells, as the join buffer keeps and probes them.
 */
public interface Row {

	void addValue(Cell cell);

	Cell getCell(int index);

	int size();
}
