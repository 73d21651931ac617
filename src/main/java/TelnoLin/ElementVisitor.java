/*
 * Callback applied to an ElementNode that may reject it with a ValidationException.
 */
package TelnoLin;

interface ElementVisitor
{
    void visit(ElementNode node) throws ValidationException;
}
