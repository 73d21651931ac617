package TelnoLin;

/**
 * Match finder that links earlier positions with the same 4-byte hash into a cyclic chain of
 * windowSize entries.
 */
final class HashChainMatchFinder extends ArrayFiller
{

    private final MatchFinder hashChainTable;
    private final int[] chain;
    private final Matches matches;

    private final int depthLimit;
    private final int windowSize;

    private int cyclicPos = -1;
    private int pos;

    HashChainMatchFinder(int dictSize, int extraSizeBefore, int extraSizeAfter,
            int niceLen, int matchLenMax, int depthLimit)
    {
        super(dictSize, extraSizeBefore, extraSizeAfter, niceLen, matchLenMax);
        this.hashChainTable = new MatchFinder(dictSize);
        // With one extra slot, a distance of up to dictSize still fits in the chain.
        this.windowSize = dictSize + 1;
        this.chain = new int[this.windowSize];
        // pos starts at windowSize, so a stored position of 0 gives a delta of at least
        // windowSize, which every check here treats as out of range.
        this.pos = this.windowSize;
        // One slot fewer than niceLen.
        this.matches = new Matches(niceLen - 1);

        // Use a default search depth when none is given.
        this.depthLimit = (depthLimit > 0) ? depthLimit : 4 + niceLen / 4;
    }

    private int advanceHash()
    {
        final int avail = this.movePos(4, 4);
        // When avail is 0, neither pos nor cyclicPos moves and the hashes are not updated.
        if (avail != 0)
        {
            if (++this.pos == Integer.MAX_VALUE)
            {
                // Shift all stored positions down before the counter overflows.
                int normalizationOffset = Integer.MAX_VALUE - this.windowSize;
                this.hashChainTable.normalize(normalizationOffset);
                this.normalize(this.chain, normalizationOffset);
                // pos ends at windowSize. Deltas of at most windowSize survive unchanged; older
                // positions become too far away.
                this.pos -= normalizationOffset;
            }

            if (++this.cyclicPos == this.windowSize)
                this.cyclicPos = 0;
        }

        return avail;
    }

    @Override
    public Matches getMatches() {
        this.matches.count = 0;

        int matchLenLimit = this.matchLenMax;
        int niceLenLimit = this.niceLen;
        int avail = this.advanceHash();

        if (avail < matchLenLimit)
        {
            if (avail == 0)
                return this.matches;

            matchLenLimit = avail;
            if (niceLenLimit > avail)
                niceLenLimit = avail;
        }

        this.hashChainTable.computeHashes(this.buf, this.readPos);
        // A delta is the distance back from the current position; dist stores delta - 1.
        int delta2 = this.pos - this.hashChainTable.getPos2();
        int delta3 = this.pos - this.hashChainTable.getPos3();
        int currentMatch = this.hashChainTable.getPos4();

        // The previous head for the 4-byte hash must be read before update overwrites it. It then
        // becomes this position's chain link.
        this.hashChainTable.update(this.pos);
        this.chain[this.cyclicPos] = currentMatch;

        int lenBest = 0;

        /* See if the hash from the first two bytes found a match. */
        if (delta2 < this.windowSize && this.buf[this.readPos - delta2] == this.buf[this.readPos])
        {
            lenBest = 2;
            this.matches.len[0] = 2;
            this.matches.dist[0] = delta2 - 1;
            this.matches.count = 1;
        }

        /* See if the hash from the first three bytes found a match that
     * is different from the match possibly found by the two-byte hash. */
        if (delta2 != delta3 && delta3 < this.windowSize
                && this.buf[this.readPos - delta3] == this.buf[this.readPos])
        {
            lenBest = 3;
            // The length of this entry is filled in at the extension loop below. delta2 is
            // switched so the extension measures the 3-byte candidate.
            this.matches.dist[this.matches.count++] = delta3 - 1;
            delta2 = delta3;
        }

        /* If a match was found, see how long it is. */
        if (this.matches.count > 0)
        {
            while (lenBest < matchLenLimit
                    && this.buf[this.readPos + lenBest - delta2] == this.buf[this.readPos
                            + lenBest])
                ++lenBest;

            // Only the last entry gets the extended length; an earlier 2-byte entry keeps length
            // 2.
            this.matches.len[this.matches.count - 1] = lenBest;

            /* Return if it is long enough (niceLen or reached the end of
     * the dictionary). */
            if (lenBest >= niceLenLimit)
                return this.matches;
        }

        // Long enough match wasn't found so easily. Look for better matches
        // from the hash chain.
        if (lenBest < 3)
            lenBest = 3;

        int depth = this.depthLimit;

        while (true)
        {
            final int delta = this.pos - currentMatch;

            // Return if the search depth limit has been reached or
            // if the distance of the potential match exceeds the
            // dictionary size.
            if (depth-- == 0 || delta >= this.windowSize)
                return this.matches;

            // Steps back delta slots in the cyclic chain. For example, with windowSize 10,
            // cyclicPos 3 and delta 5, the index is 3 - 5 + 10 = 8.
            currentMatch = this.chain[this.cyclicPos
                    - delta
                    + (delta > this.cyclicPos ? this.windowSize : 0)];

            // Test the first byte and the first new byte that would give us
            // a match that is at least one byte longer than lenBest, so that
            // too short matches get quickly filtered out.
            if (this.buf[this.readPos + lenBest - delta] == this.buf[this.readPos + lenBest]
                    && this.buf[this.readPos - delta] == this.buf[this.readPos])
            {
                // Calculate the length of the match.
                int len = 0;
                // Index 0 was already compared by the filter, so counting resumes at 1.
                while (++len < matchLenLimit
                        && this.buf[this.readPos + len - delta] == this.buf[this.readPos + len])
                {
                }

                // Use the match if and only if it is better than the longest
                // match found so far.
                if (len > lenBest)
                {
                    lenBest = len;
                    this.matches.len[this.matches.count] = len;
                    this.matches.dist[this.matches.count] = delta - 1;
                    ++this.matches.count;

                    // Return if it is long enough (niceLen or reached the
                    // end of the dictionary).
                    if (len >= niceLenLimit)
                        return this.matches;
                }
            }
        }
    }

    @Override
    public void skip(int num)
    {
        assert num >= 0;

        while (num-- > 0)
            if (this.advanceHash() != 0)
            {
                this.hashChainTable.computeHashes(this.buf, this.readPos);
                // The order matches getMatches: link to the old head first, then record this
                // position as the new head.
                this.chain[this.cyclicPos] = this.hashChainTable.getPos4();
                this.hashChainTable.update(this.pos);
            }
    }

}
