package TelnoLin;

/**
 * The base of the dialects: identifiers are quoted in backticks, a backtick inside doubled.
 */
public abstract class DialectBase implements Dialect {

    public String quoteIdentifier(String identifier) {
        return "`" + identifier.replace("`", "``") + "`";
    }
}
