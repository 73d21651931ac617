/*
 * Builds the byte packets of a client/server wire protocol, such as authentication switch, OK,
 * error, EOF, column definitions and rows, and reads and writes its length-encoded integers and
 * strings. Each builder writes a payload and hands it to wrapPacket, which prepends a 3-byte
 * length and a sequence id. Builders that emit several packets concatenate them and raise the
 * sequence id by one per packet. Builders that take a ByteBufferOutput wrap its entire contents,
 * so it must be empty when passed.
 */
package TelnoLin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

class PacketFactory {

    /**
     * Equals 4,194,304 bytes (4 MiB); being public, static and non-final, any caller can change it
     * for the whole class.
     */
    public static int maxPacketSize = 0x400000;

    /**
     * The payload is a 0xfe lead byte, the plugin name with a zero terminator in the default
     * encoding, the seed bytes and a closing zero byte. Seeds from seedPart1 hold only bytes 1 to
     * 127, so none can be mistaken for that closing byte. Any failure is rethrown as a wrapped
     * error carrying the catalog message.
     */
    public static byte[] authSwitchRequest(byte seqNum, byte[] seedPart1, String pluginName) throws Exception {
        ByteBufferOutput buff = new ByteBufferOutput();

        try {
            buff.writeByte(0xfe);
            writeNullTerminatedString(buff, pluginName, Encodings.DEFAULT);
            buff.writeBytes(seedPart1, 0, seedPart1.length);
            buff.writeByte(0);
            return wrapPacket(buff, seqNum);
        } catch (Exception e) {
            throw ExceptionWrapper.wrap(new ErrorFactory(MessageCatalog.format("Error creating auth switch request packet.")));
        }
    }

    /**
     * The payload is a 0 lead byte, affected rows and last insert id as length-encoded integers,
     * 16-bit status and warning count, then the message as a length-encoded string. A null msg
     * becomes a summary, so 3 rows and 1 warning give "Records: 3 Warnings: 1". On any exception a
     * fixed prebuilt packet is returned instead of throwing.
     */
    public static byte[] okPacket(byte seqNum, int affectedRows, int lastInsertIdentity, int warnings,
                                  String msg, boolean hasMoreData, Charset encoding) {
        ByteBufferOutput buff = new ByteBufferOutput();
        try {
            writeLengthEncodedInteger(buff, 0);
            writeLengthEncodedInteger(buff, affectedRows);
            writeLengthEncodedInteger(buff, lastInsertIdentity);

            // Status starts at 2 and gains 8 when more data follows, giving 10.
            int serverStatus = 2;
            if (hasMoreData)
                serverStatus |= 8;

            buff.writeInt16(serverStatus);
            buff.writeInt16(warnings);

            if (msg == null)
                msg = String.format("Records: %d Warnings: %d", affectedRows, warnings);
            writeLengthEncodedString(buff, msg, encoding);
            return wrapPacket(buff, seqNum);
        } catch (Exception e) {
            return new byte[] {7, 0, 0, 2, 0, 0, 0, 2, 0, 0, 0};
        }
    }

    /**
     * The payload is a 0xff lead byte, the 16-bit error code, the byte 35, then SQL state and
     * message. Any exception yields a fixed prebuilt error packet rather than a thrown error.
     */
    public static byte[] errorPacket(byte seqNumber, ErrorInfo err, Charset encoding) {
        ByteBufferOutput buff = new ByteBufferOutput();
        try {
            buff.writeByte(0xff);
            buff.writeInt16(err.getCode());
            buff.writeByte(35);
            buff.writeString(err.getSqlState(), encoding);
            buff.writeString(err.getMessage(), encoding);
            return wrapPacket(buff, seqNumber);
        } catch (Exception e) {
            return new byte[] {0x0A, 0x00, 0x00, 0x01, (byte) 0xFF, (byte) 0x17, 0x04, '#', '0', '8', 'S', '0', '1', 0x00};
        }
    }

