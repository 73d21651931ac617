/*
 * Encodes and decodes a frame with tag 0x30 that holds a leading part, an optional part with
 * context tag 1, and a trailing part. writeTo encodes the parts into a scratch writer so the whole
 * body can be wrapped with the tag before it is written out. readFrom returns its current offset
 * early while a part is incomplete. It ends with finishDecoding once the trailing part is
 * complete.
 */
package TelnoLin;

class HandshakeFrame extends CodecBase {

    LeadingCodec leadingCodec;
    CodecBase optionalCodec;
    TrailingCodec trailingCodec;
    /**
     * Keeps the decision about the optional part across readFrom calls, so its tag is peeked only
     * once.
     */
    private boolean flagRead;

    public HandshakeFrame() {
        super();
        flagRead = false;
        leadingCodec = new LeadingCodec();
        optionalCodec = new CodecBase();
        tag = 0x30;
        trailingCodec = new TrailingCodec();
        optionalCodec.setContextTag(1);
    }

    @Override
    public void writeTo(FrameWriter wtr) throws OAuthException
    {
        FrameWriter wtr2 = new FrameWriter();

        leadingCodec.writeTo(wtr2);
        if (optionalCodec.isPresent())
            optionalCodec.writeTo(wtr2);
        trailingCodec.writeTo(wtr2);
        wtr2.wrapWithTag(tag);

        wtr.write(wtr2.toByteArray());
    }

    @Override
    protected int readFrom(byte[] buf, int offset)
    {
        int nextOffset = offset;

        nextOffset = leadingCodec.decode(buf, nextOffset);
        if (!leadingCodec.complete)
            return nextOffset;

        if (!flagRead) {
            if (nextOffset < buf.length) {
                readFlag(buf, nextOffset);
            } else {
                return nextOffset;
            }
        }

        if (optionalCodec.isPresent())
            nextOffset = optionalCodec.decode(buf, nextOffset);

        nextOffset = trailingCodec.decode(buf, nextOffset);
        if (!trailingCodec.complete)
            return nextOffset;
        return finishDecoding(buf, nextOffset);
    }

    private void readFlag(byte[] buf, int offset)
    {
        if (peekTagNumber(buf, offset) == 1)
            optionalCodec.setPresent(true);
        else
            optionalCodec.setPresent(false);

        flagRead = true;
    }
}
