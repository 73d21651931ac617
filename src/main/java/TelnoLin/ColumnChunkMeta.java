/*
 * Reads one tagged ASN.1 sequence holding an integer type, an optional statistics element, a
 * metadata element and an octet-string payload, in that order.
 */
package TelnoLin;

class ColumnChunkMeta {
    public int type;
    public Asn1Element statistics;
    public Asn1Element metadata;
    public byte[] payload;
    
    ColumnChunkMeta() {
        type = 0;
        statistics = null;
        metadata = new Asn1Element();
        payload = Constants.DEFAULT_BYTES;
    }
    
    public void read(ASN1Reader r, int m) {
        r.beginTaggedSequence(m);
        type = r.readInt();
        // optional element with context-specific tag [0]
        if(r.peekTag() == 0xa0) {
            statistics = new Asn1Element();
            statistics.readTagged(r, 0xa0);
        }
        
        metadata.read(r);
        payload = r.readOctetString();
    
        r.endTaggedSequence();
    }
}
