package TelnoLin;

import java.util.ArrayList;

/**
 * The arguments of a procedure call in order: NamedParameter or PositionalParameter items.
 */
public class ParameterList extends ArrayList<Object> {
}
