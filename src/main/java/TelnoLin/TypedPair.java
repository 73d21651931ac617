/*
 * Pair whose constructor always sets its type to 1.
 */
package TelnoLin;

public class TypedPair extends Pair
{
    public TypedPair( Object k, Object v )
    {
        super(k, v);
        setType( 1 );
    }
}
