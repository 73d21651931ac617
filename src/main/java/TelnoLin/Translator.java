package TelnoLin;

/**
 * A table of messages: the text of a message key for a locale, the key itself when it holds none.
 */
public interface Translator {

	String translate(String locale, String message);
}
