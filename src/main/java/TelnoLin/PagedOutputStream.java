/*
 * Streams bytes into an ordered run of pages. The page numbers come from the chunk plan, and each
 * page's length and start offset come from the page store. While a page is open, each byte goes to
 * the page stream the chunk writer opened for it, into a page accumulator, and to the chunk
 * writer's writeData under that page number. When a page's count reaches its length, finishPage
 * hands the accumulated bytes to completePage and moves on, so pages fill strictly in plan order.
 */
package TelnoLin;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Splits the written bytes over the pages listed in a chunk plan, skipping pages of zero length.
 */
class PagedOutputStream
  extends OutputStream
  implements CountingOutput
{
  private ChunkWriter chunkWriter;
  private ChunkPlan chunkPlan;
  private PageStore pageStore;
  private PageAccumulator pageBuffer;
  private long pageSizeLimit;
  private int pageIndex;
  private long pageBytes;
  private long totalBytes;
  private boolean pageOpen;
  private long pageLength;
  private OutputStream pageStream;
  
  public PagedOutputStream(ChunkPlan plan0, PageStore store, ChunkWriter cw) {
    this.chunkWriter = null;
    this.chunkPlan = null;
    this.pageStore = null;
    this.pageBuffer = new PageAccumulator();
    this.pageSizeLimit = 0L;
    this.pageIndex = 0;
    this.pageBytes = 0L;
    this.totalBytes = 0L;
    this.pageOpen = false;
    this.pageLength = 0L;
    this.pageStream = null;
    this.chunkWriter = cw;
    this.chunkPlan = plan0;
    this.pageStore = store;
  }
  
  @Override
  public void write(int datum) throws IOException {
    // Pages open lazily: the first byte after a finished page is what opens the next non-empty
    // page.
    if (!this.pageOpen) {
      skipEmptyPages();
      startPage();
    } 
    if (this.pageStream != null) {
      this.pageStream.write(datum);
    }
    this.pageBuffer.addByte(datum);
    if (this.pageOpen) {
      int chunkNumber = this.chunkPlan.pageNumbers.get(this.pageIndex);
      this.chunkWriter.writeData(chunkNumber, new byte[] { (byte)datum }, 0, 1);
    }
    this.pageBytes++;
    this.totalBytes++;
    // Finishing as soon as the page is full, and then skipping empty pages, means zero-length
    // pages after the last data byte still get completed.
    if (this.pageBytes == this.pageLength) {
      finishPage();
      skipEmptyPages();
    } 
  }
  
  @Override
  public void write(byte[] data, int offset, int length) {
    int datumOffset = offset;
    int datumLength = length;
    while (datumLength != 0) {
      // Once every planned page is finished, the remaining bytes are dropped without error.
      if (this.pageIndex >= this.chunkPlan.pageNumbers.size())
        return; 
      if (this.pageOpen) {
        // count is the room left in the page. For example, length 100 with 90 bytes written and 25
        // incoming writes 10 here, finishes the page, and loops to put the other 15 on the next
        // page.
        long count = this.pageLength - this.pageBytes;
        int wc = (int)((datumLength < count) ? datumLength : count);
        if (this.pageStream != null) try {
            this.pageStream.write(data, datumOffset, wc);
          } catch (IOException iOException) {
            // This method declares no exception, so OAuthException must be unchecked for this
            // rethrow to compile.
            throw new OAuthException(iOException);
          }  
        this.pageBuffer.addBytes(data, datumOffset, wc);
        int chunkNumber = this.chunkPlan.pageNumbers.get(this.pageIndex);
        this.chunkWriter.writeData(chunkNumber, data, datumOffset, wc);
        datumOffset += wc;
        this.pageBytes += wc;
        this.totalBytes += wc;
        count -= wc;
        datumLength -= wc;
        if (count != 0L)
          continue; 
        finishPage();
        skipEmptyPages(); continue;
      } 
      skipEmptyPages();
      startPage();
    } 
  }

  /**
   * Resets the per-page count and accumulator even when no page is left, and only then looks up
   * the page length and opens the page stream at the page's stored offset.
   */
  private void startPage() {
    this.pageBytes = 0L;
    this.pageBuffer.reset();
    if (this.pageIndex >= this.chunkPlan.pageNumbers.size())
      return; 
    int num = this.chunkPlan.pageNumbers.get(this.pageIndex);
    PageInfo pe = this.pageStore.getPage(num);
    this.pageLength = pe.length;
    this.pageStream = this.chunkWriter.openPageStream(num, pe.offset);
    this.pageOpen = true;
  }

  private void finishPage() {
    int num = this.chunkPlan.pageNumbers.get(this.pageIndex);
    this.chunkWriter.completePage(num, this.pageBuffer.result());
    this.pageStream = null;
    this.pageIndex++;
    this.pageBytes = 0L;
    this.pageLength = 0L;
    this.pageOpen = false;
  }
  
  /**
   * A zero-length page is still opened and finished, so completePage is called for it with an
   * empty accumulator.
   */
  private void skipEmptyPages() {
    while (this.pageIndex < this.chunkPlan.pageNumbers.size()) {
      int num = this.chunkPlan.pageNumbers.get(this.pageIndex);
      PageInfo pe = this.pageStore.getPage(num);
      if (pe.length != 0L)
        break; 
      startPage();
      finishPage();
    } 
  }

  @Override
  public void close() throws OAuthException {
    try {
      super.close();
    } catch (IOException iOException) {
      throw new OAuthException(iOException);
    }  this.pageStream = null;
    this.pageIndex = 0;
    this.pageBytes = 0L;
    this.pageLength = 0L;
    this.pageOpen = false;
  }

  @Override
  public long getPageSizeLimit() {
    return this.pageSizeLimit;
  }

  @Override
  public void setPageSizeLimit(long size) {
    this.pageSizeLimit = size;
  }

  @Override
  public void flush() {}
  
  @Override
  public OutputStream asStream() {
    return this;
  }
  
  @Override
  public long getTotalBytes() {
    return this.totalBytes;
  }
}
