/*
 * Holds reusable byte buffers and an index for one scan. reset clears every buffer and returns the
 * index to -1, the same state the constructor sets. clone uses Object.clone, which copies the
 * field references, so a clone shares its buffers with the original.
 */
package TelnoLin;

public class ScanState implements Cloneable {
	private ByteBuffer cache1=new ByteBuffer();
	private ByteBuffer cache2=new ByteBuffer();
	private ByteBuffer cache3=new ByteBuffer();
	private int index;
	private ByteBuffer fileList=new ByteBuffer();
	private ByteBuffer keyValueList=new ByteBuffer();

	public ScanState() {
		index=-1;
	}
	public void reset() {
		cache1.clear();
		cache2.clear();
		cache3.clear();
		index=-1;
		fileList.clear();
		keyValueList.clear();
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
