package TelnoLin;

/**
 * The base of extension classes.
 */
class ExtensionBase {
}
