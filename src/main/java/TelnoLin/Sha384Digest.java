/*
 * DigestAlgorithm named SHA384; the no-argument constructor passes null as oid.
 */
package TelnoLin;

public class Sha384Digest
extends DigestAlgorithm
{
public Sha384Digest()
throws AlgorithmException
{
this(null);
}
    public Sha384Digest(byte[] oid)
    throws AlgorithmException
    {
        super("SHA384", oid);
    }
}
