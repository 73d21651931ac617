/*
 * Decodes a stream that alternates run-length runs and bit-packed groups of bitWidth-bit integers,
 * returning one value per next call. next reads a new varint header whenever the current run is
 * used up. readHeader picks the run kind from the header's low bit and either stores one repeated
 * value or unpacks the whole packed run at once into a width-specific decoder, which next then
 * reads in order.
 */
package TelnoLin;

import java.io.InputStream;

public class RunLengthDecoder
{

  private int bitWidth;
  private ValueDecoder valueDecoder;

  private InputStream input;
  private long position = 0;

  private String mode;
  private int remaining;
  private int rleValue;
  private int bitPackedIndex;
  private BitPackedBuffer bitPackedDecoder;

  /**
   * bitWidth must be 0 to 32; nothing is read from the stream until the first next call.
   */
  public RunLengthDecoder(int bitWidth, InputStream input) {
    Preconditions.checkArgument(bitWidth >= 0 && bitWidth <= 32, "bitWidth must be >= 0 and <= 32");
    this.bitWidth = bitWidth;
    this.valueDecoder = new ProtocolFactories.ExtendedProtocolFactory().createElement(bitWidth);
    this.input = input;
  }

  /**
   * remaining counts values left in the current run and is decremented before the value is taken.
   */
  public int next() throws Exception {
    if (remaining == 0) {
      readHeader();
    }
    remaining --;
    int value;
    if ("RLE".equals(mode)) {
      value = rleValue;
    } else if ("PACKED".equals(mode)){
      // The index counts up from 0: with 16 packed values the first call leaves remaining at 15
      // and reads index 16-1-15 = 0, the last call reads 15.
      value = bitPackedDecoder.get(bitPackedDecoder.size()
                                 -1 - remaining);
    } else {
      throw ExceptionWrapper.wrap(new ErrorFactory("not a valid mode " + mode));
    }

    return value;
  }

  private void readHeader() throws Exception {
    Preconditions.checkArgument(input.available() > 0,
                    "Reading past RLE/BitPacking stream.");
    int header = VarIntReader.readUnsignedVarInt(input);
    // Low bit 0 marks a repeated run and 1 a packed run, the rest is the count: header 6 gives 3
    // copies of one value, header 5 gives 2 groups of 8, so 16 values.
    mode = (header & 1) == 0 ? "RLE" : "PACKED";
    if ("RLE".equals(mode)) {
      remaining = header >>> 1;
      rleValue = VarIntReader.readPaddedInt(input, bitWidth
                                                  );
    } else {
      bitPackedIndex = 0;
      // each group holds eight values
      int bitPackedGroupCount = header >>> 1;
      // Stops the value count overflowing int when multiplied by 8 and rejects a run needing more
      // bytes than the stream still holds; each group of eight values takes exactly bitWidth
      // bytes.
      Preconditions.checkArgument(bitPackedGroupCount <= Integer.MAX_VALUE / 8
                      && (long) bitPackedGroupCount * bitWidth <= input.available(),
                      "Bit-packed run is larger than the remaining RLE/BitPacking stream.");
      remaining = bitPackedGroupCount * 8;
      // Width 1 and widths 2 to 8 get their own decoders; every other width, 0 included, goes to
      // the wide decoder.
      if ( bitWidth == 1 ) {
        bitPackedDecoder = new OneBitPackedDecoder();
        bitPackedDecoder.setSize(remaining);
      } else if (bitWidth > 1 && bitWidth < 9) {
        bitPackedDecoder = new SmallBitPackedDecoder(bitWidth);
        bitPackedDecoder.setSize(remaining);
      } else {
        bitPackedDecoder = new WideBitPackedDecoder(bitWidth);
        bitPackedDecoder.setSize(remaining);
      }

      // remaining times bitWidth over 8 equals groups times bitWidth, the buffer size, so the min
      // only shortens the read when fewer bytes are available.
      int len = Math.min((int) Math.ceil(remaining * (long) bitWidth / 8.0),
                         input.available());
      byte [] bitPacked = new byte[bitPackedGroupCount * bitWidth];
      input.read(bitPacked, 0, len);
      // i steps eight values at a time while j steps bitWidth bytes, one group per call; with
      // width 3 and two groups, bytes 0-2 give values 0-7 and bytes 3-5 give values 8-15.
      for (int i = 0, j = 0; i < remaining; i+=8,j+=bitWidth) {
        bitPackedDecoder.unpack8Values(bitPacked, j, i);
      }
    }
  }
}
