/*
 * Byte input that reports available bytes, reads one by offset, skips, and copies ranges.
 */
package TelnoLin;

interface ByteSource2 {

    public int available();

    public int readByte(int offset);

    public void skip(int num);

    public void readBytes(byte[] dest, int off, int len);
}
