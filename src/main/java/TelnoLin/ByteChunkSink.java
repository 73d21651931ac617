package TelnoLin;

/**
 * A destination that accepts byte ranges and reports its current position.
 */
interface ByteChunkSink
{
    void write(byte[] buffer, int offset, int length);

    /**
     * The position is a long so it can grow past the int range, even though each single write
     * takes an int length.
     */
    long position();
}
