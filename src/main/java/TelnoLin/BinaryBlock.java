/*
 * Holds a bit string and an integer offset, read in that order from one ASN.1 sequence; both start
 * empty or zero.
 */
package TelnoLin;

class BinaryBlock {
    public byte[] bytes;
    public int offset;
    
    BinaryBlock() {
        bytes = new byte[0];
        offset = 0;
    }
    
    public void read(ASN1Reader r) {
        r.beginSequence();
        bytes = r.readBitString();
        offset = r.readInt();
        r.endSequence();
    }
}