    /**
     * Writes into the caller's buffer and wraps everything in it, so the buffer must hold nothing
     * else; fieldPackets and metadataPackets reset it before each call. The status is ORed with 8
     * when moreDataToCome is set, so 2 becomes 10 and 10 stays 10.
     */
    public static byte[] eofPacket(ByteBufferOutput buff, byte seq, int warningCount, int serverStatusFlags,
                                   boolean moreDataToCome) throws ActionException
    {
        try {
            buff.writeByte(0xFE);
            buff.writeInt16(warningCount);
            if (moreDataToCome)
                serverStatusFlags = serverStatusFlags | 8;
            buff.writeInt16(serverStatusFlags);
            return wrapPacket(buff, seq);
        } catch (Exception e) {
            throw ExceptionWrapper.wrap(e, new ErrorFactory(MessageCatalog.format("Error creating EOF packet.")));
        }
    }

    /**
     * Same as writeRowWithCallback with no StringValueWriter, so text values go through
     * writeLengthEncodedString.
     */
    public static void writeRow(ByteOutput w, PacketRow r, int primitiveTypeIndex, Charset encoding)
        throws Exception
    {
        writeRowWithCallback(w, r, primitiveTypeIndex, encoding, null);
    }

    /**
     * In binary form the row starts with a 0 byte and a null bitmap offset by two bits, and each
     * value goes to BinaryValueWriter. In text form each value is a length-encoded string or the
     * 0xfb null marker.
     */
    public static void writeRowWithCallback(ByteOutput w, PacketRow r, int primitiveTypeIndex,
                                  Charset encoding, StringValueWriter v) throws Exception
    {
        boolean isBinary = r.isBinary();
        int columnCount = r.getColumnCount();

        // The bitmap size is (columnCount + 9) / 8 bytes, enough for all columns after the two-bit
        // offset. For example, 7 columns use bits 2 to 8, so 16 / 8 = 2 bytes, and column 6 sets
        // bit 0 of byte 1.
        int bufLen = ((columnCount + 7) + 2) / 8;
        byte[] nullMap = null;

        if (isBinary) {
            nullMap = new byte[bufLen];
            w.writeByte(0);
            for (int i = 0; i < columnCount; i++) {
                Object value = r.getValue(i);
                if (value == null) {
                    int bytePos = (i + 2) / 8;
                    int bitPos = (i + 2) % 8;
                    nullMap[bytePos] |= (1 << bitPos);
                }
            }
            w.writeBytes(nullMap);
        }

        for (int i = 0; i < columnCount; i++) {
            FieldDefinition col = r.getColumn(i);

            if (isBinary) {
                BinaryValueWriter.writeBinary(col.getType(), w, encoding, i, r);
            } else {
                // With primitiveTypeIndex -1, values of type 252 are taken as byte arrays and
                // written raw after a length prefix; a null array becomes the null marker.
                if (primitiveTypeIndex == -1 && col.getType() == 252) {
                    byte[] valueBytes = (byte[]) r.getValue(i);
                    if (valueBytes != null) {
                        writeLengthEncodedInteger(w, valueBytes.length);
                        w.writeBytes(valueBytes);
                    } else {
                        writeNullValue(w);
                    }
                } else {
                    String value = null;
                    try {
                        value = r.getString(primitiveTypeIndex, i);
                    } finally {
                        if (value == null)
                            writeNullValue(w);
                        else if (v != null)
                            v.writeValue(w, value);
                        else
                            writeLengthEncodedString(w, value, encoding);
                    }
                }
            }
        }
    }

    /**
     * The payload is the column count as a length-encoded integer, followed by additionalData[0]
     * only when the array has exactly one element. The caller's buffer is wrapped whole, so it
     * must start empty.
     */
    public static byte[] resultSetHeader(ByteBufferOutput buff, byte seq, int numColumns, int[] additionalData) throws ActionException {
        try {
            writeLengthEncodedInteger(buff, numColumns);
            if (additionalData != null && additionalData.length == 1)
                writeLengthEncodedInteger(buff, additionalData[0]);
            return wrapPacket(buff, seq);
        } catch (Exception e) {
            throw ExceptionWrapper.wrap(e, new ErrorFactory(MessageCatalog.format("Error creating result set header packet.")));
        }
    }

