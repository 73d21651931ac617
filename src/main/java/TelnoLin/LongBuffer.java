/*
 * Holds a size counter and a long array; clear sets size to zero and allocates a fresh ten-slot
 * array.
 */
package TelnoLin;

public class LongBuffer {
    private int size = 0;
    private long data[] = null;
    
    public LongBuffer() {
        clear();
    }
    
    public void clear() {
        size = 0;
        data = new long[10];      
    }
}
