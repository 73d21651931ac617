package TelnoLin;

import java.util.ArrayList;

/**
 * The column definitions of a CREATE or ALTER TABLE, in order.
 */
public class ColumnDefinitionList<T extends ColumnDefinition> extends ArrayList<T> {
}
