/*
 * Base for value writers that split a block into mini blocks, each with its own bit width. A
 * BlockConfig built from block size and mini-block count supplies the sizes, bitWidths keeps one
 * width per mini block, and encoded bytes gather in a buffer whose starting capacity is slabSize.
 */
package TelnoLin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class MiniBlockEncoder extends ValueWriter {
	protected final int[] bitWidths;
	final ByteArrayOutputStream buffer;
	protected final BlockConfig packer;
	protected int valueCount = 0;
	protected int blockCount = 0;
	protected byte[] block;

	public MiniBlockEncoder(int blockSize, int miniBlockCount, int slabSize, int initialSlabSize) {
		packer = new BlockConfig(blockSize, miniBlockCount);
		bitWidths = new int[packer.miniBlockCount];
		buffer = new ByteArrayOutputStream(slabSize);
	}
	
	protected void writeBitWidth(int i) throws ActionException {
		try {
			// The width of mini block i goes into the buffer through VarIntReader.write; any
			// failure is rethrown wrapped as an ActionException.
			VarIntReader.write(buffer, bitWidths[i]);
		} catch (Exception e) {
			throw ExceptionWrapper.wrap(e, new ErrorFactory("could not write bit width for mini block" + StringUtils.messageOf(e)));
		}
	}
	
	/**
	 * Example: 100 values with a mini-block size of 32 gives ceil(3.125) = 4 mini blocks.
	 */
	protected int miniBlockCountFor(double values) {
		// these should be ceiling integer division rather than casting a double to an int
		return (int) Math.ceil(values / packer.miniBlockSize);
	}
	  
	@Override
	public QueryPlanner getStatistics() {
		return new QueryPlanners.Simple();
	}

	@Override
	public void reset()
	{
		// reset all internal state
		this.valueCount = 0;
		// Clearing the buffer and both counters lets the same encoder start a fresh block
		// sequence.
		this.buffer.reset();
		this.blockCount = 0;
	}
	
	@Override
	public void close() throws IOException
	{
		this.valueCount = 0;
		this.buffer.close();
		this.blockCount = 0;
	}
}
