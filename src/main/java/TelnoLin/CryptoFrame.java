/*
 * Holds a frame of type 6 carrying a byte payload at an offset. write emits the type byte, a
 * varint offset, a varint payload length and the payload; read begins after the type byte.
 */
package TelnoLin;

class CryptoFrame extends FrameBase {
   public long offset;
   public byte[] data;

   public CryptoFrame() {
      this.frameType = 6;
   }

   public CryptoFrame(long offset, byte[] data) {
      this.frameType = 6;
      this.offset = offset;
      this.data = data;
   }

   @Override
   public void read(FrameBuffer buffer) {
      this.offset = buffer.readVarInt();
      // The varint length is narrowed to int before the bytes are read.
      this.data = buffer.readBytes((int)buffer.readVarInt());
   }

   @Override
   public void write(FrameBuffer buffer) {
      buffer.writeByte(6);
      buffer.writeVarInt(this.offset);
      buffer.writeVarInt(this.data.length);
      buffer.writeBytes(this.data);
   }

   @Override
   public String toString() {
      return "CRYPTO: (Offset: " + this.offset + ", Length: " + this.data.length + ")";
   }
}
