package TelnoLin;

class LongList extends ListBase {

    /**
     * A non-Long element throws ClassCastException; a null element throws NullPointerException on
     * unboxing.
     */
    public long getLong(int index) {
        return (Long) values.get(index);
    }

}
