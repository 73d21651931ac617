/*
 * Reads and writes a long-header retry packet as the header, a token and a final 16-byte trailer.
 */
package TelnoLin;

class RetryPacket extends LongHeaderPacket {
    private byte[] nonce  = Constants.EMPTY_BYTES;
    private byte[] token  = Constants.EMPTY_BYTES;
    private byte[] trailer = Constants.EMPTY_BYTES;
    
    /**
     * The first byte is 192 for the one version value compared here and 240 for all others.
     */
    public RetryPacket(long version) {
        firstByte = version == 1798521807L 
                            ? 192 
                            : 240;
        setVersion(version);
    }

    /**
     * @return the nonce
     */
    public byte[] getNonce() {
        return nonce;
    }

    /**
     * @return the token
     */
    public byte[] getToken() {
        return token;
    }

    /**
     * @return the trailer
     */
    public byte[] getTrailer() {
        return trailer;
    }

    @Override
    public void writeTo(FrameBuffer buffer, PacketContext state) {
        writeHeader(buffer);
        buffer.write(token);
        buffer.write(trailer);
        
        // The recorded length is the buffer position after writing, so it counts from the buffer
        // start.
        length = buffer.position();
    }
    
    @Override
    public void readFrom(FrameBuffer buffer, PacketContext state) {
        int start = buffer.position();
        
        readHeader(buffer);
        // the token runs up to the last 16 bytes
        token = buffer.readBytes(buffer.remaining() - 16);
        // Copies every byte from the packet start through the token end into the nonce field.
        nonce  = buffer.copyRange(start, buffer.position() - start);
        trailer = buffer.readRemaining();
        
        length = buffer.position() - start;
    }
    
    @Override 
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[RETRY      ] ");
        
        appendHeader(sb);
        
        sb.append(", Token(" + ByteFormat.toHex(token) + ")");
        
        return sb.toString();
    }
}
