/*
 * Declares no members; all it offers comes from BaseContext.
 */
package TelnoLin;

public interface DriverContext extends BaseContext {
}
