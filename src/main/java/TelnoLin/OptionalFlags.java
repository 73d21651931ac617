/*
 * Reads a sequence whose two members are optional: a boolean, then an int, each read only while
 * items remain, otherwise staying false and -1.
 */
package TelnoLin;

class OptionalFlags {
    public boolean enabled = false;
    public int index = -1;
    
    OptionalFlags() {
        enabled = false;
        index = -1;
    }
    
    public void read(ASN1Reader r) {
        r.beginSequence();
        if(r.hasMore()) enabled = r.readBoolean();
        if(r.hasMore()) index = r.readInt();
        r.endSequence();
    }
}
