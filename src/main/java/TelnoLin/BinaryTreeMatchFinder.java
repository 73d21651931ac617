/*
 * Finds earlier repeats of the bytes at the read position, for an LZ-style compressor, using one
 * binary search tree of past positions over a cyclic window of dictionarySize + 1 slots.
 * findMatches first probes the short and medium hash candidates that matchTable supplies, for
 * matches of length 2 and 3. It then descends the tree from the long candidate, records each
 * longer match, and relinks the tree so the current position becomes the new head stored by
 * setEntries. findMatches and skip both call advanceCyclicPos before reading buffer, and both
 * store streamPos in matchTable before walking the tree.
 */
package TelnoLin;

final class BinaryTreeMatchFinder extends ArrayFiller {

    private final MatchFinder matchTable;
    /**
     * Two links per cyclic slot: index 2*slot holds the subtree of positions whose bytes sort
     * lower, and 2*slot+1 holds the higher one. A stored 0 closes a link.
     */
    private final int[] tree;
    private final Matches matches;
    private final int cutValue;

    private final int cyclicSize;
    /**
     * Starts at -1 so that the first advance lands on slot 0.
     */
    private int cyclicPos = -1;

    /**
     * Stays at cyclicSize or above. A stored position of 0 therefore always gives a delta of at
     * least cyclicSize, which counts as outside the window.
     */
    private int streamPos;

    BinaryTreeMatchFinder(int dictionarySize, int extraBefore, int extraAfter, int niceLimit, int lengthLimit,
        int depthLimit) {

        super(dictionarySize, extraBefore, extraAfter, niceLimit, lengthLimit);

        this.cyclicSize = dictionarySize + 1;
        this.streamPos = cyclicSize;
        this.matchTable = new MatchFinder(dictionarySize);
        this.tree = new int[cyclicSize * 2];
        this.matches = new Matches(niceLimit - 1);
        // Bounds how many tree nodes one search visits. Without a positive depthLimit it grows
        // with niceLimit: niceLimit 64 gives 16 + 32 = 48.
        this.cutValue = (depthLimit > 0) ? depthLimit : 16 + (niceLimit / 2);

    }

    /**
     * Returns what movePos reports as available. When that is 0, neither streamPos nor cyclicPos
     * moves.
     */
    private int advanceCyclicPos() {
        int available = movePos(niceLength, 4);

        if (available != 0) {

            // When the counter reaches Integer.MAX_VALUE, matchTable and tree are rebased by the
            // offset that streamPos also drops by. With cyclicSize 1025 the offset is 2147482622
            // and streamPos becomes 1025.
            if (++streamPos == Integer.MAX_VALUE) {
                int offset = Integer.MAX_VALUE - cyclicSize;
                matchTable.fillTables(offset);
                normalize(tree, offset);
                streamPos -= offset;
            }

            // Wraps the slot in step with streamPos, so a position delta back sits delta slots
            // earlier, modulo cyclicSize.
            if (++cyclicPos == cyclicSize) {
                cyclicPos = 0;
            }
        }

        return available;
    }

