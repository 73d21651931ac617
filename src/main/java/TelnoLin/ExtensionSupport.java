package TelnoLin;

/**
 * The base of classes that hold extensions.
 */
public class ExtensionSupport {
}
