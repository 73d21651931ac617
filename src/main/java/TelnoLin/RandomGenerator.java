/*
 * Produces a stream of 32-bit pseudo-random ints from a 256-word internal state. The constructor
 * or setSeed calls initialize, which fills memory either from a fixed scramble alone or from a
 * seed placed in results, and then calls generate once. Each generate call rewrites all of memory
 * and refills all 256 results. nextValue hands results out from the top index down and calls
 * generate again only after the last one is taken. memory, accumulator, last and counter carry
 * over between generate calls, so each batch depends on every earlier one.
 */
package TelnoLin;

public class RandomGenerator {

    /**
     * Count of results still unread; nextValue decrements it before reading, so values go out from
     * results[255] down to results[0].
     */
    private int index;
    private int[] results; // 256 random 32-bit integers
    /**
     * Internal state that generate reads and overwrites; initialize sets its first contents.
     */
    private int[] memory = new int[256];
    /**
     * Mixing word carried across generate calls; it is shifted and has a memory word added before
     * each output.
     */
    private int accumulator;
    /**
     * Most recent output value, also fed into the next memory entry; generate adds counter to it
     * at the start of each batch.
     */
    private int last;
    /**
     * Number of generate calls since construction or the last setSeed; like all arithmetic here it
     * wraps on int overflow.
     */
    private int counter;

    /**
     * Without a seed, initialize uses only fixed constants, so every new instance yields the same
     * sequence until setSeed is called.
     */
    public RandomGenerator() {
        results = new int[256];
        initialize(false);
    }

    /**
     * Returns the next value, refilling the results when all of them have
     * been handed out.
     */
    public int nextValue() {
        // Trace: after initialize, index is 256, so the first call leaves it at 255 and returns
        // results[255]. Once results[0] has been returned, index is 0, and the next call
        // regenerates and returns results[255] of the new batch.
        if (index-- == 0) {
            generate();
            index = 255;
        }
        return results[index];
    }

    public void setSeed(int[] seed) {
        // Fresh arrays and zeroed accumulator, last and counter make the outcome depend only on
        // the seed, not on values drawn before.
        memory = new int[256];
        results = new int[256];
        accumulator = 0;
        last = 0;
        counter = 0;
        // Copies at most 256 seed words; a shorter seed leaves the remaining results zero, and a
        // null seed makes System.arraycopy throw NullPointerException.
        System.arraycopy(seed, 0, results, 0,
                results.length < seed.length ? results.length: seed.length);
        initialize(true);
    }
    /**
     * Initializes the internal state and produces the first set of results.
     * 
     * @param seed
     *            if true, the current contents of results are mixed into
     *            memory as the seed.
     */
    private void initialize(boolean seed) {
        int a, b, c, d, e, f, g, h;
        a = b = c = d = e = f = g = h = 0x9e3779b9;
        // Scramble it
        for (int i = 0; i < 4; ++i) {
            a ^= b << 11;
            d += a;
            b += c;
            b ^= c >>> 2;
            e += b;
            c += d;
            c ^= d << 8;
            f += c;
            d += e;
            d ^= e >>> 16;
            g += d;
            e += f;
            e ^= f << 10;
            h += e;
            f += g;
            f ^= g >>> 4;
            a += f;
            g += h;
            g ^= h << 8;
            b += g;
            h += a;
            h ^= a >>> 9;
            c += h;
            a += b;
        }
        // Mix the seed from results into memory
        if (seed) {
            // First pass: adds eight seed words at a time to the variables, mixes them and writes
            // the mixed values to the same eight memory slots.
            for (int i = 0; i < 256; i += 8) {
                a += results[i];
                b += results[i + 1];
                c += results[i + 2];
                d += results[i + 3];
                e += results[i + 4];
                f += results[i + 5];
                g += results[i + 6];
                h += results[i + 7];
                a ^= b << 11;
                d += a;
                b += c;
                b ^= c >>> 2;
                e += b;
                c += d;
                c ^= d << 8;
                f += c;
                d += e;
                d ^= e >>> 16;
                g += d;
                e += f;
                e ^= f << 10;
                h += e;
                f += g;
                f ^= g >>> 4;
                a += f;
                g += h;
                g ^= h << 8;
                b += g;
                h += a;
                h ^= a >>> 9;
                c += h;
                a += b;
                memory[i] = a;
                memory[i + 1] = b;
                memory[i + 2] = c;
                memory[i + 3] = d;
                memory[i + 4] = e;
                memory[i + 5] = f;
                memory[i + 6] = g;
                memory[i + 7] = h;
            }
            // Do a second pass to make all of the seed affect all of
            // memory
            for (int i = 0; i < 256; i += 8) {
                a += memory[i];
                b += memory[i + 1];
                c += memory[i + 2];
                d += memory[i + 3];
                e += memory[i + 4];
                f += memory[i + 5];
                g += memory[i + 6];
                h += memory[i + 7];
                a ^= b << 11;
                d += a;
                b += c;
                b ^= c >>> 2;
                e += b;
                c += d;
                c ^= d << 8;
                f += c;
                d += e;
                d ^= e >>> 16;
                g += d;
                e += f;
                e ^= f << 10;
                h += e;
                f += g;
                f ^= g >>> 4;
                a += f;
                g += h;
                g ^= h << 8;
                b += g;
                h += a;
                h ^= a >>> 9;
                c += h;
                a += b;
                memory[i] = a;
                memory[i + 1] = b;
                memory[i + 2] = c;
                memory[i + 3] = d;
                memory[i + 4] = e;
                memory[i + 5] = f;
                memory[i + 6] = g;
                memory[i + 7] = h;
            }
        } else {
            // Unseeded path: memory is filled by repeatedly mixing the variables with no outside
            // input.
            for (int i = 0; i < 256; i += 8) {
                a ^= b << 11;
                d += a;
                b += c;
                b ^= c >>> 2;
                e += b;
                c += d;
                c ^= d << 8;
                f += c;
                d += e;
                d ^= e >>> 16;
                g += d;
                e += f;
                e ^= f << 10;
                h += e;
                f += g;
                f ^= g >>> 4;
                a += f;
                g += h;
                g ^= h << 8;
                b += g;
                h += a;
                h ^= a >>> 9;
                c += h;
                a += b;
                memory[i] = a;
                memory[i + 1] = b;
                memory[i + 2] = c;
                memory[i + 3] = d;
                memory[i + 4] = e;
                memory[i + 5] = f;
                memory[i + 6] = g;
                memory[i + 7] = h;
            }
        }
        // Produces the first batch; setting index to 256 afterwards makes nextValue start at
        // results[255] without regenerating.
        generate();
        index = 256;
    }

