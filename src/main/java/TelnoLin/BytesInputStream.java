/*
 * Reads bytes in sequence from an in-memory array, and a null array is treated as empty. pos marks
 * the last byte consumed and starts at -1.
 */
package TelnoLin;

import java.io.IOException;

public class BytesInputStream extends ByteStream {
    private static byte[] EMPTY = new byte[0];

    private byte data[];
    private int pos;
    private int length;
    private int mark = -1;


    public BytesInputStream(byte[] data) {
        pos = -1;
        if (data != null) {
            this.data = data;
            length = data.length;
        } else {
            this.data = EMPTY;
            length = 0;
        }

    }

    @Override
    public int read() throws IOException {
        // Pre-increments from -1, so a one-byte array returns data[0] once (0 < 1) and then -1,
        // since 1 < 1 fails.
        return (pos + 1) < length ? 0xFF & (int) data[++pos] : -1;
    }

    @Override
    public boolean isEof() throws IOException {
        return (pos + 1) >= length;
    }

    @Override
    public int readUnsignedByte() throws IOException {
        return 0xFF & (int) data[++pos];
    }

    @Override
    public int read(byte[] buffer, int offset, int len) throws IOException {
        System.arraycopy(data, pos + 1, buffer, offset, len);
        pos += len;
        return len;
    }

}