    /**
     * Refills the shared matches object on each call, with lengths strictly rising from entry to
     * entry. A count of 0 means no match or no input left.
     */
    @Override
    public Matches findMatches() {
        int bestLength = 0;
        matches.count = 0;

        int lengthLimit = maxMatchLength;
        int niceLimit = niceLength;

        int available = advanceCyclicPos();
        // Near the end of input both limits shrink to what is available, so matches never run past
        // it.
        if (available < lengthLimit) {
            if (available == 0) {
                return matches;
            }
            lengthLimit = available;
            if (niceLimit > available) {
                niceLimit = available;
            }
        }

        matchTable.updateHash(buffer, readPos);
        // The short and medium heads are read before setEntries overwrites them with the current
        // position.
        int delta = streamPos - matchTable.getShortEntry();
        int delta3 = streamPos - matchTable.getMediumEntry();
        int currentMatch = matchTable.getLongEntry();

        matchTable.setEntries(streamPos);

        // The short candidate must lie inside the window, and only its first byte is compared
        // here. Distances are stored minus one, so a delta of 1 is distance 0.
        if (delta < cyclicSize && buffer[readPos - delta] == buffer[readPos]) {
            bestLength = 2;
            matches.lengths[0] = 2;
            matches.distances[0] = delta - 1;
            matches.count = 1;
        }

        // Used only when it is a different position. delta switches to it so that the loop below
        // extends this candidate: delta 10 records distance 9 with length 2, delta3 40 adds
        // distance 39, and the extension then runs from delta 40.
        if (delta != delta3 && delta3 < cyclicSize && buffer[readPos - delta3] == buffer[readPos]) {
            bestLength = 3;
            matches.distances[matches.count++] = delta3 - 1;
            delta = delta3;
        }

        if (matches.count > 0) {
            // Extends the last recorded match up to lengthLimit and writes the final length into
            // that entry.
            while (bestLength < lengthLimit && buffer[readPos + bestLength - delta] == buffer[readPos + bestLength]) {
                ++bestLength;
            }
            matches.lengths[matches.count - 1] = bestLength;

            // A match already at nice length ends the search, but the tree is still updated so
            // this position stays findable.
            if (bestLength >= niceLimit) {
                updateTree(niceLimit, currentMatch);
                return matches;
            }
        }

        // Tree matches count only when longer than bestLength, so this floor keeps the tree from
        // adding anything shorter than 4 bytes.
        if (bestLength < 3) {
            bestLength = 3;
        }

        int depth = cutValue;

        // Walk the binary tree of earlier positions, relinking it around the current one.
        int ptr0 = (cyclicPos << 1) + 1;
        // ptr1 is the lower link still to be filled and ptr0 the higher one; both start at the
        // current slot's own pair. len1 and len0 are the prefix lengths already known to match on
        // each side.
        int ptr1 = (cyclicPos << 1);
        int len0 = 0;
        int len1 = 0;

        while (true) {
            delta = streamPos - currentMatch;
            // Running out of depth or leaving the window closes both open links with 0, which cuts
            // off the remaining subtrees.
            if (depth-- == 0 || delta >= cyclicSize) {
                tree[ptr0] = 0;
                tree[ptr1] = 0;
                return matches;
            }

            // The candidate's slot, wrapped around the window and doubled to its link pair. With
            // cyclicSize 8, cyclicPos 2 and delta 5, the slot is 2 - 5 + 8 = 5 and pair is 10.
            int pair = (cyclicPos - delta + ((delta > cyclicPos)
                ? cyclicSize : 0)) << 1;

            // Every node between the current bounds shares at least the shorter side prefix, so
            // the comparison can start there.
            int len = Math.min(len0, len1);
            if (buffer[readPos + len - delta] == buffer[readPos + len]) {
                while (++len < lengthLimit) {
                    if (buffer[readPos + len - delta] != buffer[readPos + len]) {
                        break;
                    }
                }

                if (len > bestLength) {
                    bestLength = len;
                    matches.lengths[matches.count] = len;
                    matches.distances[matches.count] = delta - 1;
                    matches.count++;
                    // At nice length the candidate is replaced: the current position inherits its
                    // two children and the walk stops.
                    if (len >= niceLimit) {
                        tree[ptr1] = tree[pair];
                        tree[ptr0] = tree[pair + 1];
                        return matches;
                    }
                }
            }

            // Bytes compare unsigned. A smaller candidate is hung on the lower link and the walk
            // goes on into its higher child; a larger or equal one goes the other way.
            if ((buffer[readPos + len - delta] & 0xFF) < (buffer[readPos + len] & 0xFF)) {
                tree[ptr1] = currentMatch;
                ptr1 = pair + 1;
                currentMatch = tree[ptr1];
                len1 = len;
            }
            else {
                tree[ptr0] = currentMatch;
                ptr0 = pair;
                currentMatch = tree[ptr0];
                len0 = len;
            }
        }
    }

    /**
     * Runs the same walk as findMatches without recording matches. len is tested against niceLimit
     * before each byte read, so no comparison goes beyond the nice length.
     */
    private void updateTree(int niceLimit, int currentMatch) {
        int depth = cutValue;

        int ptr0 = (cyclicPos << 1) + 1;
        int ptr1 = (cyclicPos << 1);
        int len0 = 0;
        int len1 = 0;

        while (true) {
            int delta = streamPos - currentMatch;
            if (depth-- == 0 || delta >= cyclicSize) {
                break;
            }

            int pair = (cyclicPos - delta + ((delta > cyclicPos)
                ? cyclicSize : 0)) << 1;

            int len = Math.min(len0, len1);
            if (buffer[readPos + len - delta] == buffer[readPos + len]) {
                while (true) {
                    ++len;

                    if (len == niceLimit) {
                        tree[ptr1] = tree[pair];
                        tree[ptr0] = tree[pair + 1];
                        return;
                    }

                    if (buffer[readPos + len - delta] != buffer[readPos + len]) {
                        break;
                    }
                }
            }

            if ((buffer[readPos + len - delta] & 0xFF) < (buffer[readPos + len] & 0xFF)) {
                tree[ptr1] = currentMatch;
                ptr1 = pair + 1;
                currentMatch = tree[ptr1];
                len1 = len;
            }
            else {
                tree[ptr0] = currentMatch;
                ptr0 = pair;
                currentMatch = tree[ptr0];
                len0 = len;
            }
        }

        // Reached only through the depth or window exit; closes both open links.
        tree[ptr0] = 0;
        tree[ptr1] = 0;
    }

    /**
     * Inserts count positions into matchTable and the tree. A position with nothing available
     * still uses up one of count.
     */
    @Override
    public void skip(int count) {
        while (count-- > 0) {
            int niceLimit = niceLength;

            int available = advanceCyclicPos();
            // Only niceLimit is clipped here, since updateTree compares no more bytes than that.
            if (available < niceLimit) {
                if (available == 0) {
                    continue;
                }
                niceLimit = available;
            }

            matchTable.updateHash(buffer, readPos);
            int currentMatch = matchTable.getLongEntry();
            matchTable.setEntries(streamPos);
            updateTree(niceLimit, currentMatch);
        }
    }

}
