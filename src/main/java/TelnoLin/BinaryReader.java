package TelnoLin;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Base class for reading little-endian binary values from a data source.
 * It also contains a number of helper methods for decoding common data types from byte arrays.
 */
public abstract class BinaryReader {

    /**
     * Reads of up to this many bytes reuse one shared array; longer reads get a fresh array of the
     * exact length.
     */
    private final int bufferSize = 128;
    /**
     * Shared by every readBuffer call of 128 bytes or fewer, so an array it returns is overwritten
     * by the next such read. Callers must take their values out before reading again.
     */
    private byte[] buffer;

    /**
     * Allocated once per reader and kept for its whole life.
     */
    protected BinaryReader() {
        buffer = new byte[bufferSize];
    }

    /**
     * Reads the next <code>byte</code> from the source.
     *
     * @return the byte read.
     * @throws IOException if an error occurs reading the byte.
     */
    public abstract int read() throws IOException;

    /**
     * Tells whether the end of the source has been reached.
     *
     * @return <code>true</code> if the end of the source has been reached.
     * @throws IOException when checking the source caused an I/O error.
     */
    public abstract boolean isEof() throws IOException;

    /**
     * Reads up to <code>len</code> bytes from the source into the supplied byte array,
     * starting from position zero.
     *
     * @param ar an array of bytes to fill.
     * @param len the number of bytes, less than the length of the array, to fill with
     * data read from the source.
     * @return the number of bytes read.
     * @throws IOException if an error occurs reading the bytes.
     */
    public int read(byte[] ar, int len) throws IOException {
        // Always fills from index 0 of the array.
        return read(ar, 0, len);
    }

    /**
     * Reads up to <code>len</code> bytes from the source, copying the bytes to the array
     * specified, at the offset given as the second parameter.
     *
     * @param ar to copy, maximum <code>len</code> bytes from the source.
     * @param off the offset of the array to start filling from the first byte read.
     * @param len the maximum number of bytes to read from the source.
     * @return the number of bytes read from the source.
     */
    public abstract int read(byte[] ar, int off, int len) throws IOException;

    /**
     * @return the next unsigned byte read from the source.
     * @throws IOException if an error occurs reading the byte.
     */
    public int readUnsignedByte() throws IOException {
        // The mask gives 0 to 255 instead of the sign-extended -128 to 127.
        return readBuffer(1)[0] & 0xFF;
    }

    /**
     * Reads the next unsigned short as an int value from the input source.
     *
     * @return the next unsigned short (0 to 0xFFFF), as an int.
     * @throws IOException if an I/O error occurs.
     */
    public int readUnsignedShort() throws IOException {
        byte[] b = readBuffer(2);
        // Little-endian, low byte first. Bytes 0x34, 0x12 give 0x1234 (4660). The mask drops the
        // sign bits, so a high byte of 0xFF gives 0xFF00 rather than a negative value.
        return (b[1] << 8 & 0xFF00) | b[0] & 0xFF;
    }

    /**
     * Reads the next unsigned 24 bit value as an int from the input source.
     *
     * @return the next unsigned 24 bit value (0 to 0xFFFFFF), as an int.
     * @throws IOException if an I/O error occurs.
     */
    public int readUnsigned24() throws IOException {
        byte[] b = readBuffer(3);
        // Never negative. Bytes 0x01, 0x02, 0x03 give 0x030201.
        return (b[2] << 16 & 0xFF0000) | (b[1] << 8 & 0xFF00) | b[0] & 0xFF;
    }

    /**
     * Reads the next 32 bit int from the input source.
     *
     * @return the next 32 bit integer.
     * @throws IOException if an I/O error occurs.
     */
    public int readInt() throws IOException {
        // The result can be negative, because the top byte supplies the sign bit. Four 0xFF bytes
        // give -1.
        byte[] buf = readBuffer(4);
        // Little-endian; the masks strip the sign extension of each byte.
        return (buf[3] << 24 & 0xFF000000) | (buf[2] << 16 & 0xFF0000) | (buf[1] << 8 & 0xFF00) | buf[0] & 0xFF;
    }

