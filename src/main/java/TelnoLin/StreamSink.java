/*
 * Declares writers for flags, counts, entry details, names and data blocks, each taking its values
 * as plain parameters.
 */
package TelnoLin;

public interface StreamSink {

    void writeFlags(int size, boolean[] flags);

    void writeCount(int size);

    void writeEntryInfo(String ext, int scheme, int collisionMode, String fileName, boolean[] flags);

    void writeNames(String[] names, boolean[] flags);

    void writeData(byte[] data, String extendedAnnotationData, long originalSize, int compressedSize);

}
