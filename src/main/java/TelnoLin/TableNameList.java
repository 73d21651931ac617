package TelnoLin;

import java.util.ArrayList;

/**
 * The tables TableNames.collect gathers, in the order it meets them.
 */
class TableNameList<T> extends ArrayList<T> {
}
