/*
 * Declares no members; everything comes from BaseOptions.
 */
package TelnoLin;

public interface CommandOptions extends BaseOptions {
}