    /**
     * Emits one wrapped definition packet per field, then an EOF packet, all concatenated in one
     * array. Sequence ids rise by one per packet: seq 2 with three fields gives 2, 3, 4 and EOF 5.
     * Every definition is built with moreDataToCome true, so each carries the two extra trailing
     * bytes. The EOF's flag follows the argument.
     */
    public static byte[] fieldPackets(byte seq, FieldList f, boolean moreDataToCome, Charset encoding, int serverStatus) throws ActionException
    {
        ByteBufferOutput buff = new ByteBufferOutput();

        try {
            ByteBufferOutput buff2 = new ByteBufferOutput();

            for (int i = 0; i < f.getCount(); i++) {
                FieldDefinition col = f.get(i);
                buff.writeBytes(fieldPacket(buff2, seq++, col, null, true, encoding));
                // wrapPacket takes the whole buffer, so it is cleared before the next packet
                // reuses it.
                buff2.reset();
            }
            buff.writeBytes(eofPacket(buff2, seq++, 0, 0, moreDataToCome));
            return buff.toByteArray();
        }
        catch (Exception e)
        {
            throw ExceptionWrapper.wrap(e, new ErrorFactory(MessageCatalog.format("Error creating field packet.")));
        }
    }

    /**
     * Writes six length-encoded strings: "def", tableName, table, original table, name and
     * original name, with null sent as empty. Then come 0x0c, charset, length, type (16 is sent as
     * 3), flags, decimals and a zero 16-bit field.
     */
    public static byte[] fieldPacket(ByteBufferOutput buff, byte seq, FieldDefinition col, String tableName, boolean moreDataToCome, Charset encoding)
            throws ActionException
    {
        try {
            writeLengthEncodedString(buff, "def", encoding);
            writeLengthEncodedString(buff, tableName != null ? tableName : "", encoding);
            writeLengthEncodedString(buff, col.getTable() != null ? col.getTable() : "", encoding);
            writeLengthEncodedString(buff, col.getOriginalTable() != null ? col.getOriginalTable() : "", encoding);
            writeLengthEncodedString(buff, col.getName() != null ? col.getName() : "", encoding);
            writeLengthEncodedString(buff, col.getOriginalName() != null ? col.getOriginalName() : "", encoding);
            buff.writeByte(0x0c);

            buff.writeInt16(col.getCharsetNumber());
            buff.writeInt32(col.getLength());

            int pt = col.getType();
            if (pt == 16)
                pt = 3;

            buff.writeByte(pt);
            buff.writeInt16(col.getFlags());
            buff.writeByte(col.getDecimals());
            buff.writeInt16(0);

            if (moreDataToCome) {
                buff.writeByte(0x01);
                buff.writeByte(0x30);
            }

            return wrapPacket(buff, seq);
        } catch (Exception e) {
            throw ExceptionWrapper.wrap(e, new ErrorFactory(MessageCatalog.format("Error creating field packet.")));
        }
    }

    /**
     * Emits a header packet with a 0 lead byte, statement id, column and parameter counts, a zero
     * byte and a zero 16-bit field. Parameter definitions plus EOF follow, then column definitions
     * plus EOF, each block only when its count is above zero. Ids run across all packets: start 1
     * with two parameters and one column gives header 1, parameters 2 and 3, EOF 4, column 5, EOF
     * 6.
     */
    public static byte[] metadataPackets(byte seqNumber, TableMetadata metadata,
                                         boolean moreDataToCome, Charset encoding, int serverStatus) throws ActionException
    {
        ByteBufferOutput buff = new ByteBufferOutput();
        ByteBufferOutput buff2 = new ByteBufferOutput();

        try {
            buff2.writeByte(0);
            buff2.writeInt32(metadata.getStatementId());
            buff2.writeInt16(metadata.getColumnCount());
            buff2.writeInt16(metadata.getParameterCount());
            buff2.writeByte(0);
            buff2.writeInt16(0);
            buff.writeBytes(wrapPacket(buff2, seqNumber++));
            buff2.reset();
        } catch (Exception e) {
            throw ExceptionWrapper.wrap((Throwable) e);
        }

        try {
            if (metadata.getParameterCount() > 0) {
                for (int i = 0; i < metadata.getParameterCount(); i++) {
                    FieldDefinition col = metadata.getParameter(i);
                    buff.writeBytes(fieldPacket(buff2, seqNumber++, col, "", false, encoding));
                    buff2.reset();
                }
                buff.writeBytes(eofPacket(buff2, seqNumber++, 0, 0, moreDataToCome));
                buff2.reset();
            }

            if (metadata.getColumnCount() > 0) {
                for (int i = 0; i < metadata.getColumnCount(); i++) {
                    FieldDefinition col = metadata.getColumn(i);
                    buff.writeBytes(fieldPacket(buff2, seqNumber++, col, "", false, encoding));
                    buff2.reset();
                }
                buff.writeBytes(eofPacket(buff2, seqNumber++, 0, 0, moreDataToCome));
            }

            return buff.toByteArray();
        } catch (Exception e) {
            throw ExceptionWrapper.wrap((Throwable) e);
        }
    }

