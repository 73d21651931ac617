/*
 * Callback contract for visiting parsed values: key/value pairs, binary column contents with node,
 * table and path, string columns, indexed entries, and value arrays paired with a boolean array.
 */
package TelnoLin;

public
interface ColumnVisitor
{

  public
  void visitKeyValue ( String label , String value);


  public
  void visitBinaryColumn ( String nodename, String table, String pathname, byte[] content);

  public
  void visitStringColumn ( String label, String nodeName, String seq, String value);

  public
  void visitIndexedEntry (int seq, String value);

  public
  void visitArrayEntry( String nodeName,
                        String[] values,
                        String etype,
                        boolean[]flows
                      );
}
