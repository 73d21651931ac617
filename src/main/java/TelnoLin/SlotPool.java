/*
 * Tracks numbered slots in a list indexed by slot number, each entry holding an allocated,
 * released or free state, with every method holding the same lock. allocate reuses the lowest free
 * index or appends one; release marks a slot free; drainReleased reports free slots as strings and
 * moves them to released; reclaimReleased turns released slots back to free.
 */
package TelnoLin;

import java.util.ArrayList;
import java.util.List;

class SlotPool {

    /**
     * State codes, compared against the list's Integer elements, which unbox for the test.
     */
    private static int ALLOCATED = 1;
    private static int RELEASED = 2;
    private static int FREE = 3;


    private Object lock = new Object();
    private List<Integer> slotStates = new ArrayList<Integer>();

    public SlotPool() {
    }

    /**
     * Returns the indices that were free, as StringUtils.fromInt strings, and marks them released
     * so allocate passes over them until reclaimReleased runs.
     */
    public ArrayList<String> drainReleased() {
        ArrayList<String> release = new ArrayList<String>();
        synchronized (lock) {
            for (int i = 0; i < this.slotStates.size(); ++i) {
                if (this.slotStates.get(i) == FREE) {
                    release.add(StringUtils.fromInt(i));
                    this.slotStates.set(i, RELEASED);
                }
            }
        }
        return release;
    }

    /**
     * For states [allocated, free, free] this returns 1; with no free slot it appends, so a list
     * of 3 yields slot 3.
     */
    public int allocate() {
        int slot = -1;
        synchronized (lock) {
            for (int i = 0; i < this.slotStates.size(); ++i) {
                if (this.slotStates.get(i) == FREE) {
                    slot = i;
                    break;
                }
            }
            if (slot < 0) {
                this.slotStates.add(ALLOCATED);
                slot = this.slotStates.size() - 1;
            } else {
                this.slotStates.set(slot, ALLOCATED);
            }
            return slot;
        }
    }

    public void release(int slot) throws QueryException {
        synchronized (lock) {
            // Any index allocate has not handed out throws; releasing a slot that is already free
            // is accepted.
            if ((slot < 0) || (slot >= this.slotStates.size())) {
                throw ErrorUtils.create(ErrorCode.RSB, "Should not happen.");
            }

            this.slotStates.set(slot, FREE);
        }
    }

    public void reclaimReleased() {
        synchronized (lock) {
            for (int i = 0; i < this.slotStates.size(); ++i) {
                if (this.slotStates.get(i) == RELEASED) {
                    this.slotStates.set(i, FREE);
                }
            }
        }
    }

    /**
     * Replaces the list, so numbering restarts at 0 and earlier slot numbers no longer refer to
     * anything.
     */
    public void clear() {
        synchronized (lock) {
            this.slotStates = new ArrayList<Integer>();
        }
    }
}