    /**
     * The header is the payload length as three little-endian bytes, then the sequence id. A
     * 300-byte payload gives 0x2C, 0x01, 0x00, seq. Only the low 24 bits of the length are stored,
     * so payloads must stay below 16,777,216 bytes.
     */
    public static byte[] wrapPacket(ByteOutput packetBuffer, byte sequenceId)
            throws ActionException {
        try {
            byte[] result = packetBuffer.toByteArray();
            int packetLength = result.length;

            byte[] headerBytes = new byte[4];
            headerBytes[0] = (byte)(0xff & packetLength);
            headerBytes[1] = (byte)(0xff & (packetLength >>> 8));
            headerBytes[2] = (byte)(0xff & (packetLength >>> 16));
            headerBytes[3] = sequenceId;

            ByteArrayOutputStream byteBuff = new ByteArrayOutputStream();
            try {
                byteBuff.write(headerBytes);
                byteBuff.write(result);
            } catch (IOException e) {
            }
            return byteBuff.toByteArray();
        } catch (Exception e) {
            throw ExceptionWrapper.wrap(e, new ErrorFactory("Cannot write bytes to the stream."));
        }
    }

    /**
     * A NULL marker (-1) returns null. Any other length, including the 0 from an unknown lead
     * byte, reads that many bytes in the given charset.
     */
    public static String readLengthEncodedString(BinaryReader r, Charset encoding) throws Exception {
        int len = (int)readLengthEncodedInteger(r);
        if (len >= 0)
            return r.readString(len, encoding);
        else
            return null;
    }

    /**
     * A lead byte of 0-250 is the value itself, and 251 (the NULL marker) returns -1. Lead bytes
     * 252, 253 and 254 are followed by 2, 3 and 8 bytes. Any other lead byte returns 0.
     */
    public static long readLengthEncodedInteger(BinaryReader rdr) throws IOException {
        int initByte = rdr.readUnsignedByte();
        if (initByte < 251)
            return initByte;
        else {
            if (initByte == 251)
                return -1;
            else if (initByte == 252)
                return rdr.readUnsignedShort();
            else if (initByte == 253)
                return rdr.readUnsigned24();
            else if (initByte == 254)
                return rdr.readLong();
        }
        return 0;
    }

    /**
     * Reads until end of input or a terminator. A zero byte ends the string only if the next
     * maxLen - 1 bytes are zero too; otherwise those zeros are kept as data and the first nonzero
     * byte is appended. With maxLen 2, bytes 'a', 0, 'b', 0, 0 decode as 'a', 0, 'b'. With maxLen
     * 1 or less, the first zero ends the string.
     */
    public static String readNullTerminatedString(BinaryReader r, Charset encoding, int maxLen) throws IOException
    {
        ByteArrayOutputStream strBuff = new ByteArrayOutputStream();
        while (!r.isEof()) {
            int c = r.readUnsignedByte();
            if (c == 0) {
                boolean exitWhile = true;
                for (int i = 1; i < maxLen; i++) {
                    int next = r.readUnsignedByte();
                    if (next != 0) {
                        exitWhile = false;
                        for (int j = 0; j < i; j++)
                            strBuff.write(0);
                        strBuff.write(next);
                        break;
                    }
                }
                if (exitWhile)
                    break;
                continue;
            }
            strBuff.write(c);
        }
        byte[] b = strBuff.toByteArray();
        return BinaryReader.decodeString(b, 0, b.length, encoding);
    }

    /**
     * A null string is written as the 0xfb marker, which readLengthEncodedString turns back into
     * null. Otherwise the prefix is the encoded byte count, not the character count.
     */
    public static void writeLengthEncodedString(ByteOutput buff, String str, Charset encoding)
            throws ActionException {
        try {
            if (str != null) {
                byte[] strBuff = ByteOutput.encodeString(str, encoding);
                if (strBuff != null) {
                    writeLengthEncodedInteger(buff, strBuff.length);
                    buff.writeBytes(strBuff);
                } else {
                    throw ExceptionWrapper.wrap(new ErrorFactory("Cannot write bytes to the stream."));
                }
            } else
                buff.writeByte(0xfb);
        } catch (IOException e) {
            throw ExceptionWrapper.wrap((Throwable) e);
        }
    }