    /**
     * Reads the next long from the input source.
     *
     * @return the next 64 bit integer (MIN_LONG to MAX_LONG).
     * @throws IOException if an I/O error occurs.
     */
    public long readLong() throws IOException {
        // Each byte is cast to long before shifting. An int shift by 56 would use only the low
        // five bits of the count and act as a shift by 24.
        byte[] buf = readBuffer(8);
        // Little-endian; the masks strip the sign extension of each byte.
        return (long) buf[7] << 56 & 0xFF00000000000000L | (long) buf[6] << 48 & 0xFF000000000000L
                | (long) buf[5] << 40 & 0xFF0000000000L | (long) buf[4] << 32 & 0xFF00000000L | (long) buf[3] << 24 & 0xFF000000L
                | (long) buf[2] << 16 & 0xFF0000L | (long) buf[1] << 8 & 0xFF00L | buf[0] & 0xFF;
    }

    /**
     * Reads the specified <code>count</code> of bytes from the source and returns
     * them in a new byte array.
     *
     * @param count specified number of bytes to read from the source.
     * @return byte array of the specified length.
     * @throws IOException if an I/O exception occurs reading.
     * @see #read(byte[], int)
     */
    public byte[] readBytes(int count) throws IOException {
        // A count of zero gives an empty array. A negative count throws
        // NegativeArraySizeException.
        byte[] ar = new byte[count];
        readFully(ar, count);
        return ar;
    }

    /**
     * Reads the specified <code>count</code> of bytes from the source and converts
     * it to a String.
     *
     * @param count specified number of bytes to read from the source.
     * @param cs character set of the bytes read from the source.
     * @return the string decoded from the source using the charset.
     * @throws IOException when an I/O exception occurs reading the bytes.
     * @see #readBuffer(int)
     */
    public String readString(int count, Charset cs) throws IOException {
        // readBuffer may return the shared 128-byte array, so only the first count bytes are
        // decoded.
        return decodeString(readBuffer(count), 0, count, cs);
    }

    /**
     * Converts four little-endian bytes to an IEEE 32-bit floating-point value.
     *
     * @param buf buffer containing four bytes to convert to a float.
     * @return float representation of the value.
     * @throws IOException if there is an issue processing the array.
     */
    public static float bytesToFloat(byte[] buf) throws IOException {
        // Same as bytesToFloatAt with offset 0. Needs at least four bytes in buf.
        return bytesToFloatAt(buf, 0);
    }

    /**
     * Converts four little-endian bytes, starting at offset, to an IEEE 32-bit
     * floating-point value.
     *
     * @param buf buffer containing four bytes to convert to a float.
     * @param off offset to the supplied buffer.
     * @return float representation of the value.
     * @throws IOException if there is an issue processing the array.
     */
    public static float bytesToFloatAt(byte[] buf, int off) throws IOException {
        // Little-endian; the masks strip the sign extension of each byte.
        return Float.intBitsToFloat((buf[3 + off] << 24 & 0xFF000000) | (buf[2 + off] << 16 & 0xFF0000)
                | (buf[1 + off] << 8 & 0xFF00) | (buf[0 + off] & 0xFF));
    }

    /**
     * Converts eight little-endian bytes to an IEEE 64-bit double value.
     *
     * @param buf buffer containing eight bytes to convert to a double.
     * @return double representation of the value.
     * @throws IOException if there is an issue processing the array.
     */
    public static double bytesToDouble(byte[] buf) throws IOException {
        // Same as bytesToDoubleAt with offset 0. Needs at least eight bytes in buf.
        return bytesToDoubleAt(buf, 0);
    }

