/*
 * Callback interface with nine methods, each receiving one kind of item: named values, counts,
 * indexed names or pairs, ranges, binary data, names, flags and blocks.
 */
package TelnoLin;

public interface EventListener {
    public void onNamedValue(String name, boolean flag, long value, String text);

    public void onCount(int count);

    public void onIndexedName(int index, String name);

    public void onIndexedPair(int index, String first, String second);

    public void onRange(int index, long start, long end, int flags);

    public void onBinaryValue(byte[] data, String first, String second, String third, boolean[] flags);

    public void onName(String name);

    public void onFlag(int flag);

    public void onBlock(int index, long offset, int length, byte[] data);
}