    /**
     * Values below 251 take one byte; below 0xffff a 0xfc lead and 2 bytes; below 0xffffff a 0xfd
     * lead and 3 bytes; otherwise 0xfe and 8 bytes. The bounds are exclusive, so 65535 uses the
     * 3-byte form, which readLengthEncodedInteger still reads back.
     */
    public static void writeLengthEncodedInteger(ByteOutput wtr, long val) throws IOException
    {
        if (val < 251)
            wtr.writeByte((int) val);
        else if (val < 0xffff) {
            wtr.writeByte(0xfc);
            wtr.writeInt16((int) val);
        } else if (val < 0xffffff) {
            wtr.writeByte(0xfd);
            wtr.writeInt24((int) val);
        } else {
            wtr.writeByte(0xfe);
            wtr.writeInt64(val);
        }
    }

    /**
     * The terminator is appended before encoding, so it is encoded in the same charset as the
     * text.
     */
    public static void writeNullTerminatedString(ByteOutput w, String val, Charset encoding) throws Exception {
        w.writeString(val + "\0", encoding);
    }

    /**
     * Eight bytes, each from 1 to 127; seedPart2 gives twelve such bytes.
     */
    public static byte[] seedPart1() {
        return randomNonZeroBytes(8);
    }

    public static byte[] seedPart2() {
        return randomNonZeroBytes(12);
    }

    /**
     * Compares ignoring case; a null name gives false.
     */
    public static boolean isCachingSha2Password(String pluginName) {
        return "caching_sha2_password".equalsIgnoreCase(pluginName);
    }

    /**
     * Each result byte lies in 1 to 127, so none can be read as a string terminator.
     */
    private static byte[] randomNonZeroBytes(int num) {
        byte[] x = QueryUtils.randomBytes(num);

        for (int i = 0; i < x.length; i++) {
            x[i] = (byte) (x[i] & 0x7f); // Remove sign bit
            if (x[i] == 0)
                x[i] = 0x01; // Make sure there are no zero bytes
        }

        return x;
    }

    /**
     * 0xfb (251) is the marker that readLengthEncodedInteger maps to -1.
     */
    private static void writeNullValue(ByteOutput w) throws IOException {
        w.writeByte(0xfb);
    }

    /**
     * Collects the bytes a StringEncoder pushes through write, then emits them as one
     * length-encoded string. The buffer is kept between values and only grows.
     */
    public static class StringValueWriter implements ByteSink {

        private StringEncoder cs;
        private int length;
        private byte[] buffer;

        public StringValueWriter(Charset encoding) {
            // The encoder sends its output back through this object's write method.
            cs = new StringEncoder(4096, encoding, this);
            buffer = null;
        }

        /**
         * Encodes and flushes so every byte reaches write, emits length and bytes, then resets the
         * length for the next value. An empty string skips the encoder and writes a zero length.
         */
        public void writeValue(ByteOutput w, String value) throws ActionException {
            try {
                if (value == null)
                    writeNullValue(w);
                else if (value.length() == 0)
                    writeLengthEncodedInteger(w, 0);
                else {
                    cs.encode(value);
                    cs.flush();
                    writeLengthEncodedInteger(w, length);
                    w.writeBytes(buffer, 0, length);
                    clearBuffer();
                }
            }
            catch (Exception e) {
                throw ExceptionWrapper.wrap((Throwable) e);
            }
        }

        /**
         * Only the byte count is reset; the array is kept, so later values reuse it when they fit.
         */
        private void clearBuffer() throws Exception {
            length = 0;
        }


        @Override
        public void write(byte[] buf, int offset, int count) throws Exception {
            if (buffer == null) {
                buffer = new byte[count];
                length = 0;
            }
            else if (buffer.length < length + count) {
                byte[] newBuffer = new byte[length + count];
                System.arraycopy(buffer, 0, newBuffer, 0, length);
                buffer = newBuffer;
            }

            System.arraycopy(buf, offset, buffer, length, count);
            length += count;
        }
    }
}
