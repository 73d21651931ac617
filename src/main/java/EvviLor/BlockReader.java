/*
 * Wraps a block's bytes in a processor whose output comes from a BlockBuffer, which the
 * constructor loads and process() streams out.
 */
package EvviLor;

class BlockReader extends BlockProcessor {

	private BlockBuffer buffer = new BlockBuffer();

	BlockReader(byte[] columnType, byte[] blockData, int descriptorIndex, int dataLength, long extraMetadata,
			int extraFlag1, int extraFlag2) throws BlockException {
		super(blockData, 64, 64, descriptorIndex, dataLength, 64);
		this.buffer.initialize(columnType, blockData, extraMetadata, extraFlag1, extraFlag2);
		this.initialized = true;
		this.readable = true;
		this.buffered = true;
	}

	@Override
	protected void process() throws Exception {
		// Copies the loaded buffer contents to the inherited stream.
		this.buffer.writeTo(this.stream);
	}
}
