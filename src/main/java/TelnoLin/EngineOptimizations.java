package TelnoLin;

import java.util.BitSet;

/**
 * Engine optimizations by number, all on until a connection turns one off for the process
 * (DisableEngineOptimization): 40 ITERATOR_SHALLOW_CLONE_RESULTS pushes an item as a copy taken
 * when it is pushed (off: the item itself); 41 is COMPLEX_RSBSCRIPT.
 */
public class EngineOptimizations {

    private static final BitSet disabled = new BitSet();

    public static synchronized void setEnabled(int id, boolean enabled) {
        disabled.set(id, !enabled);
    }

    public static synchronized boolean isEnabled(int id) {
        return !disabled.get(id);
    }
}
