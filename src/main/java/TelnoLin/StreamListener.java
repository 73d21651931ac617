/*
 * Extends BaseListener with stream callbacks for opening, entries, start, status, errors, chunks,
 * named data and end.
 */
package TelnoLin;

public interface StreamListener extends BaseListener {
  void onStreamOpened(String name, int mode, String info);

  void onEntry(String name, String path, boolean directory, long size, String info);

  void onStreamStart(int code);

  void onStreamStatus(int code, String text);

  void onStreamError(int code, String message);

  void onStreamEnd(int code);

  void onStreamChunk(int id, long offset, int length, byte[] data);

  void onStreamData(String name, byte[] data);
}