    /**
     * Converts eight little-endian bytes, starting at offset, to an IEEE 64-bit double value.
     *
     * @param buf buffer containing eight bytes to convert to a double.
     * @param off offset to the supplied buffer.
     * @return double representation of the value.
     * @throws IOException if there is an issue processing the array.
     */
    public static double bytesToDoubleAt(byte[] buf, int off) throws IOException {
        // Little-endian; the masks strip the sign extension of each byte.
        return Double.longBitsToDouble((long) buf[7 + off] << 56 & 0xFF00000000000000L | (long) buf[6 + off] << 48 & 0xFF000000000000L
                | (long) buf[5 + off] << 40 & 0xFF0000000000L | (long) buf[4 + off] << 32 & 0xFF00000000L
                | (long) buf[3 + off] << 24 & 0xFF000000L | (long) buf[2 + off] << 16 & 0xFF0000L
                | (long) buf[1 + off] << 8 & 0xFF00L | buf[0 + off] & 0xFF);
    }

    /**
     * Read an unsigned byte from the buffer specified at the offset given.
     *
     * @param buf buffer containing a byte to convert to an unsigned byte.
     * @param off offset to the supplied buffer.
     * @return unsigned byte as an int value.
     * @throws IOException if there is an issue processing the array.
     */
    public static int unsignedByteAt(byte[] buf, int off) throws IOException {
        // Gives 0 to 255. An offset outside the array throws ArrayIndexOutOfBoundsException.
        return buf[off] & 0xFF;
    }

    /**
     * Parses a little-endian 3 byte integer from a buffer
     *
     * @param buf byte array supplied to process.
     * @param off offset position in the buffer.
     * @return int by positioning and shifting the read bytes.
     * @throws IOException if an error occurs parsing the buffer.
     */
    public static int unsigned24At(byte[] buf, int off) throws IOException {
        // Reads buf[off] to buf[off + 2], so off + 3 must not exceed the array length. Bytes 0x01,
        // 0x02, 0x03 give 0x030201.
        return (buf[2 + off] << 16) & 0xFF0000 |
                (buf[1 + off] << 8) & 0xFF00 |
                buf[0 + off] & 0xFF;
    }

    /**
     * Decodes bytes from the array as a String, wrapping the <code>java.lang.String</code> constructor.
     *
     * @param ar byte array to decode as a String.
     * @param off offset position in the array.
     * @param len number of bytes to decode.
     * @param cs the character set associated with the byte array.
     * @return String decoded from the byte array using the charset, or null if the array is null.
     * @throws IOException when decoding fails.
     */
    public static String decodeString(byte[] ar, int off, int len, Charset cs) throws IOException {
        // A null array gives null without checking off, len or cs.
        if (ar == null) {
            return null;
        }
        try {
            // An off or len outside the array throws IndexOutOfBoundsException, which the catch
            // below wraps.
            return new String(ar, off, len, cs);
        } catch (Exception e) {
            // Any failure becomes an IOException with no message and the original exception as its
            // cause.
            throw new IOException(null, e);
        }
    }

    /**
     * Reads the next <code>len</code> count of bytes into the internal buffer and returns it.
     * When the count is greater than the size of the internal buffer, the buffer is not reused
     * and a new array is returned instead.
     *
     * @param len the number of bytes to read from the data source.
     * @return the internal buffer, or a new byte array of the size requested.
     * @throws IOException if an error occurs reading the bytes.
     */
    protected byte[] readBuffer(int len) throws IOException {
        // A length of exactly 128 still uses the shared buffer.
        if (len <= bufferSize)
        {
            // Only the first len bytes are refreshed. The rest of the buffer keeps bytes from
            // earlier reads.
            readFully(buffer, len);
            return buffer;
        }
        // Returns a new array of exactly len bytes.
        return readBytes(len);
    }

    private void readFully(byte[] ar, int len) throws IOException {
        int n = 0;
        while (n < len) {
            int r = read(ar, n, len - n);
            if (r <= 0) {
                throw new EOFException();
            }
            n += r;
        }
    }
}