    /**
     * Refills results with the next 256 values and updates memory.
     */
    private void generate() {
        int x, y;
        // ind is 1020 (binary 1111111100), so (x & ind) >>> 2 takes bits 2 to 9 of x as a memory
        // index from 0 to 255. Example: x = 260 gives 260 & 1020 = 260, then 260 >>> 2 = 65.
        final int ind = 255 << 2;

        counter++;
        // last is offset by the batch number before the first output of this batch.
        last += counter;

        // FIRST HALF
        int m = 0;
        // The first half updates memory[0..127] while feeding the accumulator from
        // memory[128..255], so off starts at the opposite half.
        int off = 128;

        // a shift distance of 256 is taken mod 32, so y is used unshifted
        while (m < 128) {
            x = memory[m];
            // Each of the four steps applies a different shift to accumulator (left 13, right 6,
            // left 2, right 16) and adds the paired memory word. It then stores y in memory[m] and
            // sets last to the memory word chosen by y's bits 2 to 9 plus the old memory[m]. That
            // value is emitted as results[m].
            accumulator ^= accumulator << 13;
            accumulator += memory[off++];
            y = accumulator + memory[(x & ind) >>> 2] + last;
            memory[m] = y;
            last = memory[(y >>> 256 & ind) >>> 2] + x;
            results[m++] = last;

            x = memory[m];
            accumulator ^= accumulator >>> 6;
            accumulator += memory[off++];
            y = accumulator + memory[(x & ind) >>> 2] + last;
            memory[m] = y;
            last = memory[(y >>> 256 & ind) >>> 2] + x;
            results[m++] = last;

            x = memory[m];
            accumulator ^= accumulator << 2;
            accumulator += memory[off++];
            y = accumulator + memory[(x & ind) >>> 2] + last;
            memory[m] = y;
            last = memory[(y >>> 256 & ind) >>> 2] + x;
            results[m++] = last;

            x = memory[m];
            accumulator ^= accumulator >>> 16;
            accumulator += memory[off++];
            y = accumulator + memory[(x & ind) >>> 2] + last;
            memory[m] = y;
            last = memory[(y >>> 256 & ind) >>> 2] + x;
            results[m++] = last;
        }
        // The second half updates memory[128..255] and pairs them with memory[0..127], which
        // already hold this batch's new values.
        off = 0;

        while (off < 128) {
            x = memory[m];
            accumulator ^= accumulator << 13;
            accumulator += memory[off++];
            y = accumulator + memory[(x & ind) >>> 2] + last;
            memory[m] = y;
            last = memory[(y >>> 256 & ind) >>> 2] + x;
            results[m++] = last;

            x = memory[m];
            accumulator ^= accumulator >>> 6;
            accumulator += memory[off++];
            y = accumulator + memory[(x & ind) >>> 2] + last;
            memory[m] = y;
            last = memory[(y >>> 256 & ind) >>> 2] + x;
            results[m++] = last;

            x = memory[m];
            accumulator ^= accumulator << 2;
            accumulator += memory[off++];
            y = accumulator + memory[(x & ind) >>> 2] + last;
            memory[m] = y;
            last = memory[(y >>> 256 & ind) >>> 2] + x;
            results[m++] = last;

            x = memory[m];
            accumulator ^= accumulator >>> 16;
            accumulator += memory[off++];
            y = accumulator + memory[(x & ind) >>> 2] + last;
            memory[m] = y;
            last = memory[(y >>> 256 & ind) >>> 2] + x;
            results[m++] = last;
        }
    }
}
