/*
 * Declares nothing of its own; implementing it means implementing ResultSetListener.
 */
package TelnoLin;

public interface ExtendedVisitor extends ResultSetListener {
}
