/*
 * Callbacks for protocol events: headers, status, progress, start and end codes, transfers,
 * chunks, binary values, messages and text. Because arrays are passed by reference, an
 * implementation can write values back into the boolean array parameters.
 */
package TelnoLin;

public interface ProtocolVisitor {
  void onHeader(String name, String value);
  void onStatus(int code, String text, String details);
  void onProgress(int current, int total, boolean[] cancel);
  void onEnd(int code);
  void onTransfer(int id, long offset, long length, int flags);
  void onStart(int code);
  void onBinaryValue(byte[] data, String name, String type, String value, boolean[] handled);
  void onMessage(String message);
  void onChunk(int id, long offset, int length, byte[] data);
  void onText(int code, String text);
}
