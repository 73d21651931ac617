package TelnoLin;

/**
 * The options of a command.
 */
public interface BaseOptions {
}
