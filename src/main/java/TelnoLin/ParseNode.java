/*
 * Fills a node from an ASN1Reader in order: an integer type, a header when the next tag is 160, a
 * sequence of children, the body, and a trailer when a further tag is 161.
 */
package TelnoLin;

import java.util.Vector;

class ParseNode {

    public int type;

    public NodeHeader header;

    public Vector<ChildNode> children;

    public NodeBody body;

    public NodeTrailer trailer;

    public ParseNode() {
        type = 0;
        header = null;
        children = new Vector<>();
        body = new NodeBody();
        trailer = null;
    }

    public void parse(ASN1Reader rdr)
    {
        rdr.beginSequence();
        type = rdr.readInt();

        int tag = rdr.readTag();
        if (tag == 160) {
            header = new NodeHeader();
            header.parse(rdr, tag);
        }

        rdr.beginSequenceOf();
        while (rdr.hasMoreElements()) {
            ChildNode child = new ChildNode();
            child.parse(rdr);
            children.add(child);
        }

        rdr.endSequenceOf();
        body.parse(rdr);

        // The trailer is sought only while elements remain; otherwise it stays null, as an absent
        // header does.
        if (rdr.hasMoreElements()) {
            tag = rdr.readTag();
            if (tag == 161) {
                trailer = new NodeTrailer();
                trailer.tag = tag;
                trailer.parse(rdr);
            }
        }
        rdr.endSequence();
    }

}
