package TelnoLin;

import java.util.Hashtable;

/**
 * The named values that the data-model writers of one query keep from record to record and file
 * to file: the page being filled ("PageOfRows") and the Relational model's key counters.
 */
public class ModelProperties extends Hashtable<String, Object>
{
}
