/*
 * Receiver of decoding events, each call delivering one record, named value, indexed text or
 * binary entry together with its label, position, level or flags, leaving the implementation to
 * decide what to keep.
 */
package TelnoLin;

public
interface EventSink
{

  public
  void onRecord (String recordLabel, int position, int flags, String value) ;

  public
  void onNamedValue (String label, int level, String value);


  public
  void onOrderedRecord(String type,
                       int  position,
                       int  level,
                       String barq
                       );

  public
  void onIndexedText (int index, String text);

  /**
   * Carries the most context of any event here: name, level and grade, entry type and record
   * label, value, id, a decode flag with a key array, a mark and a numeric tag.
   */
  public
  void onDetailedEntry(int level, String name, int grade, String entryType,
                       String recordLabel, String value, String thingID,
                       boolean decode, byte[] key, String mark, int nutag);

  /**
   * Binary events pass the raw bytes with a parallel boolean array, matching the shape
   * ColumnVisitor.visitArrayEntry uses.
   */
  public
  void onBinaryEntry (String nodeName, int level, byte[] nodeValue, String etype, String tableName, String seq, boolean[] flows);



  public
  void onOrderedBinaryEntry (String thingName,
                             int level,
                             byte[] entry,
                             String entryType,
                             String recordLabel,
                             String value,
                             boolean[] ruff
                            );


  public
  void onOrderedNamedValue(String label, int level, String value);
}
