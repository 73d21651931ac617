/*
 * Fills one page of a paged query from a background job and keeps the job's iterator in the state
 * store between calls. execute reuses or creates that iterator, then pulls rows until the summed
 * RowsPushed count reaches the page size. If the page is not filled, it waits for the job to
 * report state 3 or cancels it on timeout. onStatusChanged is registered as the job's listener and
 * sets the shared finished flag under lock, which awaitCompletion polls.
 */
package TelnoLin;

/**
 * Handles Paged Query.
 *
 */
public class PagedQueryBehavior implements StatusListener, Command {

  private final Object lock = new Object();
  private boolean finished = false;

  @Override
  public void execute(ActionContext context) throws QueryException {
    // Skip when the behavior flag says so.
    if (Behaviors.isSet((Integer) context.getAttribute("behavior")))
      return;

    Connection conn = (Connection) context.getAttribute("connection");
    ColumnRecord query = context.getRecord();

    StringUtils.applyInputs(context.getInputs(), query, false);

    StateStore tmp = (StateStore) context.getAttribute("statestore");

    // Timeout is in seconds and defaults to 120; the page size defaults to 5000, and the page
    // offset read from rows@next defaults to 1.
    int timeout = StringUtils.toInt(query.get("Timeout"), 120);
    JobIterator iterator = openIterator(context, query, conn, tmp, timeout);
    PageProvider pageProvider =
        (PageProvider) context.getAttribute("pageprovider");
    String paginator = context.getParameter("rows@next");
    int fetch = (conn.getInt("PageSize", 5000));
    int offset = StringUtils.toInt(paginator, 1);

    boolean pageFilled = false;
    QueryException saved = null;

    // Read rows until the page is full.
    Job e = iterator.job;
    if (e == null) {
      return;
    }
    try {
      pageFilled = fetchRows(context, e, pageProvider, offset, fetch);
    } catch (QueryException ex) {
      saved = ex;

      // Discard iterator as it has errored for some reason.
      tmp.remove("metadata");
      // Removing the stored iterator makes the next call create a fresh job instead of resuming
      // the failed one.
      tmp.remove("iterator");
    }

    // Wait for the job to finish, or cancel it.
    if (!pageFilled) {
      awaitCompletion(conn.getLogger(), e, saved, timeout);
    }

    if (saved != null) {
      // Errors on later pages are wrapped; a failure on the first page is rethrown as is.
      if (offset > 1) {
        throw ExceptionWrapper.wrap(saved);
      }
      throw saved;
    }
  }

  private JobIterator openIterator(ActionContext context, ColumnRecord query,
                           Connection conn, StateStore tmp, int timeout) throws QueryException
  {
    JobIterator iterator = (JobIterator) tmp.get("iterator");

    if (iterator != null) {
      return iterator;
    }

    // create iterator
    ParquetFileSource source = new ParquetFileSource(conn);

    Job e = context.createJob(new FileBatchProcessor(source), query);
    ((ListenableJob) e).getListeners().add(this);
    e.setMode(2);
    e.setBatchSize(1);
    e.setTimeout(timeout); // seconds
    JobIterator created = new JobIterator(e);
    tmp.put("iterator", created);

    return created;
  }

  private boolean fetchRows(ActionContext context, Job e,
                            PageProvider pageProvider, int offset, int fetch) throws QueryException {

    int nOfRowsPushed = 0;
    while (e.hasNext()) {
      ColumnRecord row = e.next();
      context.commitRow();
      // Each row reports how many rows it pushed; e.g. with a page size of 5000 and rows reporting
      // 2000 each, the third row brings the sum to 6000, sets the next page to offset + 1 and
      // stops.
      nOfRowsPushed += Integer.parseInt(row.get("RowsPushed"));

      if (nOfRowsPushed >= fetch) {
        // we got enough rows for this page.
        pageProvider.setNextPage(StringUtils.intToString(offset + 1));
        return true;
      }
    }
    return false;
  }

  private void awaitCompletion(EngineLogger srvLgr, Job e, QueryException saved,
                               int timeout) {
    try {
      // Wait unless the error code matches "rsb:iterator".
      boolean shouldWait =
          saved == null
              || !StringUtils.matches(
              saved.getCode(), "rsb:iterator", true);

      if (shouldWait) {
        // The long literal keeps timeout * 1000 in long arithmetic.
        long deadline = System.currentTimeMillis() + timeout * 1000L;

        synchronized (lock) {
          finished =
              StringUtils.parseInteger(e.getStatusRecord().get("state")) == 3;

          while (!finished) {
            StringUtils.waitOn(lock, 50, true);

            if (System.currentTimeMillis() >= deadline) {
              break;
            }
          }
        }

      }
      // When the wait is skipped or times out, the job is cancelled unless finished was already
      // set; any failure here is logged rather than thrown.
      if (!finished) {
        e.cancel();
      }
    } catch (Exception ex) {
      if (srvLgr != null) {
        srvLgr.log(1, ErrorCodes.CANCEL_FAILED,
            ex);
      }
    }
  }

  @Override
  public void onStatusChanged(int state) {
    if (state == 3) {
      synchronized (this.lock) {
        this.finished = true;
        StringUtils.notifyAllOn(this.lock);
      }
    }
  }

  @Override
  public String getName() {
    return "";
  }

}
