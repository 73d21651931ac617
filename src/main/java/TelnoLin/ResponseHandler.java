/*
 * Receives response status codes, headers one at a time or as an array, body data and an end code.
 */
package TelnoLin;

public interface ResponseHandler {
  void onResponseCode(int code, boolean[] handled);

  void onResponseEnd(int code);

  void onResponseHeader(String name, int index, int count, String value, boolean[] handled);

  void onResponseHeaders(String[] headers, boolean[] handled);

  void onResponseData(byte[] data, String contentType, long offset, int length);
}
