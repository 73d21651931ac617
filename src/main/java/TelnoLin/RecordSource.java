package TelnoLin;

/**
 * A source of records.
 */
public interface RecordSource {
}
