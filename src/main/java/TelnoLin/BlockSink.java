package TelnoLin;

/**
 * Receives byte slices given by buf, offset and length. Each write names its caller.
 */
public interface BlockSink
{
  /**
   * Append the next bytes at the end of the buffer.
   * @param rule_name is the name of the caller.
   * @param buf is the byte array to append.
   * @param offset is the starting position in the byte array.
   * @param length is the number of bytes starting at the offset.
   */
  void appendBytes(String rule_name, byte buf[], int offset, int length);

  /**
   * Flag to indicate that the sink is closed.
   *
   * @return a boolean value indicating a closed state.
   */
  boolean isClosed();

  /**
   * Write the bytes starting at the offset.
   * @param rule_name is the name of the caller.
   * @param buf is the byte array to write.
   * @param offset is the starting position in the byte array.
   * @param length is the number of bytes starting at the offset.
   */
  void writeBytes(String rule_name, byte buf[], int offset, int length);

  /**
   * Return the current position in the buffer.
   * @return value of the cursor position.
   */
  int getPosition();
  
  /**
   * Record an issue.
   * @param err is the issue code.
   * @param msg is the error/warning message string.
   * @param hint is a hint on what went wrong.
   */
  void reportIssue(int err, String msg, String hint);  
}
